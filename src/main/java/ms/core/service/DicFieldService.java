/*
 * Reads and edits field dictionary entries through DicFieldUtils. Lookups return rows titled D002,
 * with S006 for an empty result. modField turns the supplied optional values into a partial update
 * keyed by id and treats zero affected rows as S006.
 */
package ms.core.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.DicFieldBean;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.DicFieldUtils;

public class DicFieldService extends CObject {
	public String queryField(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		// The code is fetched raw and cast to String, then must be non-blank or the request ends
		// with S005.
		String code=(String)JsonTool.getValue(p, "code");
		if (StrTool.isBlankStr(code)) return XmlCodeParser.formatResultTips(false, "S005");
		DicFieldUtils utls=new DicFieldUtils();
		List<DicFieldBean> rets=utls.queryField(code);
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		if (rets==null||rets.size()==0) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultTitleData(true, err, "D002", JsonTool.listBeanToJson(rets));
	}

	public String getField(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		int id=JsonTool.getIntValue(p, "id", 0);
		if (id<1) return XmlCodeParser.formatResultTips(false, "S005");		
		DicFieldUtils utls=new DicFieldUtils();
		DicFieldBean ret=utls.queryField(id);
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		if (ret==null) return XmlCodeParser.formatResultTips(false, "S006");	
		return XmlCodeParser.formatResultTitleData(true, err,"D002", JsonTool.beanToJson(ret));
	}

	public String modField(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		// -1 marks each numeric parameter as absent, so a supplied 0 still counts as a value.
		int id=JsonTool.getIntValue(p, "id", -1);
		String sname=JsonTool.getStrValue(p, "sname",null);
		int width=JsonTool.getIntValue(p, "width",-1);
		int showId=JsonTool.getIntValue(p, "showId", -1);
		int display=JsonTool.getIntValue(p, "display", -1);
		// Rejects a missing id, a request that changes nothing, and a display above 1, so display
		// must be 0 or 1 when given.
		if (id<1||(StrTool.isBlankStr(sname)&&width<0&&showId<0&&display<0)||display>1)
			return XmlCodeParser.formatResultTips(false, "S005");
		Map<String,Object> cdt=new HashMap<String,Object>();
		cdt.put("id",id);		
		// Only supplied values go into the update. For example, {"id":3,"width":120} yields values
		// {width=120} with condition {id=3}, leaving sname, showId and display untouched.
		Map<String,Object> values=new HashMap<String,Object>();
		if (!StrTool.isBlankStr(sname)) values.put("sname",sname);
		if (width>=0) values.put("width", width);
		if (showId>=0) values.put("showId", showId);
		if (display>=0) values.put("display", display);
		DicFieldUtils obj=new DicFieldUtils();
		int ret=obj.modField(values, cdt);
		String err=obj.getErrCode();
		obj.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		// Zero updated rows means no field matched the id, which is reported as S006.
		if (ret==0) return XmlCodeParser.formatResultTips(false,"S006");
		return XmlCodeParser.formatResultTips(true,err);
	}
}
