/*
 * Stores each column in a private field behind a plain get/set pair, with no checks or conversion.
 */
package ms.core.bean;

/**
 * Mutable holder of one sys_param row.
 */
public class SysParamBean {
    private int id;
    private String pcode;
    private String pname;
    /**
     * The value is kept as text whatever ptype says, and this class does no type conversion.
     */
    private String pvalue;
    /**
     * A short field, so only values from -32768 to 32767 fit.
     */
    private short ptype;
    private int ctl;
    private String remark;

    public int getId()                  { return id; }
    public void setId(int value)        { this.id = value; }

    public String getPcode()             { return pcode; }
    public void setPcode(String value)   { this.pcode = value; }

    public String getPname()             { return pname; }
    public void setPname(String value)   { this.pname = value; }

    public String getPvalue()            { return pvalue; }
    public void setPvalue(String value)    { this.pvalue = value; }

    public short getPtype()              { return ptype; }
    public void setPtype(short value)      { this.ptype = value; }

    public int getCtl()                  { return ctl; }
    public void setCtl(int ctl)          { this.ctl = ctl; }

    public String getRemark()            { return remark; }
    public void setRemark(String value)   { this.remark = value; }
}
