/*
 * Reads and updates system labels through SysLabelUtils, disposing the helper after capturing its
 * error code and answering with results titled S008. Updates replace both tag and remark of the
 * label selected by id.
 */
package ms.core.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.SysLabelBean;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.SysLabelUtils;

public class SysLabelService extends CObject {
	public String modSysLabel(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		int id=JsonTool.getIntValue(p, "id", -1);
		String tag=JsonTool.getStrValue(p, "tag", null);
		String remark=JsonTool.getStrValue(p, "remark", null);
		// All three values are required: id must be at least 1 and neither tag nor remark may be
		// blank, otherwise the request gets S005.
		if (id<1||StrTool.isBlankStr(tag)||StrTool.isBlankStr(remark)) return XmlCodeParser.formatResultTips(false, "S005");
		Map<String,Object> values=new HashMap<String,Object>();
		values.put("tag", tag);
		values.put("remark", remark);
		Map<String,Object> cdt=new HashMap<String,Object>();
		cdt.put("id", id);
		SysLabelUtils utls=new SysLabelUtils();
		int ret=utls.updateSysLabels(values, cdt);
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		// Zero updated rows means no label has that id, which is reported as S006 rather than
		// success.
		if (ret==0) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultTips(true, err);
	}

	public String getSysLabel(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		int id=JsonTool.getIntValue(p, "id", -1);
		// A missing id defaults to -1 and is rejected together with any id below 1.
		if (id<1) return XmlCodeParser.formatResultTips(false, "S005");
		SysLabelUtils utls=new SysLabelUtils();
		SysLabelBean ret=utls.querySysLabel(id);
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		if (ret==null) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultTitleData(true, err, "S008", JsonTool.beanToJson(ret));
	}

	public String querySysLabel(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		SysLabelUtils utls=new SysLabelUtils();
		List<SysLabelBean> rets=utls.querySysLabel();
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		// The full list is returned without an emptiness check, so having no labels still yields a
		// success.
		return XmlCodeParser.formatResultTitleData(true, err, "S008", JsonTool.listBeanToJson(rets));
	}

}
