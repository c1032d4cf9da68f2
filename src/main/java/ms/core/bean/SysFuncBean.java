package ms.core.bean;

/**
 * Mutable holder of one sys_func row; funcs is the JSON menu list of the group.
 */
public class SysFuncBean {
    private int id;
    private String code;
    private String name;
    private String funcs;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public String getCode() { return code; }
    public void setCode(String value) { this.code = value; }

    public String getName() { return name; }
    public void setName(String value) { this.name = value; }

    public String getFuncs() { return funcs; }
    public void setFuncs(String value) { this.funcs = value; }
}
