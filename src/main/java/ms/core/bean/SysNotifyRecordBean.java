/*
 * Plain getter/setter holder for one sys_notify_record row: one sent or attempted notification
 * with its type, sender, receiver, title, content, send time and state. Values are stored as
 * given, without checks.
 */
package ms.core.bean;

import java.util.Date;

/**
 * Mutable holder of one sys_notify_record row.
 */
public class SysNotifyRecordBean {
    private int id;
    private int msgType;
    private String sender;
    /**
     * For a mail this is the receiver's address, and records are looked up by it.
     */
    private String receiver;
    private String title;
    private String content;
    private Date sendTime;
    /**
     * The send state. A failed mail send still leaves a record, and its state name then reads
     * 发送失败.
     */
    private int state;

    public int getId() { return id; }
    public void setId(int value) { this.id = value; }

    public int getMsgType() { return msgType; }
    public void setMsgType(int value) { this.msgType = value; }

    public String getSender() { return sender; }
    public void setSender(String value) { this.sender = value; }

    public String getReceiver() { return receiver; }
    public void setReceiver(String value) { this.receiver = value; }

    public String getTitle() { return title; }
    public void setTitle(String value) { this.title = value; }

    public String getContent() { return content; }
    public void setContent(String value) { this.content = value; }

    public Date getSendTime() { return sendTime; }
    public void setSendTime(Date value) { this.sendTime = value; }

    public int getState() { return state; }
    public void setState(int value) { this.state = value; }
}
