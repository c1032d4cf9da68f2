/*
 * Plain mutable bean for one visitor's session. It holds the connection (sessionId, fromIp,
 * checkCode), the user (id, uid, uname, utype, nick), visit tracking (visitTime, visitCount,
 * lastVisit, visitDenies) and the funcs and data strings. No method computes or checks anything;
 * unset fields stay null or 0.
 */
package ms.core.support;

import java.util.Date;

public class Session {
	private String sessionId;
	private String fromIp;
	private String checkCode;

	private int id;
	private int uid;
	private String uname;
	private int utype;
	private String nick;

	/**
	 * The Date getters and setters pass the same object reference in and out, so changing a
	 * returned Date changes the session's value.
	 */
	private Date visitTime;
	private int visitCount;
	private Date lastVisit;
	private int visitDenies;
	private String funcs;
	private String data;

	public Session(){

	}

	public String getSessionId() {
		return this.sessionId;
	}

	public void setSessionId(String value) {
		this.sessionId = value;
	}

	public String getFromIp() {
		return this.fromIp;
	}

	public void setFromIp(String value) {
		this.fromIp = value;
	}

	public String getCheckCode() {
		return this.checkCode;
	}

	public void setCheckCode(String value) {
		this.checkCode = value;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int value) {
		this.id = value;
	}

	/**
	 * Named getUID and setUID rather than getUid, so JavaBeans introspection reports the property
	 * as "UID", not "uid".
	 */
	public int getUID() {
		return this.uid;
	}

	public void setUID(int value) {
		this.uid = value;
	}

	public String getUname() {
		return this.uname;
	}

	public void setUname(String value) {
		this.uname = value;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public Date getVisitTime() {
		return this.visitTime;
	}

	public void setVisitTime(Date value) {
		this.visitTime = value;
	}

	public int getVisitCount() {
		return this.visitCount;
	}

	public void setVisitCount(int value) {
		this.visitCount = value;
	}

	public Date getLastVisit() {
		return this.lastVisit;
	}

	public void setLastVisit(Date value) {
		this.lastVisit = value;
	}

	public int getVisitDenies() {
		return this.visitDenies;
	}

	/**
	 * Only stores the count; nothing here increments it or compares it with visitCount.
	 */
	public void setVisitDenies(int value) {
		this.visitDenies = value;
	}

	public String getFuncs() {
		return this.funcs;
	}

	public void setFuncs(String value) {
		this.funcs = value;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}


}
