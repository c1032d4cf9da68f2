/*
 * Answers area dictionary requests. Each method reads its parameters from the JSON string p and
 * queries through a fresh DicAreaUtils. It reads the helper's error code before disposing it, then
 * returns an XmlCodeParser result, where S000 is the only code treated as success.
 */
package ms.core.service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.DicAreaBean;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.DicAreaUtils;

public class DicAreaService extends CObject {
	public String areaFullName(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		String areaCode=JsonTool.getStrValue(p,"code","");		
		// The code must be non-blank and exactly 6 or 9 characters long; anything else is rejected
		// with S005 before any query runs.
		if (StrTool.isBlankStr(areaCode)||(areaCode.length()!=6&&areaCode.length()!=9)) return XmlCodeParser.formatResultTips(false, "S005");
		DicAreaUtils utls=new DicAreaUtils();
		String ret=utls.getAreaFullName(areaCode);
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		// The name is wrapped in double quotes so the data field holds a JSON string; for example,
		// X becomes "X".
		return XmlCodeParser.formatResultData(true, "S000", String.format("\"%s\"", ret));
	}

	public String queryArea(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		String areaCode=JsonTool.getStrValue(p,"code","");
		int depth=JsonTool.getIntValue(p,"depth",0);
		// An out-of-range depth is reset rather than rejected: depth 7 or -1 both query with depth
		// 0.
		if (depth<0||depth>4) depth=0;
		DicAreaUtils utls=new DicAreaUtils();
		List<DicAreaBean> rets=utls.queryDicArea(areaCode, depth);
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		if (rets==null||rets.size()==0) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultData(true, "S000", JsonTool.listBeanToJson(rets));
	}

}
