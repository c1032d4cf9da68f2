package ms.core.tool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ms.core.bean.DicFieldBean;
import ms.core.consts.Consts;
import ms.core.support.ApiJsonView;
import ms.core.support.ApiPageJsonView;
import ms.core.support.ErrInfo;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlCodeParser {
	
    private static Map<String,ErrInfo> mpTable = new HashMap<String,ErrInfo>();
    
    static
    {
        XmlCodeParser xmlParser = new XmlCodeParser();
        xmlParser.parserXml(Consts.XML_ERRTABLE, mpTable);
    }
    
    @SuppressWarnings("unchecked")
	private void parserXml(String fileName, Map<String,ErrInfo> table) {
    	try {
    		InputStream in = getClass().getResourceAsStream(fileName);
    		SAXReader reader = new SAXReader();
	
    		Document doc = reader.read(in);
            Element root = doc.getRootElement();
            List<Element> items = root.elements();
            for (Element item: items) {
        		ErrInfo e = new ErrInfo();
        		e.setCode(item.attributeValue("code"));
        		e.setMsg(item.attributeValue("value"));
        		table.put(e.getCode(), e);   
            }
            in.close(); 
       	}
    	catch (Exception e)
    	{
    		System.out.println(e.getMessage());
    	}
    }
    
    /**
     * 获取编码对应的异常信息文本
     * @param code
     * @return String
     */
    public static String codeOfMessage(String code){
    	ErrInfo ret = mpTable.get(code);
    	if(ret!=null&&!StrTool.isBlankStr(ret.getMsg())) return ret.getMsg();
    	else return "undefine error";
    }
    
    /**
     * 格式化一般请求结果信息
     * @param success
     * @param code
     * @return String
     */
	public static String formatResultTips(boolean success,String code) {
		String state = "failure";
		if(success) state="success";
		ApiJsonView view = new ApiJsonView();
		view.setResult(state);
		view.setCode(code);
		view.setMsg(XmlCodeParser.codeOfMessage(code));
		
		return view.toString();
	}
	
	/**
	 * 格式化一般请求结果信息
	 * @param success
	 * @param code
	 * @param msg
	 * @return String
	 */
	public static String formatResultTips(boolean success,String code,String msg) {
		String state = "failure";
		if(success) state="success";
		ApiJsonView view = new ApiJsonView();
		view.setResult(state);
		view.setMsg(msg);
		view.setCode(code);
		return view.toString();
	}
	
	/**
	 * 格式化自定义请求结果信息
	 * @param success
	 * @param msg
	 * @return String
	 */
	public static String formatCustomTips(boolean success,String msg) {
		String state = "failure";
		if(success) state="success";
		ApiJsonView view = new ApiJsonView();
		view.setResult(state);
		view.setMsg(msg);
		return view.toString();
	}
	
	/**
	 * 格式化自定义请求结果及数据
	 * @param success
	 * @param msg
	 * @param data
	 * @return String
	 */
	public static String formatCustomTips(boolean success,String msg,String data) {
		String state = "failure";
		if(success) state="success";
		ApiJsonView view = new ApiJsonView();
		view.setResult(state);
		view.setMsg(msg);
		view.setJsonData(data);
		return view.toString();
	}
	
	/**
     * 格式化一般查询结果 
     * @param success
     * @param code
     * @param data
     * @return String
     */
	public static String formatResultData(boolean success, String code, String data) {
		String state;
		if(success)
		{
			state = "success";
		}
		else
		{
			state = "failure";
		}	
		return new ApiJsonView(state, code, XmlCodeParser.codeOfMessage(code), data).toString();
	}
	
	/**
	 * 格式化字典字段
	 * @param fields
	 * @return String
	 */
	private static String formatDicField(List<DicFieldBean> fields){
		String ret = "{}";
		for(DicFieldBean fld : fields){
			ret = JsonTool.addNode(ret, fld.getName(), fld.getSname());
		}
		return ret;
	}
	
	/**
     * 格式化带标题属性的一般查询结果 
     * @param success
     * @param code
     * @param data
     * @return String
     */
	public static String formatResultTitleData(boolean success, String code,String tableCode, String data) {
		String state;
		if(success) state = "success";
		else  state = "failure";	
		ApiJsonView view = new ApiJsonView(state, code, XmlCodeParser.codeOfMessage(code),data);
		return view.toString();
	}
	
	/**
	 * 格式化JSON分页数据，无标题属性
	 * @param code  查询返回编码
	 * @param page	当前页
	 * @param pages	总页数
	 * @param pagesize	分页大小
	 * @param rows	记录总数
	 * @param data	记录数据
	 * @return String
	 */
	public static String formatResultPageData(String code,int page,int pages,int pagesize,int rows,String data) {
		ApiPageJsonView view = new ApiPageJsonView();
		view.setResult("success");
		view.setCode(code);
		view.setMsg(XmlCodeParser.codeOfMessage(code));
		view.setPage(page);
		view.setPages(pages);
		view.setPagesize(pagesize);
		view.setRows(rows);
		view.setJsonData(data);
		return view.toString();
	}
	
	/**
	 * 格式化JSON分页数据，包含自定义标题属性
	 * @param code  查询返回编码
	 * @param tableCode 标题编码
	 * @param page	当前页
	 * @param pages	总页数
	 * @param pagesize	分页大小
	 * @param rows	记录总数
	 * @param data	记录数据
	 * @return String
	 */
	public static String formatResultTitlePageData(String code,String tableCode,
			int page,int pages,int pagesize,int rows,String data) {
		ApiPageJsonView view = new ApiPageJsonView();
		view.setResult("success");
		view.setCode(code);
		view.setMsg(XmlCodeParser.codeOfMessage(code));
		view.setPage(page);
		view.setPages(pages);
		view.setPagesize(pagesize);
		view.setRows(rows);
		view.setJsonData(data);
		return view.toString();
	}
}
