/*
 * Holds a module name, an event text and a log time behind plain accessors, with no logic.
 */
package ms.core.bean;

import java.util.Date;

/**
 * Mutable holder of one sys_runtime row.
 */
public class SysRuntimeBean {
    private int id;
    private String module;
    private String event;
    private Date logtime;

    public int getId()                { return id; }
    public void setId(int value)      { this.id = value; }

    public String getModule()            { return module; }
    public void setModule(String value)  { this.module = value; }

    public String getEvent()             { return event; }
    public void setEvent(String value)   { this.event = value; }

    public Date getLogtime()             { return logtime; }
    /**
     * Keeps the given Date reference itself, not a copy.
     */
    public void setLogtime(Date value)   { this.logtime = value; }
}
