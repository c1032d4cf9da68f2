/*
 * Loads upload types from /config/upload.xml into a static map keyed by upname when the class is
 * first used. It then serves lookups, a request size limit derived from those types, and the reply
 * once files are saved. handleUploadedFile either reports the files directly or passes them by
 * reflection to the configured handler, then turns the handler's result into a JSON reply through
 * XmlCodeParser.
 */
package ms.core.tool;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ms.core.support.UploadParam;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlUploadParser {
	
    private static Map<String,UploadParam> mpTable = new HashMap<String,UploadParam>();
    
	private static Logger logger = LogManager.getLogger(XmlUploadParser.class);
    
    static
    {
        XmlUploadParser xmlParser = new XmlUploadParser();
        xmlParser.parserXml("/config/upload.xml", mpTable);
    }
    
    @SuppressWarnings("unchecked")
	private void parserXml(String fileName, Map<String,UploadParam> table) {
    	try {
    		InputStream in = getClass().getResourceAsStream(fileName);
    		SAXReader reader = new SAXReader();
	
    		Document doc = reader.read(in);
            Element root = doc.getRootElement();
            List<Element> items = root.elements();
            for (Element item: items) {
        		UploadParam p = new UploadParam();
        		p.setUpname(item.attributeValue("upname"));
        		p.setDescription(item.attributeValue("desc"));
        		p.setClassName(item.attributeValue("className"));
        		p.setFunc(item.attributeValue("function"));
        		p.setAuthUtype(item.attributeValue("authUtype"));
        		p.setFilters(item.attributeValue("filters"));
        		// Size and count fall back to 0 through the default argument; a type with either
        		// value at 0 adds nothing to getMaxRequestSize.
        		p.setFileMaxSize(StrTool.strToIntDef(item.attributeValue("maxsize"),0));
        		p.setMaxNum(StrTool.strToIntDef(item.attributeValue("maxnum"),0));
        		p.setSavePath(item.attributeValue("savepath"));
        		table.put(p.getUpname(), p);   
            }
            in.close(); 
       	}
    	catch (Exception e)
    	{
    		System.out.println(e.getMessage());
    	}
    }
 
    /**
     * 所有上传类型中最大的请求字节数：单个文件上限乘以文件数，另留 64KB 给表单字段和分段头
     */
    public static long getMaxRequestSize(){
    	long ret = 0;
    	// 1024L forces long arithmetic. For example, maxsize 2048 and maxnum 5 give 1024*2048*5 =
    	// 10485760, and adding 65536 returns 10551296; an empty table returns just 65536.
    	for(UploadParam p: mpTable.values()) ret = Math.max(ret, 1024L * p.getFileMaxSize() * p.getMaxNum());
    	return ret + 64 * 1024;
    }

    /**
     * 获取上传文件配置
     * @param uptype
     * @return UploadParam
     */
    public static UploadParam getUploadParam(String uptype){
    	if(StrTool.isBlankStr(uptype)){
    		return null;
    	}
    	return mpTable.get(uptype);
    }
        
    /**
     * uploadedFiles must already be JSON text, because it is inserted unquoted as the value of
     * files; p is passed through to the handler unchanged.
     */
    public static String handleUploadedFile(UploadParam up,String sid,String p,String uploadedFiles) {  
    	if(up==null){
    		return XmlCodeParser.formatResultTips(false, "S101");
    	}   	
    	// With no handler class or method configured, the upload counts as successful and the
    	// files are echoed back.
    	if(StrTool.isBlankStr(up.getClassName())||StrTool.isBlankStr(up.getFunc())){  		
    		return XmlCodeParser.formatResultData(true, "S000", String.format("{\"files\":%s}",uploadedFiles));
    	}
    	else{ 	
    		try {      	
 	            Class<?> cls = Class.forName(up.getClassName());			
 	            Method method = cls.getMethod(up.getFunc(),String.class,String.class,String.class);
 			    // The handler class needs a public no-argument constructor and a public method
 			    // that takes three Strings and returns Integer; a new instance is created on each
 			    // call.
 			    Integer ret = (Integer) method.invoke(cls.newInstance(),sid,p,uploadedFiles); 
 			    if(ret.intValue()>0){ 			    	
 	    			String data = String.format("{\"files\":%s}",uploadedFiles);  			
 	    			return XmlCodeParser.formatResultData(true, "S000",data);    			
 	    		}
 	    		else{
 	    			// A handler result of zero or less counts as failure.
 	    			return XmlCodeParser.formatResultTips(false, "S103");
 	    		}
 		   }
 		   catch(Exception e) {
 			    // A missing class or method, an exception inside the handler, or a null result all
 			    // end here.
 			    logger.error(e,e);  
 			    return XmlCodeParser.formatResultTips(false, "S002");
 		   }   	
    	}  
    }
}
