/*
 * Reports login records, but only to callers whose session maps to a user id of at least 1; others
 * get S302. querySysLogin pages its results: it counts matching rows, derives the page count, and
 * fetches one page only when the requested page exists.
 */
package ms.core.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.SysLoginBean;
import ms.core.consts.Consts;
import ms.core.object.CObject;
import ms.core.tool.DateTimeTool;
import ms.core.tool.JsonTool;
import ms.core.tool.SessionTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.SysLoginUtils;

public class SysLoginService extends CObject {
	public String getSysLogin(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		if (SessionTool.getUid(sid)<1) return XmlCodeParser.formatResultTips(false, "S302");
		int id=JsonTool.getIntValue(p, "id", -1);
		if (id<1) return XmlCodeParser.formatResultTips(false, "S005");
		// uid is optional and is passed on as -1 when missing.
		int uid=JsonTool.getIntValue(p, "uid", -1);		
		SysLoginUtils utls=new SysLoginUtils();
		SysLoginBean ret=utls.querySysLogin(id, uid);
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		if (ret==null) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultTitleData(true, err, "S009", SysLoginUtils.formatUserLogin(ret));
	}

	public String querySysLogin(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		if (SessionTool.getUid(sid)<1) return XmlCodeParser.formatResultTips(false, "S302");
		int uid=JsonTool.getIntValue(p, "uid", -1);
		String tmp=JsonTool.getStrValue(p,"fromtime",null);
		Date fromTime=DateTimeTool.strToDateTime(tmp);
		tmp=JsonTool.getStrValue(p,"endtime",null);
		Date endTime=DateTimeTool.strToDateTime(tmp);
		int page=JsonTool.getIntValue(p, "page", 1);
		if (page<1) page=1;
		int pagesize=JsonTool.getIntValue(p, "pagesize",Consts.PAGE_SIZE);
		if (pagesize<1) pagesize=Consts.PAGE_SIZE;
		// Only supplied filters enter the condition map: a uid of 0 or less and null times are
		// left out.
		Map<String,Object> cdt=new HashMap<String,Object>();
		if (uid>0) cdt.put("uid",uid);
		if (fromTime!=null) cdt.put("fromTime",fromTime);
		if (endTime!=null) cdt.put("endTime",endTime);
		SysLoginUtils utls=new SysLoginUtils();
		int rows=utls.querySysLogin(cdt);
		String err=utls.getErrCode();
		// The helper is reused for the page query, so each early return must dispose of it itself.
		if (!err.equals("S000")){
			utls.dispose();
			return XmlCodeParser.formatResultTips(false, err);
		}
		// calculatePages rounds up with integer division: 45 rows at pagesize 20 gives (45+19)/20
		// = 3 pages. 0 rows gives 0 pages, so any page request then fails with S006.
		int pages=this.calculatePages(rows, pagesize);
		if (pages<page){
			utls.dispose();
			return XmlCodeParser.formatResultTips(false, "S006");
		}
		List<SysLoginBean> rets=utls.querySysLogin(cdt, page, pagesize);
		err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		return XmlCodeParser.formatResultTitlePageData(err, "S009", page, pages, pagesize, rows,SysLoginUtils.formatUserLogin(rets));
	}

}
