/*
 * Plain getter/setter holder for one dic_const row. code and name identify the constant list,
 * constId is the entry within that list, and constValue is the entry's display text. Setters store
 * values as given, without checks or defaults.
 */
package ms.core.bean;

/**
 * Mutable holder of one dic_const row: constant constId of list code/name and its display value.
 */
public class DicConstBean {
    private int id;
    private String code;
    private String name;
    private int constId;
    private String constValue;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public String getCode() { return code; }
    public void setCode(String value) { this.code = value; }

    public String getName() { return name; }
    public void setName(String value) { this.name = value; }

    public int getConstId() { return constId; }
    public void setConstId(int value) { this.constId = value; }

    public String getConstValue() { return constValue; }
    public void setConstValue(String value) { this.constValue = value; }
}
