/*
 * Serves system runtime requests: it issues and checks image verification codes kept in the
 * session, reads, pages and deletes runtime log records, and returns system parameters, web
 * display settings and server time. Each public method takes the request, response, a JSON
 * parameter string and a session id, and returns a JSON result string built by XmlCodeParser,
 * except getCode, which writes an image and returns null or an error message. Database work goes
 * through a SysRuntimeUtils or SysParamUtils object created for each call, whose error code is
 * read before dispose.
 */
package ms.core.service;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.SysParamBean;
import ms.core.bean.SysRuntimeBean;
import ms.core.consts.Consts;
import ms.core.object.CObject;
import ms.core.support.Session;
import ms.core.tool.AuthCodeTool;
import ms.core.tool.DateTimeTool;
import ms.core.tool.JsonTool;
import ms.core.tool.SessionTool;
import ms.core.tool.StrTool;
import ms.core.tool.SysTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.SysParamUtils;
import ms.core.utils.SysRuntimeUtils;

public class SysRuntimeService extends CObject {
	/**
	 * 输出验证码
	 * 参数：无参数
	 * 返回：输出验证码图片，成功返回 null，失败返回错误信息
	 */
	public String getCode(HttpServletRequest req, HttpServletResponse resp, String json, String sid){
		try{
			// The content type is set before the output stream is obtained, so the image bytes are
			// sent as JPEG.
			resp.setContentType("image/jpeg");			
			//生成验证码
			String verifyCode = AuthCodeTool.generateCheckCode(Consts.CHECKCODE_LEN);
			//存会话
			SessionTool.setCheckCode(sid, verifyCode);
			//输出验证码图片方法
			ServletOutputStream ros = resp.getOutputStream();
			// The code is stored under sid before the image is drawn, so a later validCode call
			// for the same session compares against it; the image is 200 by 80 pixels.
			AuthCodeTool.outputImage(200, 80, ros, verifyCode);
			ros.flush();
			ros.close();
			return null;
		}
		catch(IOException e){
			// An I/O failure while getting or writing the stream is returned as its message, so
			// callers tell success from failure by a null result.
			return e.getMessage();
		}
	}
	
	/**
	 * 验证验证码
	 * 参数 code 校验码
	 * 返回：校验成功 { "result": true,  "err": "S000", "data": {  }  }
	 *      校验失败 { "result": false,  "err": "S004", "data": {  }  }
	 */
	public String validCode(HttpServletRequest req, HttpServletResponse resp, String json, String sid){
		String code = JsonTool.getStrValue(json, "code", null);
		// A missing or blank code is rejected with S005 before the session is touched, so the
		// stored code stays usable.
		if(StrTool.isBlankStr(code)){
			return XmlCodeParser.formatResultTips(false, "S005");
		}
		Session ssn = SessionTool.getSession(sid);
		// The comparison ignores letter case, and it must run before the stored code is
		// overwritten below.
		boolean valid = ssn.getCheckCode().equalsIgnoreCase(code);
		// 验证码校验一次即失效，无论对错，需重新获取
		SessionTool.setCheckCode(sid, SysTool.makeUUID(""));
		if(!valid){
			return XmlCodeParser.formatResultTips(false, "S004");
		}
		return XmlCodeParser.formatResultTips(true, "S000");
	}
	
	/**
	 * 日志格式化
	 */
	private String formatSysRuntime(SysRuntimeBean obj){
		//json串
		String ret = JsonTool.beanToJson(obj);
		//时间
		ret = JsonTool.addNode(ret, "logtime", DateTimeTool.dateToDateTimeString(obj.getLogtime()));
		return ret;
	}
	
	/**
	 * 运行日志集合格式化
	 */
	private String formatSysRuntime(List<SysRuntimeBean> list){
		// Each formatted log is appended with a comma, and the final comma is removed only for a
		// non-empty list: logs a and b give "[a,b,]" and then "[a,b]", while an empty list gives
		// "[]".
		String ret = "[";
		for(SysRuntimeBean obj : list){
			ret = ret + formatSysRuntime(obj) + ",";
		}
		if(list.size() > 0){
			ret = StrTool.deleteCharAt(ret, ret.length() - 1);
		}
		ret = ret + "]";
		return ret;
	}
	
	/**
	 * 获取运行日志
	 * 参数 id 日志ID
	 * 返回：查询成功 { "result": true,  "err": "S000", "data": {   ...  ...  }  }
	 *      查询失败 { "result": false,  "err": "E000", "errinfo": {  } }
	 */
	public String getSysRuntime(HttpServletRequest req, HttpServletResponse resp, 
			String json, String sid){
		// 从参数获取信息
		int id = JsonTool.getIntValue(json, "id", -1);
		// A missing id falls back to -1, so absent, zero and negative ids all get S005 without a
		// database call.
		if(id < 1){
			return XmlCodeParser.formatResultTips(false, "S005");
		}
		//查询
		SysRuntimeUtils utls = new SysRuntimeUtils();
		SysRuntimeBean ret = utls.querySysRuntime(id);
		String err = utls.getErrCode();
		//释放
		utls.dispose();	
		// A query error is reported first; only a successful query that found no record yields
		// S006.
		if(!err.equals("S000")){
			return XmlCodeParser.formatResultTips(false, err);
		}
		//判断
		if(ret == null){
			return XmlCodeParser.formatResultTips(false, "S006");
		}
		//格式化
		String data = formatSysRuntime(ret);		
		//返回
		return XmlCodeParser.formatResultTitleData(true, err, "S000", data);
	}
	
	/**
	 * 查询运行日志
     * 参数：fromtime 开始时间 endtime 结束时间 page 页码 pagesize 每页记录数
     * 返回：查询成功 { "result": true, "err": "S000", 
     * 					"data": {  "page": 1, "pages": 1, "pagesize": 20, "rows": 4, 	"list": [ {}, {} ]  } }
     *      查询失败 { "result": false, "err": "E000", "errinfo": {} }
	 */
	public String querySysRuntime(HttpServletRequest req, HttpServletResponse resp, 
			String json, String sid){
		// 从参数获取信息
		String tmp = JsonTool.getStrValue(json, "fromtime", null);
		// Both bounds are parsed as date-times and passed unchanged to the count query and the
		// page query.
		Date fromTime = DateTimeTool.strToDateTime(tmp);
		tmp = JsonTool.getStrValue(json, "endtime", null);
		Date toTime = DateTimeTool.strToDateTime(tmp);
		int page = JsonTool.getIntValue(json, "page", 1);
		// Pages below 1 become 1 and page sizes below 1 fall back to Consts.PAGE_SIZE, so the
		// paging call always gets positive values.
		if(page < 1){
			page = 1;
		}
		int pageSize = JsonTool.getIntValue(json, "pagesize", Consts.PAGE_SIZE);
		if(pageSize < 1){
			pageSize = Consts.PAGE_SIZE;
		}
		//查询
		SysRuntimeUtils obj = new SysRuntimeUtils();
		// Rows are counted first so the page count is known and an out-of-range page is rejected
		// before the page query runs.
		int rows = obj.querySysRuntime(fromTime, toTime);
		int pages = calculatePages(rows, pageSize);
		if(pages < page){	
			// The utils object is disposed on this early return as well.
			obj.dispose();
			return XmlCodeParser.formatResultTips(false, "S006");
		}
		
		//查出
		List<SysRuntimeBean> logs = obj.querySysRuntime(fromTime, toTime, page, pageSize);
		String code = obj.getErrCode();
		obj.dispose();
		if(!code.equals("S000")){
			return XmlCodeParser.formatResultTips(false, code);
		}
		//返回
		return XmlCodeParser.formatResultTitlePageData(code, "S000", 
					page, pages, pageSize, rows, formatSysRuntime(logs));
	}

	/**
	 * 删除运行日志
	 * 参数 opt 删除方式 1 时间段删除  0 序号删除 
	 * 		fromtime 开始时间 endtime 结束时间 ids 日志序号(逗号分隔)
	 * 返回 { "result": true,  "err": "S000", "data": {  "rows": 1  }  }
	 */
	public String delSysRuntime(HttpServletRequest req, HttpServletResponse resp, 
			String json, String sid){
		//参数
		int opt = JsonTool.getIntValue(json, "opt", 0);
		// Any opt other than 1 means deletion by ids; ids and the date range are both read, but
		// only the set that opt selects is validated.
		if(opt != 1){
			opt = 0;
		}		
		String tmp = JsonTool.getStrValue(json, "ids", null);
		List<String> ids = StrTool.spilitString(tmp, ",");
		tmp = JsonTool.getStrValue(json, "fromtime", null);
		// Unlike the query, the delete range is parsed with strToDate rather than strToDateTime.
		Date fromDate = DateTimeTool.strToDate(tmp);		
		tmp = JsonTool.getStrValue(json, "endtime", null);
		Date endDate = DateTimeTool.strToDate(tmp);		
		//检查
		if(opt == 0 && (ids == null || ids.size() == 0)){
			return XmlCodeParser.formatResultTips(false, "S005");
		}
		if(opt == 1 && (fromDate == null || endDate == null)){
			return XmlCodeParser.formatResultTips(false, "S005");
		}
		//对象
		int ret = 0;
		SysRuntimeUtils utls = new SysRuntimeUtils();
		if(opt == 0){
			//分别删除
			for(String rid : ids){
				// Entries that are not positive numbers are skipped and only deletes reporting
				// affected rows are counted, so ids "3,x,-2,5" try 3 and 5 and give rows 2 if both
				// report rows.
				int id = StrTool.strToIntDef(rid, -1);
				if(id > 0){
					if(utls.delSysRuntime(id) > 0){
						ret++;
					}
				}
			}
		}else{
			ret = utls.delSysRuntime(fromDate, endDate);
		}
		utls.dispose();		
		//返回
		String data = String.format("{\"rows\":%d}", ret);
		return  XmlCodeParser.formatResultData(true, "S000", data);
	}
	
	/**
	 * 获取系统参数信息
	 */
	public String sysInfo(HttpServletRequest req, HttpServletResponse resp, 
			String json, String sid){
		SysParamUtils utls = new SysParamUtils();
		List<SysParamBean> rets = utls.querySysParam(null, 0, -1);
		String err = utls.getErrCode();
		utls.dispose();
		if(!err.equals("S000")){
			return XmlCodeParser.formatResultTips(false, err);
		}
		//格式化 {}
		String jsInfo = "{}";
		//遍历信息
		for(SysParamBean param : rets){
			// Each parameter becomes a key named by its pcode holding its pvalue in one flat
			// object; with no parameters the result stays "{}".
			jsInfo = JsonTool.addNode(jsInfo, param.getPcode(), param.getPvalue());
		}
		//返回
		return XmlCodeParser.formatResultData(true, "S000", jsInfo);
	}
	
	/**
	 * 取出图片
	 */
	private String getImageByTid(String jsonStr, int tid){
		//定位
		String item = JsonTool.valueOfArrayRow(jsonStr, "tid", tid);
		// Finds the element of the jsonStr array whose tid matches, then returns the url of the
		// first row of its list, or null when the element or its list is blank.
		if(! StrTool.isBlankStr(item)){
			String rows = JsonTool.getStrValue(item, "list", null);
			if(! StrTool.isBlankStr(rows)){
				return JsonTool.getArrayRowStrValue(rows, 0, "url", null);
			}
		}
		return null;
	}
	
	/**
	 * 获取WEB系统信息(后台专用)
	 * 集合{
	 * 		key => value{
	 * 					val1、val2、val3.....(图片地址)
	 * 			  	}
	 * }
	 */
	public String webInfo(HttpServletRequest req, HttpServletResponse resp, 
			String json, String sid){
		SysParamUtils utls = new SysParamUtils();
		List<SysParamBean> rets = utls.querySysParam(null, 1, -1);
		// The images parameter is fetched on its own because its value is a JSON array of image
		// groups; the error code is read once, after both queries.
		SysParamBean pb = utls.querySysParam("images");
		String err = utls.getErrCode();
		utls.dispose();
		if(!err.equals("S000")){
			return XmlCodeParser.formatResultTips(false, err);
		}		
		
		//格式化集合{}
		Map<String, Object> data = new HashMap<String, Object>();		
		//遍历信息
		for(SysParamBean param : rets){
			// The raw images JSON is left out; the four URLs extracted below take its place.
			if(! "images".equals(param.getPcode())){
				data.put(param.getPcode(), param.getPvalue());
			}
		}		
		//解析图片
		if(pb != null){
			// Groups with tid 1, 2, 6 and 7 supply ico, homeHeadLogo, adminLogo and adminLogoMin;
			// a missing group puts a null under its key, and no images parameter leaves all four
			// keys out.
			String ico = getImageByTid(pb.getPvalue(), 1);
			String homeHead = getImageByTid(pb.getPvalue(), 2);
			String adminLogo = getImageByTid(pb.getPvalue(), 6);
			String adminLogoMin = getImageByTid(pb.getPvalue(), 7);			
			data.put("ico", ico);
			data.put("homeHeadLogo", homeHead);
			data.put("adminLogo", adminLogo);
			data.put("adminLogoMin", adminLogoMin);
		}		
		//返回
		return XmlCodeParser.formatResultData(true, "S000", JsonTool.mapToJson(data));
	}
	
	/**
	 * 获取系统时间(服务器时间)
	 */
	public String sysTime(HttpServletRequest req, HttpServletResponse resp, 
			String json, String sid){
		//读取
		String data = String.format("{\"time\":\"%s\"}", DateTimeTool.dateToDateTimeString(new Date()));
		//返回
		return XmlCodeParser.formatResultData(true, "S000", data);
	}
}
