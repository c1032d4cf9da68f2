package ms.core.bean;

/**
 * Mutable holder of one sys_label row; tag is the text that a mail template holds for the value named name.
 */
public class SysLabelBean {
    private int id;
    private String name;
    private String tag;
    private String remark;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public String getName() { return name; }
    public void setName(String value) { this.name = value; }

    public String getTag() { return tag; }
    public void setTag(String value) { this.tag = value; }

    public String getRemark() { return remark; }
    public void setRemark(String value) { this.remark = value; }
}
