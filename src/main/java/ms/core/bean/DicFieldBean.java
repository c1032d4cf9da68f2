/*
 * Has a private field for each column and a plain get/set pair for each field, with no validation
 * or logic.
 */
package ms.core.bean;

/**
 * Mutable holder of one dic_field row.
 */
public class DicFieldBean {
    /**
     * The number fields hold 0 and the String fields hold null until their setters are called.
     */
    private int id;
    private String code;
    private String name;
    private String cname;
    private String sname;
    private String ftype;
    private String uiCtl;
    private String format;
    private int width;
    private String color;
    /**
     * A byte field, so only values from -128 to 127 fit.
     */
    private byte display;
    /**
     * A short field, so only values from -32768 to 32767 fit.
     */
    private short ctrl;
    private int showId;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public String getCode() { return code; }
    public void setCode(String value) { this.code = value; }

    public String getName() { return name; }
    public void setName(String value) { this.name = value; }

    public String getCname() { return cname; }
    public void setCname(String value) { this.cname = value; }

    public String getSname() { return sname; }
    public void setSname(String value) { this.sname = value; }

    public String getFtype() { return ftype; }
    public void setFtype(String value) { this.ftype = value; }

    /**
     * By JavaBeans naming, this getter/setter pair exposes the property as uictl, not uiCtl.
     */
    public String getUictl() { return uiCtl; }
    public void setUictl(String uiCtl) { this.uiCtl = uiCtl; }

    public String getFormat() { return format; }
    public void setFormat(String value) { this.format = value; }

    public int getWidth() { return width; }
    public void setWidth(int value) { this.width = value; }

    public String getColor() { return color; }
    public void setColor(String value) { this.color = value; }

    public byte getDisplay() { return display; }
    public void setDisplay(byte value) { this.display = value; }

    public short getCtrl() { return ctrl; }
    public void setCtrl(short value) { this.ctrl = value; }

    public int getShowId() { return showId; }
    public void setShowId(int value) { this.showId = value; }
}
