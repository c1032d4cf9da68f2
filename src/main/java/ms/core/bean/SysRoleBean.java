/*
 * Holds one role record in private fields behind plain get/set pairs, with no validation or
 * derived values.
 */
package ms.core.bean;

import java.util.Date;

public class SysRoleBean {
    private int id;
    private String roleName;
    private String roleCName;
    /**
     * funcs and funcExt are stored as plain strings and are not parsed here.
     */
    private String funcs;
    private String funcExt;
    private String remark;
    private Date createTime;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public String getRoleName() { return roleName; }
    public void setRoleName(String value) { this.roleName = value; }

    public String getRoleCName() { return roleCName; }
    public void setRoleCName(String value) { this.roleCName = value; }

    public String getFuncs() { return funcs; }
    public void setFuncs(String value) { this.funcs = value; }

    public String getFuncExt() { return funcExt; }
    public void setFuncExt(String value) { this.funcExt = value; }

    public String getRemark() { return remark; }
    public void setRemark(String value) { this.remark = value; }

    public Date getCreateTime() { return createTime; }
    /**
     * Stores the caller's Date reference, and the getter returns that same object, so a change to
     * it made outside is seen here.
     */
    public void setCreateTime(Date value) { this.createTime = value; }
}
