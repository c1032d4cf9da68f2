/*
 * Keeps all server-side sessions in a static ConcurrentHashMap keyed by sid, and every public
 * method is synchronized on the class. newSession registers a blank session. setLoginSession
 * replaces it after a login while keeping its check code and visit time. Login state is checked by
 * comparing a client's SAID against the SHA-1 of sid, application name, uid, salt and account. The
 * getters return null or -1 when the sid is blank or unknown.
 */
package ms.core.tool;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ms.core.consts.Consts;
import ms.core.support.Session;

public class SessionTool {

	private static Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	
	/**
	 * The part order is fixed, and blank parts become "" through concat. uid 7 contributes "7".
	 */
	public static String encodeSAID(String sid, int uid, String account) {
		String strUid = String.format("%d", uid);
		return EncryptTool.sha1(StrTool.concat(sid, Consts.APP_NAME, strUid,
				Consts.KEY_SALT, account));
	}

	/**
	 * Replaces any session already stored under sid. A fresh random check code is issued, the user
	 * type is -1 and the function list is empty.
	 */
	public static synchronized void newSession(String sid) {
		Session obj = new Session();
		obj.setUname("");
		obj.setCheckCode(SysTool.makeUUID(""));
		obj.setVisitTime(new Date());
		obj.setVisitCount(1);
		obj.setSessionId(sid);
		obj.setUtype(-1);
		obj.setFromIp("");
		obj.setFuncs("");   //功能列表
		
		setSession(sid, obj);
	}

	/**
	 * Returns 0 for a missing session or blank or invalid arguments, 2 when said or the session's
	 * uid does not match, and 1 when it is valid.
	 */
	public static synchronized int loginState(String sid, int uid,
			String account, String said) {
		Session obj = getSession(sid);
		// Checks run in order, so blank or invalid arguments give 0 before the hash comparison can
		// give 2.
		if (obj == null || StrTool.isBlankStr(sid)) {
			return 0;
		} // 参数检查
		if (uid <= 0 || StrTool.isBlankStr(account)) {
			return 0;
		}
		if (StrTool.isBlankStr(said)) {
			return 0;
		} // said有效性检查
		if (!said.equals(SessionTool.encodeSAID(sid, uid, account)) || obj.getUID() != uid) {
			return 2;
		}
		return 1;
	}
	
	/*
	 * 功能:将ssn的内容加载到session中，注意会擦除原session的信息
	 */
	public static synchronized void setLoginSession(String sid, Session ssn) {
		// ssn itself is changed to carry the old check code and visit time, so those values
		// outlive a re-login.
		if (StrTool.isBlankStr(sid)) return;
		Session old = getSession(sid);
		if (old != null) {
			ssn.setCheckCode(old.getCheckCode());  //不能擦除
			ssn.setVisitTime(old.getVisitTime());
		}
		setSession(sid, ssn);
	}
	
	public static synchronized void setCheckCode(String sid, String code) {
		Session obj = getSession(sid);
		if (obj == null) return;
		obj.setCheckCode(code);
	}
	
	public static synchronized String getCheckCode(String sid) {
		Session obj = getSession(sid);
		if (obj == null) return null;
		return obj.getCheckCode();
	}

	public static synchronized Session getSession(String sid) {
		if (StrTool.isBlankStr(sid)) return null;
		return sessions.get(sid);
	}
	
	/**
	 * A linear scan that returns the first session found with that UID. With several sessions for
	 * one user, which one is returned is not fixed by the map's iteration order.
	 */
	public static synchronized Session getSession(int uid) {
		if (uid < 1) return null;
		for(Map.Entry<String, Session> mp: sessions.entrySet()) {
			Session ss = mp.getValue();
			if (ss.getUID() == uid) {
				return ss;
			}
		}
		return null;
	}
	
	/**
	 * Returns the live map rather than a copy, so callers iterating it outside the lock may see
	 * concurrent changes.
	 */
	public static synchronized Map<String, Session> getSession() {
		return sessions;
	}
	
	private static synchronized void setSession(String sid, Session obj) {
		sessions.put(sid, obj);
	}

	public static synchronized int getUid(String sid) {
		Session ssn = getSession(sid);
		if (ssn == null) 
			return -1;
		return ssn.getUID();
	}

	public static synchronized String getAccount(String sid) {
		Session ssn = getSession(sid);
		if (ssn == null) return null;
		return ssn.getUname();
	}
	
	public static synchronized int getAccountType(String sid) {
		Session ssn = getSession(sid);
		if (ssn == null) return -1;
		return ssn.getUtype();
	}
	
	public static synchronized String getNick(String sid) {
		Session ssn = getSession(sid);
		if (ssn == null) return null;
		return ssn.getNick();
	}
	
	public static synchronized void setData(String sid, String data) {
		Session ssn = getSession(sid);
		if (ssn == null) return;
		ssn.setData(data);
	}
	
	public static synchronized String getData(String sid) {
		Session ssn = getSession(sid);
		if (ssn == null) return null;
		return ssn.getData();
	}

	public static synchronized void updateLastVisit(String sid, String ip) {
		Session ssn = getSession(sid);
		if (ssn == null) return;
		ssn.setVisitCount(ssn.getVisitCount() + 1);
		ssn.setFromIp(ip);
		ssn.setLastVisit(new Date());
	}
	
	/**
	 * The session entry and check code remain; only the name and UID are cleared, and a UID of -1
	 * makes later login checks fail.
	 */
	public static synchronized void invalidSession(String sid) {
		Session ssn = getSession(sid);
		if (ssn == null) return;
		ssn.setUname("");
		ssn.setUID(-1);
	}

	public static synchronized void delSession(String sid) {
		sessions.remove(sid);
	}
	
	public static synchronized int size() {
		return sessions.size();
	}

	public static synchronized void dispose() {
		sessions.clear();
	}

}
