/*
 * Plain getter/setter holder for one dic_table row: id, itype, code, name and remark, stored as
 * given. No field is checked or derived here. An unset int reads 0 and an unset String reads null.
 */
package ms.core.bean;

/**
 * Mutable holder of one dic_table row.
 */
public class DicTableBean {
    private int id;
    private int itype;
    private String code;
    private String name;
    private String remark;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public int getItype() { return itype; }
    public void setItype(int value) { this.itype = value; }

    public String getCode() { return code; }
    public void setCode(String value) { this.code = value; }

    public String getName() { return name; }
    public void setName(String value) { this.name = value; }

    public String getRemark() { return remark; }
    public void setRemark(String value) { this.remark = value; }
}
