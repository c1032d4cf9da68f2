/*
 * Handles notification template requests: create, update, enable or disable, delete, fetch one,
 * and page through a filtered list. Each handler first validates fields from the JSON string p and
 * answers S005 without touching storage when they fail. It then calls a SysNotifyTemplateUtils
 * instance, reads its error code and disposes it before building the XmlCodeParser response.
 * Updates and state changes share modNotifyTemplate: the values map holds the columns to set and
 * the cdt map holds the id condition. Templates are returned as JSON with dictionary names added
 * for message type, type and state.
 */
package ms.core.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.SysNotifyTemplateBean;
import ms.core.consts.Consts;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.DicConstUtils;
import ms.core.utils.SysNotifyTemplateUtils;

public class SysNotifyTemplateService extends CObject {
    public String newNotifyTemplate(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
    	int msgType = JsonTool.getIntValue(p, "msgType", -1);
    	String tempName = JsonTool.getStrValue(p, "tempName", null);
    	String title = JsonTool.getStrValue(p, "title", null);
    	String content = JsonTool.getStrValue(p, "content", null);
    	// msgType must lie in 0..2, so a missing msgType with its default -1 fails, as does a
    	// blank name, title or content.
    	if(StrTool.isBlankStr(title) || msgType < 0 || msgType > 2 ||
    			StrTool.isBlankStr(tempName) ||
    			StrTool.isBlankStr(content))
    		return XmlCodeParser.formatResultTips(false, "S005");
    	
    	Map<String, Object> values = new HashMap<String, Object>();
    	values.put("msgType", msgType);
    	values.put("tempName", tempName);
    	values.put("title", title);
    	values.put("content", content);
    	// New templates get state 1 and type 1 here rather than values taken from the request.
    	values.put("state", 1);
    	values.put("type", 1);
    	
    	SysNotifyTemplateUtils utls = new SysNotifyTemplateUtils();
    	int ret = utls.newNotifyTemplate(values);
    	String err = utls.getErrCode();
    	utls.dispose();
    	
    	// The success flag comes only from a positive insert count, and the utility's error code
    	// is passed through as the message either way.
    	return XmlCodeParser.formatResultTips(ret > 0, err);
    }
    
    public String modNotifyTemplate(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
    	int id = JsonTool.getIntValue(p, "id", -1);
    	int msgType = JsonTool.getIntValue(p, "msgType", -1);
    	String tempName = JsonTool.getStrValue(p, "tempName", null);
    	String title = JsonTool.getStrValue(p, "title", null);
    	String content = JsonTool.getStrValue(p, "content", null);
    	if(StrTool.isBlankStr(title) || msgType < 0 || msgType > 2 ||
    			id < 1 || StrTool.isBlankStr(tempName) || StrTool.isBlankStr(content))
    		return XmlCodeParser.formatResultTips(false, "S005");
    	
    	// cdt limits the update to the given id, while values lists the columns to overwrite;
    	// state and type are not in values, so an edit leaves them as they were.
    	Map<String, Object> cdt = new HashMap<String, Object>();
    	cdt.put("id", id);
    	
    	Map<String, Object> values = new HashMap<String, Object>();
    	values.put("msgType", msgType);
    	values.put("tempName", tempName);
    	values.put("title", title);
    	values.put("content", content);
    	
    	SysNotifyTemplateUtils utls = new SysNotifyTemplateUtils();
    	int ret = utls.modNotifyTemplate(values, cdt);
    	String err = utls.getErrCode();
    	utls.dispose();
    	
    	// A storage error is reported first; a run with no error that touched zero rows, such as
    	// one for an unknown id, is reported as S006.
    	if(!err.equals("S000"))
    		return XmlCodeParser.formatResultTips(false, err);
    	if(ret == 0)
    		return XmlCodeParser.formatResultTips(false, "S006");
    	
    	return XmlCodeParser.formatResultTips(ret > 0, err);
    }
    
    public String setNotifyTemplateState(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
    	int id = JsonTool.getIntValue(p, "id", -1);
    	int state = JsonTool.getIntValue(p, "state", -1);
    	// Only states 0 and 1 are accepted, and the default -1 for a missing state is rejected.
    	if(id < 1 || state < 0 || state > 1)
    		return XmlCodeParser.formatResultTips(false, "S005");
    	
    	Map<String, Object> cdt = new HashMap<String, Object>();
    	cdt.put("id", id);
    	
    	Map<String, Object> values = new HashMap<String, Object>();
    	// Only the state column goes into values, so this call changes nothing else on the
    	// template.
    	values.put("state", state);
    	
    	SysNotifyTemplateUtils utls = new SysNotifyTemplateUtils();
    	int ret = utls.modNotifyTemplate(values, cdt);
    	String err = utls.getErrCode();
    	utls.dispose();
    	
    	if(!err.equals("S000"))
    		return XmlCodeParser.formatResultTips(false, err);
    	if(ret == 0)
    		return XmlCodeParser.formatResultTips(false, "S006");
    	
    	return XmlCodeParser.formatResultTips(true, err);
    }
    
    public String delNotifyTemplate(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
    	int id = JsonTool.getIntValue(p, "id", -1);
    	if(id < 1)
    		return XmlCodeParser.formatResultTips(false, "S005");
    	
    	SysNotifyTemplateUtils utls = new SysNotifyTemplateUtils();
    	int ret = utls.delNotifyTemplate(id);
    	String err = utls.getErrCode();
    	utls.dispose();
    	
    	// As in create, the result flag comes from the deleted row count and the message from the
    	// utility's error code.
    	return XmlCodeParser.formatResultTips(ret > 0, err);
    }
    
    /**
     * Adds msgTypeName, typeName and stateName, each looked up in the S006 dictionary group under
     * its own field name.
     */
    private String formatNotifyTemplate(SysNotifyTemplateBean ret){
    	String tmp = JsonTool.beanToJson(ret);
    	tmp = JsonTool.addNode(tmp, "msgTypeName", DicConstUtils.codeOfValue("S006", "msgType", ret.getMsgType()));
    	tmp = JsonTool.addNode(tmp, "typeName", DicConstUtils.codeOfValue("S006", "type", ret.getType()));
    	tmp = JsonTool.addNode(tmp, "stateName", DicConstUtils.codeOfValue("S006", "state", ret.getState()));
    	
    	return tmp;
    }
    
    /**
     * Puts a comma after each template and cuts the last one off when there is at least one entry,
     * so an empty list gives [].
     */
    private String formatNotifyTemplate(List<SysNotifyTemplateBean> rets){
    	String ret = "[";
    	for(SysNotifyTemplateBean notify : rets){
    		String tmp = formatNotifyTemplate(notify);    		
    		ret = ret + tmp + ",";
    	}
    	
    	if(rets.size() > 0)
    		ret = StrTool.deleteCharAt(ret, ret.length() - 1);
    	
    	ret = ret + "]";
    	
    	return ret;
    }
    
    public String getNotifyTemplate(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
    	// Here the default is 0 and the test is id <= 0, which rejects the same values as the id <
    	// 1 checks in the other handlers.
    	int id = JsonTool.getIntValue(p, "id", 0);
    	if(id <= 0)
    		return XmlCodeParser.formatResultTips(false, "S005");
    	
    	SysNotifyTemplateUtils utls = new SysNotifyTemplateUtils();
    	SysNotifyTemplateBean ret = utls.getNotifyTemplate(id);
    	String err = utls.getErrCode();
    	utls.dispose();
    	
    	if(!err.equals("S000"))
    		return XmlCodeParser.formatResultTips(false, err);
    	
    	return XmlCodeParser.formatResultTitleData(true, err, "S006", formatNotifyTemplate(ret));
    }
    
    public String queryNotifyTemplate(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
    	int page = JsonTool.getIntValue(p, "page", 1);
    	if(page < 1)
    		page = 1;
    	
    	int pagesize = JsonTool.getIntValue(p, "pagesize", Consts.PAGE_SIZE);
    	if(pagesize < 1)
    		pagesize = Consts.PAGE_SIZE;
    	
    	// msgType -1 and a null title are passed on unchanged; the utility decides how they act as
    	// filters.
    	int msgType = JsonTool.getIntValue(p, "msgType", -1);
    	String title = JsonTool.getStrValue(p, "title", null);
    	
    	SysNotifyTemplateUtils utls = new SysNotifyTemplateUtils();
    	// The count query and the page query receive the same msgType and title, so rows and pages
    	// describe the same result set.
    	int rows = utls.queryNotifyTemplate(msgType, title);
    	if(!utls.getErrCode().equals("S000")){
    		utls.dispose();
    		return XmlCodeParser.formatResultTips(false, utls.getErrCode());
    	}
    	// A page number greater than the computed page count is answered with S006 before any rows
    	// are fetched.
    	int pages = calculatePages(rows, pagesize);
    	if(page > pages){
    		utls.dispose();
    		return XmlCodeParser.formatResultTips(false, "S006");
    	}
    	
    	List<SysNotifyTemplateBean> rets = utls.queryNotifyTemplate(msgType, title, page, pagesize);
    	String err = utls.getErrCode();
    	utls.dispose();
    	
    	if(!err.equals("S000"))
    		return XmlCodeParser.formatResultTips(false, err);
    	// Even after the count check passes, a null or empty list is answered with S006 rather
    	// than with an empty array.
    	if(rets == null || rets.size() == 0)
    		return XmlCodeParser.formatResultTips(false, "S006");
    	
    	return XmlCodeParser.formatResultTitlePageData(err, "S006", page, pages, pagesize, rows, formatNotifyTemplate(rets));
    }
}
