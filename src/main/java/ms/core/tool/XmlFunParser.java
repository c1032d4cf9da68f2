/*
 * Holds two registries of API definitions, system and business, each loaded from its own XML
 * resource into a static map keyed by apiName when the class is first used. Lookups go either by
 * registry type and name or by function code across both registries. getApiDocument renders one
 * registry as a text listing. Parse errors are printed and leave that registry empty or partly
 * filled.
 */
package ms.core.tool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ms.core.consts.Consts;
import ms.core.support.Api;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlFunParser {
	
    private static HashMap<String,Api> sysFuns = new HashMap<String,Api>();
    private static HashMap<String,Api> appFuns = new HashMap<String,Api>();
    
    static
    {
        XmlFunParser xmlParser = new XmlFunParser();
        xmlParser.parserXml(Consts.XML_SYSAPI, sysFuns);
        xmlParser.parserXml(Consts.XML_APPAPI, appFuns);
    }
    
    @SuppressWarnings("unchecked")
	private void parserXml(String fileName, HashMap<String,Api> funs) {
    	try {
    		InputStream in = getClass().getResourceAsStream(fileName);
    		SAXReader reader = new SAXReader();
	
    		Document doc = reader.read(in);
            Element root = doc.getRootElement();
            List<Element> items = root.elements();
            
            // Each child element becomes one Api; a repeated apiName overwrites the earlier entry.
            for (Element fun: items) {
        		Api api = new Api();
        		api.setApiName(fun.attributeValue("apiName"));
        		api.setClassName(fun.attributeValue("className"));
        		api.setFunctionName(fun.attributeValue("functionName"));
        		api.setLoginAccess(fun.attributeValue("loginAccess"));
        		api.setFunctionCode(fun.attributeValue("functionCode"));
        		api.setRelateFuncs(fun.attributeValue("relateFuncs"));
        		api.setDescription(fun.attributeValue("desc"));
        		funs.put(api.getApiName(), api);
            }
            in.close(); 
       	}
    	catch (Exception e)
    	{
    		System.out.println(e.getMessage());
    	}
    }
  
    /**
     * 获取接口定义信息
     * @param type  0-系统 1-业务
     * @param apiName 接口名
     * @return Api
     */
    public static Api getApi(int type,String apiName){  
    	// Any type other than 0, not just 1, selects the business registry.
    	if(type==0){
    		return sysFuns.get(apiName);
    	}
    	else{
    		return appFuns.get(apiName);
    	}
    }
    
    /**
     * 获取接口定义信息
     * @param functionCode 功能编号
     * @return Api
     */
    public static Api getApi(String functionCode){ 
    	
    	if(StrTool.isBlankStr(functionCode)){
    		return null;
    	}
    	
    	// A linear scan with case-insensitive matching. The system registry is searched first, so
    	// a code found in both resolves to the system entry. An Api with no function code never
    	// matches.
    	Iterator<Entry<String, Api>> iter = sysFuns.entrySet().iterator();   
        while (iter.hasNext()) {   
            Map.Entry<String, Api> api = iter.next();
            if(functionCode.equalsIgnoreCase(api.getValue().getFunctionCode())){
            	return api.getValue();
            }
        }
        
    	iter = appFuns.entrySet().iterator();   
        while (iter.hasNext()) {   
            Map.Entry<String, Api> api = iter.next();
            if(functionCode.equalsIgnoreCase(api.getValue().getFunctionCode())){
            	return api.getValue();
            }
        }
    	
    	return null;
    }
    
    /**
     * 生成接口列表文档
     * @param type  0-系统 其他-业务
     * @return String
     */
    public static String getApiDocument(int type){
    	
    	HashMap<String,Api> funs;
       	if(type==0){
    		funs = sysFuns;
    	}
    	else{
    		funs = appFuns;
    	}
       	
    	// The listing is wrapped in xmp tags so a browser shows the inner tags as literal text.
    	String rets = "<xmp><functions>\n";
    	Iterator<Entry<String, Api>> iter = funs.entrySet().iterator();   
        while (iter.hasNext()) {   
            Map.Entry<String, Api> m = iter.next();
            // Writes one line per API with its description and name, in HashMap iteration order
            // rather than sorted.
            rets+="\t<data desc=\""+m.getValue().getDescription()+"\" apiName=\""+m.getValue().getApiName()+"\"/>\n";
        }
        rets+="</functions></xmp>";
        return rets;
    }
}
