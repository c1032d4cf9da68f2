/*
 * Serves constant dictionary lookups through DicConstUtils with one pattern. Each method validates
 * input, queries, captures the error code and disposes the helper. It then maps a non-S000 code to
 * a failure, an empty result to S006, and data to a success titled D000.
 */
package ms.core.service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.DicConstBean;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.DicConstUtils;

public class DicConstService extends CObject {
	public String queryConst(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		// Both filters default to null when missing, so either or both can be left out; they are
		// passed on unchanged.
		String code=JsonTool.getStrValue(p, "code", null);
		String name=JsonTool.getStrValue(p, "name", null);
		DicConstUtils utls=new DicConstUtils();
		List<DicConstBean> rets=utls.queryConst(code, name);
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		if (rets==null||rets.size()==0) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultTitleData(true, err, "D000",JsonTool.listBeanToJson(rets));
	}

	public String getConst(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		int id=JsonTool.getIntValue(p, "id", -1);
		// A missing id yields the default -1, so it is rejected with S005 along with any other id
		// below 1.
		if (id<1) return XmlCodeParser.formatResultTips(false, "S005");
		DicConstUtils utls=new DicConstUtils();
		DicConstBean ret=utls.queryConst(id);
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		if (ret==null) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultTitleData(true, err, "D000",JsonTool.beanToJson(ret));
	}

}
