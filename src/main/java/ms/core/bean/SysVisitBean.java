/*
 * Plain getter/setter holder for one sys_visit row: which module and event a visitor hit, with the
 * visitor's vtype, IP address and visit time. Values are stored as given, without checks or
 * defaults.
 */
package ms.core.bean;

import java.util.Date;

/**
 * Mutable holder of one sys_visit row.
 */
public class SysVisitBean {
    private int id;
    private String module;
    private String event;
    private String visitor;
    private int vtype;
    private String visitIp;
    private Date visitTime;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public String getModule() { return module; }
    public void setModule(String value) { this.module = value; }

    public String getEvent() { return event; }
    public void setEvent(String value) { this.event = value; }

    public String getVisitor() { return visitor; }
    public void setVisitor(String value) { this.visitor = value; }

    public int getVtype() { return vtype; }
    public void setVtype(int value) { this.vtype = value; }

    public String getVisitIp() { return visitIp; }
    public void setVisitIp(String value) { this.visitIp = value; }

    public Date getVisitTime() { return visitTime; }
    public void setVisitTime(Date value) { this.visitTime = value; }
}
