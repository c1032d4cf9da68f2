/*
 * Bean carrying the values that CookieTool.setLoginCookie writes as separate login cookies; id and
 * uid are 0 until set.
 */
package ms.core.support;

public class Cookies {
	private int id;
	private int uid;
	private String uname;
	private String nick;
	private String said;
	
	public int getId() {
		return id;
	}
	
	public void setId(int value) {
		this.id = value;
	}
	
	public int getUid() {
		return uid;
	}
	
	public void setUid(int value) {
		this.uid = value;
	}
	
	public String getUname() {
		return uname;
	}
	
	public void setUname(String value) {
		this.uname = value;
	}
	
	public String getNick() {
		return nick;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSaid() {
		return said;
	}
	
	public void setSaid(String value) {
		this.said = value;
	}
}
