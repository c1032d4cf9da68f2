/*
 * Plain getter/setter holder for one dic_area row: a numeric id, an area code and that area's
 * name. Values are stored as given, with no checks.
 */
package ms.core.bean;

/**
 * Mutable holder of one dic_area row.
 */
public class DicAreaBean {
    private int id;
    private String areaCode;
    private String areaName;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String value) { this.areaCode = value; }

    public String getAreaName() { return areaName; }
    public void setAreaName(String value) { this.areaName = value; }
}
