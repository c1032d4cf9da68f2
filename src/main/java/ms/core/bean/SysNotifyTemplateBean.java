/*
 * Plain getter/setter holder for one sys_notify_template row: a named title and content for one
 * msgType, plus type and state. Values are stored as given, without checks.
 */
package ms.core.bean;

/**
 * Mutable holder of one sys_notify_template row; type 0 marks a system template.
 */
public class SysNotifyTemplateBean {
    private int id;
    private String tempName;
    private int msgType;
    private String title;
    /**
     * May hold sys_label tags, each tag standing for the value of that label's name. A built
     * message must contain none of them unreplaced.
     */
    private String content;
    private int type;
    private int state;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public String getTempName() { return tempName; }
    public void setTempName(String value) { this.tempName = value; }

    public int getMsgType() { return msgType; }
    public void setMsgType(int value) { this.msgType = value; }

    public String getTitle() { return title; }
    public void setTitle(String value) { this.title = value; }

    public String getContent() { return content; }
    public void setContent(String value) { this.content = value; }

    public int getType() { return type; }
    public void setType(int value) { this.type = value; }

    public int getState() { return state; }
    public void setState(int value) { this.state = value; }
}
