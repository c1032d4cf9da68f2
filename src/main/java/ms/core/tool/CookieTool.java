/*
 * Writes and reads the login cookies, prefixing every name with Consts.APP_NAME so setters and
 * getters must use the same constants. Account and nick are URL-encoded in UTF-8 through
 * EncryptTool on write and decoded on read; id and uid are written as decimal text and read back
 * with -1 as the fallback. setLoginCookie adds six cookies and clearLoginCookie expires five of
 * them, leaving the sid cookie in place.
 */
package ms.core.tool;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.consts.Consts;
import ms.core.support.Cookies;

public class CookieTool {
	public static final String CONST_SESSIONID = "sid";
	public static final String CONST_RECORD_ID = "rid";
	public static final String CONST_USER_ID = "uid";
	public static final String CONST_ACCOUNT = "uat";
	public static final String CONST_NICK = "nck";
	public static final String CONST_SAID = "said";

	public static final String STR_UTF8 = "UTF-8";

	/**
	 * ck must not be null. Only the sid and said cookies are marked HttpOnly; the other four stay
	 * readable from page scripts.
	 */
	public static void setLoginCookie(HttpServletResponse response, String sid, Cookies ck) {
		setSessionId(response, sid);
		setId(response, ck.getId());
		setUid(response, ck.getUid());
		setAccount(response, ck.getUname());
		setNick(response, ck.getNick());
		setSAID(response, ck.getSaid());
	}

	/**
	 * The sid cookie is not in this list, so it survives logout.
	 */
	public static void clearLoginCookie(HttpServletResponse response) {
		deleteCookie(response, CONST_RECORD_ID);
		deleteCookie(response, CONST_USER_ID);
		deleteCookie(response, CONST_ACCOUNT);
		deleteCookie(response, CONST_NICK);
		deleteCookie(response, CONST_SAID);
	}

	public static String getSessionId(HttpServletRequest request) {
		// use the servlet session id, fall back to a new uuid
		String sid = request.getSession().getId();
		if (StrTool.isBlankStr(sid)) {
			sid = SysTool.makeUUID("");
		}
		return sid;
	}

	private static void setSessionId(HttpServletResponse response, String sid) {
		setCookieValue(response, CONST_SESSIONID, sid, true);
	}

	public static String getAccount(HttpServletRequest request) {
		String ret = getCookieValue(request, CONST_ACCOUNT);
		return EncryptTool.httpDecode(ret, STR_UTF8);
	}

	private static void setAccount(HttpServletResponse response, String account) {
		setCookieValue(response, CONST_ACCOUNT, EncryptTool.httpEncode(account, STR_UTF8), false);
	}

	public static String getNick(HttpServletRequest request) {
		String ret = getCookieValue(request, CONST_NICK);
		return EncryptTool.httpDecode(ret, STR_UTF8);
	}

	private static void setNick(HttpServletResponse response, String nick) {
		setCookieValue(response, CONST_NICK, EncryptTool.httpEncode(nick, STR_UTF8), false);
	}

	public static int getId(HttpServletRequest request) {
		String tmp = getCookieValue(request, CONST_RECORD_ID);
		// -1 is passed as the fallback value when the record id cookie is absent or is not read as
		// a number.
		return StrTool.strToIntDef(tmp, -1);
	}

	private static void setId(HttpServletResponse response, int id) {
		String tmp = String.valueOf(id);
		setCookieValue(response, CONST_RECORD_ID, tmp, false);
	}

	public static int getUid(HttpServletRequest request) {
		String tmp = getCookieValue(request, CONST_USER_ID);
		return StrTool.strToIntDef(tmp, -1);
	}

	private static void setUid(HttpServletResponse response, int uid) {
		String tmp = String.valueOf(uid);
		setCookieValue(response, CONST_USER_ID, tmp, false);
	}

	/**
	 * get SAID of cookie field
	 * @param request
	 * @return
	 */
	public static String getSAID(HttpServletRequest request) {
		return getCookieValue(request, CONST_SAID);
	}

	private static void setSAID(HttpServletResponse response, String said) {
		setCookieValue(response, CONST_SAID, said, true);
	}

	/**
	 * Matches names exactly and returns the first match; returns null when the request has no
	 * cookies or none match.
	 */
	private static String getCookieValue(HttpServletRequest request, String cookieName) {
		String value = null;
		// cookie name contains appname
		cookieName = Consts.APP_NAME + cookieName;
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return value;
		}
		for (Cookie ck : cookies) {
			if (ck.getName().equals(cookieName)) {
				value = ck.getValue();
				break;
			}
		}
		return value;
	}

	private static void setCookieValue(HttpServletResponse response, String cookieName, String value, boolean readOnly) {
		// cookie name contains appname
		cookieName = Consts.APP_NAME + cookieName;
		// No max age or path is set, so the container's defaults apply; a new Cookie has max age
		// -1, meaning the browser drops it when it closes.
		Cookie ck = new Cookie(cookieName, value);
		ck.setHttpOnly(readOnly);
		response.addCookie(ck);
	}

	private static void deleteCookie(HttpServletResponse response, String cookieName) {
		// cookie name contains appname
		cookieName = Consts.APP_NAME + cookieName;
		Cookie ck = new Cookie(cookieName, "");
		// Max age 0 asks the browser to remove the cookie; since no path is set here or in
		// setCookieValue, both use the same default path and the deletion matches.
		ck.setMaxAge(0);
		response.addCookie(ck);
	}
}
