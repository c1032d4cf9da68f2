/*
 * Returns the whole system function list from SysFuncUtils, titled S002; the only failure is a
 * non-S000 error code.
 */
package ms.core.service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.SysFuncBean;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.SysFuncUtils;

public class SysFuncService extends CObject {
	public String querySysFunc(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		SysFuncUtils obj=new SysFuncUtils();
		List<SysFuncBean> rets=obj.querySysFunc();
		String err=obj.getErrCode();
		obj.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		// There is no emptiness check here, so an empty list is still returned as a success.
		return XmlCodeParser.formatResultTitleData(true, err, "S002", JsonTool.listBeanToJson(rets));
	}

}
