/*
 * Plain getter/setter holder for one sys_login row, which records one user login with who logged
 * in, from which address and area, through which source and when. No field is checked or derived
 * here.
 */
package ms.core.bean;

import java.util.Date;

/**
 * Mutable holder of one sys_login row.
 */
public class SysLoginBean {
    private int id;
    /**
     * This is the user's userId, not the sys_user row id. Login records are queried by this value,
     * passed as uid.
     */
    private int userId;
    private String userName;
    private String userNick;
    private String loginIp;
    private String loginArea;
    private String source;
    private Date loginTime;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public int getUserId() { return userId; }
    public void setUserId(int value) { this.userId = value; }

    public String getUserName() { return userName; }
    public void setUserName(String value) { this.userName = value; }

    public String getUserNick() { return userNick; }
    public void setUserNick(String value) { this.userNick = value; }

    public String getLoginIp() { return loginIp; }
    public void setLoginIp(String value) { this.loginIp = value; }

    public String getLoginArea() { return loginArea; }
    public void setLoginArea(String value) { this.loginArea = value; }

    public String getSource() { return source; }
    public void setSource(String value) { this.source = value; }

    public Date getLoginTime() { return loginTime; }
    public void setLoginTime(Date value) { this.loginTime = value; }
}
