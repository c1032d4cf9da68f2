/*
 * Dispatches a named function call to a handler method found by reflection. call looks up an Api
 * descriptor through XmlFunParser by type and function name, then passes it through three gates:
 * login (when the Api requires it), function permission, and both check the server-side Session
 * that SessionTool holds for sid. Only then does it load the class, invoke its (request, response,
 * String, String) method on a fresh instance and return that method's string. Each gate that fails
 * returns a JSON tip with a "_code_" node of 404, 500 or 403 instead.
 */
package ms.core.tool;

import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ms.core.consts.Consts;
import ms.core.db.ConnectionContext;
import ms.core.object.CObject;
import ms.core.support.Api;
import ms.core.support.Session;
import ms.core.utils.SysVisitUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReflectTool {

	private static Logger logger = LogManager.getLogger(ReflectTool.class);
	public static String call(int type, HttpServletRequest request,
			HttpServletResponse response, String fn, String p, String sid) {
		String content;

		// The "api" function name returns the API document for the type before any session, login
		// or permission check.
		if (fn.equalsIgnoreCase("api")) {
			return XmlFunParser.getApiDocument(type);
		}

		// A sid with no server-side Session causes the container HttpSession to be invalidated
		// before the lookup continues.
		checkServerRestart(request, sid);

		Api api = getApiParameter(type, fn);
		if (api == null || StrTool.isBlankStr(api.getFunctionName())) {
			content = XmlCodeParser.formatResultTips(false, "S003");
			return JsonTool.addNode(content, "_code_", 404);
		}

		if (StrTool.isBlankStr(api.getClassName())) {
			content = XmlCodeParser.formatResultTips(false, "S00C");
			return JsonTool.addNode(content, "_code_", 500);
		}

		// Login is required unless loginAccess is "N" in any case; a failed login clears the login
		// cookie and returns 403.
		if (checkLoginAccess(api, sid)) {
			if (!logined(sid, request, response)) {
				CookieTool.clearLoginCookie(response); // 清除无效的cookie
				content = XmlCodeParser.formatResultTips(false, "S302");
				return JsonTool.addNode(content, "_code_", 403);				
			}
		}

		// Permission is checked even for functions that need no login, but an Api without a
		// function code always passes.
		if (!accessAuthorized(api, sid)) {
			content = XmlCodeParser.formatResultTips(false, "S308");
			return JsonTool.addNode(content, "_code_", 403);
		}

		try {
			Class<?> cls = Class.forName(api.getClassName());
			// The handler must be a public method taking (HttpServletRequest, HttpServletResponse,
			// String, String); p is passed third and sid fourth.
			Method method = cls.getMethod(api.getFunctionName(),
					new Class[] { HttpServletRequest.class,
							HttpServletResponse.class, String.class,
							String.class });
			if (Consts.LOGEVENT) {
				String event = String.format("%s(%s)", api.getDescription(),
						api.getApiName());
				SysVisitUtils.addSysVisit(api.getClassName(), event, sid,
						HttpTool.getRequestRemoteIp(request));
			}
			// The visit count and last visit are updated before invocation, so they count calls
			// whose handler throws.
			updateVisit(sid, HttpTool
					.getRequestRemoteIp(request));
			return (String) method.invoke(cls.newInstance(), request, response,
					p, sid);
		} catch (Exception e) {
			logger.error(e, e);
			CObject.error(ReflectTool.class, e.getMessage(), e);
			content = XmlCodeParser.formatResultTips(false, "S002");
			return JsonTool.addNode(content, "_code_", 500);
		} finally {
			// Runs after both the success and error paths of the try block, but not for the early
			// returns above it.
			ConnectionContext.closeAllConnection();
		}
	}

	// 服务器重启
	private static void checkServerRestart(HttpServletRequest request,
			String sid) {
		Session ssn = SessionTool.getSession(sid);
		if (ssn == null) {
			HttpSession tmp = request.getSession();
			if (tmp != null) {
				tmp.invalidate();
			}
		}
	}

	private static Api getApiParameter(int type, String fn) {
		return XmlFunParser.getApi(type, fn);
	}

	private static Api getApiParameter(String functionCode) {
		return XmlFunParser.getApi(functionCode);
	}

	/**
	 * Passes only when the session's UID is at least 1 and the SAID cookie equals encodeSAID(sid,
	 * cookie uid, cookie account); a blank SAID cookie fails.
	 */
	private static boolean logined(String sid, HttpServletRequest request,
			HttpServletResponse response) {
		Session s = SessionTool.getSession(sid);
		if (s != null && s.getUID() >= 1) {
			int uid = CookieTool.getUid(request);
			String account = CookieTool.getAccount(request);
			String said = CookieTool.getSAID(request);
			if (StrTool.isBlankStr(said)) {
				return false;
			}
			return said.equals(SessionTool.encodeSAID(sid, uid, account));
		} else {
			return false;
		}
	}

	/**
	 * Returns true, meaning login is required, for a blank value and for anything but "N" or "n";
	 * for example "Y" gives true and "n" gives false.
	 */
	private static boolean checkLoginAccess(Api api, String sid) {
		String loginAccess = api.getLoginAccess();
		return StrTool.isBlankStr(loginAccess)
				|| !loginAccess.toUpperCase().equals("N");
	}

	/*
	 * 功能:检查权限是否已授予
	 */
	private static boolean accessAuthorized(Api api, String sid) {
		if (StrTool.isBlankStr(api.getFunctionCode())) {
			return true;
		}
		Session ssn = SessionTool.getSession(sid);
		if (ssn == null) {
			return false;
		}

		// The session's function list is a JSON array of {"id":...} rows, so a function code "F01"
		// is searched as the row {"id":"F01"}.
		String fun = String.format("{\"id\":\"%s\"}", api.getFunctionCode());
		if (JsonTool.rowInArray(ssn.getFuncs(), fun)) {
			return true;
		}
		
		//循环判断关联权限
		int count = JsonTool.sizeOfArray(ssn.getFuncs());
		int i,j;
		// Failing a direct grant, each granted function's Api is looked up and its comma-separated
		// relateFuncs scanned. For example, granted A with relateFuncs "B,C" lets a request for C
		// pass.
		for (i = 0; i < count; i++) {
			String id = JsonTool.getArrayRowStrValue(ssn.getFuncs(), i,
					"id", null);
			// 直接使用getApi对象
			Api relateApi = getApiParameter(id);
			if (relateApi == null) {
				continue;
			}
			
			List<String> relateFuncs = StrTool.spilitString(relateApi.getRelateFuncs(), ",");
			if (relateFuncs == null) {
				continue;
			}
			
			for (j=0; j<relateFuncs.size(); j++) {
				if (relateFuncs.get(j).equals(api.getFunctionCode())) {
					return true;
				}
			}
		}

		return false;
	}

	private static void updateVisit(String sid, String ip) {
		SessionTool.updateLastVisit(sid, ip);
	}
}
