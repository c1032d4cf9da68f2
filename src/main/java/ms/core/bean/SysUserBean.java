/*
 * Plain getter/setter holder for one sys_user row: the login name, the encoded password with its
 * salt, contact data, type, state, roles, a random code and the last visit. None of these values
 * is checked, encoded or parsed here. The caller must store an already encoded password and a
 * roles value in the JSON form the class comment gives.
 */
package ms.core.bean;

import java.util.Date;

/**
 * Mutable holder of one sys_user row; password holds the encoded value, roles a JSON array of {"id":roleName}.
 */
public class SysUserBean {
    private int id;
    /**
     * This value is separate from the row id. A user is fetched by id, while that user's login
     * records are queried by this userId.
     */
    private int userId;
    private String userName;
    private String password;
    /**
     * EncryptTool.encodePassword appends this salt to the plain password before taking SHA-1. The
     * stored password therefore matches only for the same password and salt together.
     */
    private String salt;
    private String nick;
    private String email;
    private String mobile;
    private int utype;
    /**
     * Login refuses a user in state 0 with S309 and a user in state 2 with S30A.
     */
    private int state;
    private String roles;
    private String photoUrl;
    private String randcode;
    private String visitIp;
    private Date visitTime;
    private Date createTime;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public int getUserId() { return userId; }
    public void setUserId(int value) { this.userId = value; }

    public String getUserName() { return userName; }
    public void setUserName(String value) { this.userName = value; }

    public String getPassword() { return password; }
    public void setPassword(String value) { this.password = value; }

    public String getSalt() { return salt; }
    public void setSalt(String value) { this.salt = value; }

    public String getNick() { return nick; }
    public void setNick(String value) { this.nick = value; }

    public String getEmail() { return email; }
    public void setEmail(String value) { this.email = value; }

    public String getMobile() { return mobile; }
    public void setMobile(String value) { this.mobile = value; }

    public int getUtype() { return utype; }
    public void setUtype(int value) { this.utype = value; }

    public int getState() { return state; }
    public void setState(int value) { this.state = value; }

    public String getRoles() { return roles; }
    public void setRoles(String value) { this.roles = value; }

    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String value) { this.photoUrl = value; }

    public String getRandcode() { return randcode; }
    public void setRandcode(String value) { this.randcode = value; }

    public String getVisitIp() { return visitIp; }
    public void setVisitIp(String value) { this.visitIp = value; }

    public Date getVisitTime() { return visitTime; }
    public void setVisitTime(Date value) { this.visitTime = value; }

    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date value) { this.createTime = value; }
}
