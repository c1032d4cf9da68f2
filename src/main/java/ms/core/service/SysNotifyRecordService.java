/*
 * Serves notification record requests: fetching one record by id, paging through records filtered
 * by time range, title and receiver, and deleting one or many records. Each handler reads its
 * parameters from the JSON string p, opens a SysNotifyRecordUtils, copies its error code before
 * calling dispose, and turns the outcome into a response string through XmlCodeParser. Records are
 * returned as JSON, with dictionary display names added beside the raw codes.
 */
package ms.core.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.SysNotifyRecordBean;
import ms.core.consts.Consts;
import ms.core.object.CObject;
import ms.core.tool.DateTimeTool;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.DicConstUtils;
import ms.core.utils.SysNotifyRecordUtils;

public class SysNotifyRecordService extends CObject {

	public String getSysNotifyRecord(HttpServletRequest req, HttpServletResponse resp, String p, String sid) {
		// A missing id yields the default -1, which fails the id < 1 check, so the request is
		// answered with S005 before any utility is created.
		int id = JsonTool.getIntValue(p, "id", -1);
		if (id < 1)
			return XmlCodeParser.formatResultTips(false, "S005");

		SysNotifyRecordUtils utls = new SysNotifyRecordUtils();
		SysNotifyRecordBean ret = utls.queryNotifyRecord(id);
		// The error code is read before dispose so it is still available after the utility is
		// released; anything other than S000 is returned as a failure.
		String err = utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000"))
			return XmlCodeParser.formatResultTips(false, err);

		return XmlCodeParser.formatResultTitleData(true, "S000", "S007", formatSysNotifyRecord(ret));
	}

	/**
	 * Serializes the bean, then adds stateName and msgTypeName looked up in the dictionary, plus
	 * sendTime as a formatted date-time string.
	 */
	private String formatSysNotifyRecord(SysNotifyRecordBean obj) {
		String ret = JsonTool.beanToJson(obj);
		ret = JsonTool.addNode(ret, "stateName", DicConstUtils.codeOfValue("S007", "state", obj.getState()));
		ret = JsonTool.addNode(ret, "msgTypeName", DicConstUtils.codeOfValue("S006", "msgType", obj.getMsgType()));
		ret = JsonTool.addNode(ret, "sendTime", DateTimeTool.dateToDateTimeString(obj.getSendTime()));
		return ret;
	}

	/**
	 * Puts a comma after each record, then removes the last character when the list is non-empty;
	 * two records give [a,b] and none give [].
	 */
	private String formatSysNotifyRecord(List<SysNotifyRecordBean> recs) {
		String ret = "[";
		for (SysNotifyRecordBean obj : recs)
			ret = ret + formatSysNotifyRecord(obj) + ",";

		if (recs.size() > 0)
			ret = StrTool.deleteCharAt(ret, ret.length() - 1);

		ret = ret + "]";
		return ret;
	}

	public String querySysNotifyRecord(HttpServletRequest req, HttpServletResponse resp, String p, String sid) {
		Map<String, Object> cdt = new HashMap<String, Object>();
		String tmp = null;
		tmp = JsonTool.getStrValue(p, "fromtime", null);
		// When strToDateTime yields null, the filter is left out of cdt rather than rejected, and
		// the same holds for endtime and for blank title or receiver.
		Date dfrom = DateTimeTool.strToDateTime(tmp);
		if (dfrom != null)
			cdt.put("fromtime", dfrom);

		tmp = JsonTool.getStrValue(p, "endtime", null);
		Date dto = DateTimeTool.strToDateTime(tmp);
		if (dto != null)
			cdt.put("endtime", dto);

		String title = JsonTool.getStrValue(p, "title", null);
		if (!StrTool.isBlankStr(title))
			cdt.put("title", title);

		String receiver = JsonTool.getStrValue(p, "receiver", null);
		if (!StrTool.isBlankStr(receiver))
			cdt.put("receiver", receiver);

		// Page and page size fall back to 1 and Consts.PAGE_SIZE when missing or not positive; for
		// example, page=-3 becomes 1.
		int page = JsonTool.getIntValue(p, "page", 0);
		if (page <= 0)
			page = 1;

		int pagesize = JsonTool.getIntValue(p, "pagesize", Consts.PAGE_SIZE);
		if (pagesize <= 0)
			pagesize = Consts.PAGE_SIZE;

		SysNotifyRecordUtils utls = new SysNotifyRecordUtils();
		// The count query runs first with the same conditions, so the requested page can be
		// checked against the page count before the rows are fetched.
		int rows = utls.queryNotifyRecord(cdt);
		if (!utls.getErrCode().equals("S000")) {
			utls.dispose();
			return XmlCodeParser.formatResultTips(false, utls.getErrCode());
		}
		int pages = calculatePages(rows, pagesize);
		if (page > pages) {
			utls.dispose();
			return XmlCodeParser.formatResultTips(false, "S006");
		}

		List<SysNotifyRecordBean> rets = utls.queryNotifyRecord(cdt, page, pagesize);
		String err = utls.getErrCode();
		utls.dispose();
		if (!err.equals("S000"))
			return XmlCodeParser.formatResultTips(false, err);

		return XmlCodeParser
				.formatResultTitlePageData(err, "S007", page, pages, pagesize, rows, formatSysNotifyRecord(rets));
	}

	public String delSysNotifyRecord(HttpServletRequest req, HttpServletResponse resp, String p, String sid) {
		String tmp = null;
		// A positive id takes precedence over ids; otherwise ids is read as a comma-separated
		// list, so "3,x,7" deletes 3 and 7 and skips x, which parses to -1.
		int idTmp = JsonTool.getIntValue(p, "id", -1);
		if (idTmp > 0)
			tmp = String.format("%d", idTmp);
		else
			tmp = JsonTool.getStrValue(p, "ids", null);

		List<String> ids = StrTool.spilitString(tmp, ",");
		if (StrTool.isBlankStr(tmp) || ids == null || ids.size() == 0)
			return XmlCodeParser.formatResultTips(false, "S005");

		int ret = 0;
		SysNotifyRecordUtils utls = new SysNotifyRecordUtils();
		for (String rid : ids) {
			int id = StrTool.strToIntDef(rid, -1);
			if (id <= 0)
				continue;

			// ret counts only deletions that report affected rows, so the returned rows value can
			// be lower than the number of ids sent.
			if (utls.delSysNotifyRecord(id) > 0)
				ret++;
		}

		utls.dispose();
		String data = String.format("{\"rows\":%d}", ret);
		return XmlCodeParser.formatResultData(true, "S000", data);
	}
}
