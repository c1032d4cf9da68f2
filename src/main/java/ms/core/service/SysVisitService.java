/*
 * Serves paged queries, single lookups and deletions of system visit records, each public method
 * parsing a JSON parameter string and returning a JSON result string from XmlCodeParser. Database
 * calls go through a SysVisitUtils created per request, whose error code is read before dispose
 * and checked before results are formatted. formatSysVisit turns each record into JSON with a
 * readable visit type name and formatted time, for both the list and the single lookup.
 */
package ms.core.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.SysVisitBean;
import ms.core.consts.Consts;
import ms.core.object.CObject;
import ms.core.tool.DateTimeTool;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.DicConstUtils;
import ms.core.utils.SysVisitUtils;

public class SysVisitService extends CObject {
	
	/**
	 * 格式化访问记录
	 */
	private String formatSysVisit(SysVisitBean obj){
		//json串
		String ret = JsonTool.beanToJson(obj);
		//访问类型名称
		ret = JsonTool.addNode(ret, "vtypeName", DicConstUtils.codeOfValue("S005", "vtype", obj.getVtype()));
		//访问时间
		ret = JsonTool.addNode(ret, "visitTime", DateTimeTool.dateToDateTimeString(obj.getVisitTime()));
		return ret;
	}
	
	/**
	 * 查询系统访问记录
     * 参数：fromtime 开始时间 endtime 结束时间 visitor 访问用户(游客为空) page 页码 pagesize 每页记录数
     * 返回：查询成功 { "result": true  "err": "S000", 
     * 					"data": {  "page": 1, "pages": 1, "pagesize": 20, "rows": 4, 	"list": [ {}, {} ]  }  }
     *      查询失败 { "result": false, "err": "E000", "errinfo": {} }
	 */
	public String querySysVisit(HttpServletRequest req, HttpServletResponse resp, 
			String json, String sid){
		//查询条件
		Map<String, Object> cdt = new HashMap<String, Object>();		
		// Only filters that parse or are non-blank go into the condition map, so an omitted
		// fromtime, endtime or visitor leaves that key out entirely.
		String st = JsonTool.getStrValue(json, "fromtime", null);
		Date fromTime = DateTimeTool.strToDateTime(st);
		if(fromTime != null){
			cdt.put("fromtime", fromTime);
		}		
		st = JsonTool.getStrValue(json, "endtime", null);
		Date toTime = DateTimeTool.strToDateTime(st);
		if(toTime != null){
			cdt.put("endtime", toTime);
		}		
		String visitor = JsonTool.getStrValue(json, "visitor", null);
		if(! StrTool.isBlankStr(visitor)){
			cdt.put("visitor", visitor);
		}		
		int page = JsonTool.getIntValue(json, "page", 1);
		// Non-positive pages become 1 and non-positive page sizes fall back to Consts.PAGE_SIZE.
		if(page <= 0){
			page = 1;
		}		
		int pagesize = JsonTool.getIntValue(json, "pagesize", Consts.PAGE_SIZE);
		if(pagesize <= 0){
			pagesize = Consts.PAGE_SIZE;
		}		
		//查询
		SysVisitUtils utls = new SysVisitUtils();
		// The count runs first with the same conditions, so a page past the last one gets S006
		// before any records are fetched.
		int rows = utls.querySysVisit(cdt);
		int pages = calculatePages(rows, pagesize);
		if(page > pages){
			utls.dispose();
			return XmlCodeParser.formatResultTips(false, "S006");
		}		
		//查出
		List<SysVisitBean> rets = utls.querySysVisit(cdt, page, pagesize);
		String err = utls.getErrCode();
		utls.dispose();
		if(!err.equals("S000")){
			return XmlCodeParser.formatResultTips(false, err);
		}		
		//格式化
		String data = "[";
		for(SysVisitBean visit : rets){
			data = data + formatSysVisit(visit) + ",";
		}
		if(rets.size() > 0){
			data = StrTool.deleteCharAt(data, data.length() - 1);
		}
		data = data + "]";		
		//返回
		return XmlCodeParser.formatResultTitlePageData(err, "S005", page, pages, pagesize, rows, data);
	}
	
	/**
	 * 获取系统访问信息
	 * 参数 id 位置
	 * 返回：查询成功 { "result": true,  "err": "S000", "data": { ... ... }  }
	 *      查询失败 { "result": false, "err": "E000", "errinfo": {} }
	 */
	public String getSysVisit(HttpServletRequest req, HttpServletResponse resp, 
			String json, String sid){
		// 从参数获取信息
		int id = JsonTool.getIntValue(json, "id", -1);
		// A missing id defaults to -1 and gets S005 like zero or negative ids.
		if(id < 1){
			return XmlCodeParser.formatResultTips(false, "S005");
		}		
		//查询
		SysVisitUtils utls = new SysVisitUtils();
		SysVisitBean ret = utls.getSysVisit(id);
		String err = utls.getErrCode();
		utls.dispose();
		if(!err.equals("S000")){
			return XmlCodeParser.formatResultTips(false, err);
		}		
		//判断
		if(ret == null){
			return XmlCodeParser.formatResultTips(false, "S006");
		}		
		//格式化
		String data = formatSysVisit(ret);
		//返回
		return XmlCodeParser.formatResultTitleData(true, err, "S005", data);
	}
	
	/**
	 * 删除系统访问信息
	 * 参数 id 位置 或 ids 多个位置(逗号分隔)
	 * 返回：删除成功 { "result": true,  "err": "S000", "data": { "rows": 1 }  }
	 *      参数错误 { "result": false, "err": "S005", "errinfo": {} }
	 */
	public String delSysVisit(HttpServletRequest req, HttpServletResponse resp, 
			String json, String sid){
		//从参数获取信息
		int idTmp = JsonTool.getIntValue(json, "id", -1);
		String tmp;
		// A single positive id takes precedence over ids and is turned into a string, so both
		// forms go through the same split-and-delete loop.
		if(idTmp > 0){
			tmp = String.format("%d", idTmp);
		}else{
			tmp = JsonTool.getStrValue(json, "ids", null);
		}		
		List<String> ids = StrTool.spilitString(tmp, ",");
		//检查
		if(StrTool.isBlankStr(tmp)){
			return XmlCodeParser.formatResultTips(false, "S005");
		}		
		if(ids == null || ids.size() == 0){
			return XmlCodeParser.formatResultTips(false, "S005");
		}		
		//对象
		int ret = 0;
		SysVisitUtils utls = new SysVisitUtils();		
		//分别删除
		for(String rid : ids){
			// Entries that are not positive numbers are skipped and only deletes reporting
			// affected rows are counted, so ids "4,abc,9" try 4 and 9.
			int id = StrTool.strToIntDef(rid, -1);
			if(id > 0){
				if(utls.delSysVisit(id) > 0){
					ret++;
				}
			}
		}		
		//释放
		utls.dispose();		
		//返回
		String data = String.format("{\"rows\":%d}", ret);
		return  XmlCodeParser.formatResultData(true, "S000", data);
	}
}
