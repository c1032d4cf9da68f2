/*
 * Lists table types and looks up table definitions. Table types come from the constant dictionary
 * entries selected by code D001 and name itype, reshaped into a JSON array by the two
 * formatTableType methods. Table queries go through DicTableUtils and return rows titled D001.
 */
package ms.core.service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.DicConstBean;
import ms.core.bean.DicTableBean;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.DicConstUtils;
import ms.core.utils.DicTableUtils;

public class DicTableService extends CObject {
	/**
	 * Builds {"ttype":constId,"tname":constValue} by adding the two nodes to an empty object.
	 */
	private String formatTableType(DicConstBean obj){
		String ret="{}";		
		ret=JsonTool.addNode(ret, "ttype", obj.getConstId());
		ret=JsonTool.addNode(ret, "tname", obj.getConstValue());
		return ret;
	}

	/**
	 * Starts from an empty array and appends one formatted object per constant in list order, so
	 * an empty list gives [].
	 */
	private String formatTableType(List<DicConstBean> list){
		String ret="[]";
		for (DicConstBean obj:list){
			ret=JsonTool.addRowToArray(ret, this.formatTableType(obj));
		}
		return ret;
	}

	public String queryTableType(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		DicConstUtils utls=new DicConstUtils();
		List<DicConstBean> rets=utls.queryConst("D001", "itype");
		String err=utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);		
		if (rets==null||rets.size()==0) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultData(true, err, this.formatTableType(rets));
	}

	public String queryTable(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		int itype=JsonTool.getIntValue(p, "ttype", -1);
		String code=JsonTool.getStrValue(p, "code", null);
		// Either filter is enough. ttype defaults to -1 and code to null, and the request is
		// rejected with S005 only when both are absent.
		if (itype<0&&StrTool.isBlankStr(code)) return XmlCodeParser.formatResultTips(false, "S005");
		DicTableUtils obj=new DicTableUtils();
		List<DicTableBean> rets=obj.queryTable(itype, code);
		String err=obj.getErrCode();
		obj.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		if (rets==null||rets.size()==0) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultTitleData(true, err, "D001", JsonTool.listBeanToJson(rets));
	}

	public String getTable(HttpServletRequest req,HttpServletResponse resp,String p,String sid){
		int id=JsonTool.getIntValue(p, "id", -1);
		// Unlike the other lookups here, id 0 passes this check; only a missing id (default -1) or
		// a negative id is rejected.
		if (id<0) return XmlCodeParser.formatResultTips(false, "S005");
		DicTableUtils obj=new DicTableUtils();
		DicTableBean ret=obj.getTable(id);
		String err=obj.getErrCode();
		obj.dispose();
		if (!err.equals("S000")) return XmlCodeParser.formatResultTips(false, err);
		if (ret==null) return XmlCodeParser.formatResultTips(false, "S006");
		return XmlCodeParser.formatResultTitleData(true, err, "D001", JsonTool.beanToJson(ret));
	}
	

}
