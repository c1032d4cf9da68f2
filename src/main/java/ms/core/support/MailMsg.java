/*
 * Carries everything one SMTP send needs. That covers server host and port, connect and send
 * timeouts, whether to authenticate, and the sender account with its password. It also holds the
 * receiver, copy, subject, body and attachment of the mail. The server and account fields repeat
 * those of MailParam, while the rest are per mail. No field is checked or defaulted here, so an
 * unset port or timeout reads 0.
 */
package ms.core.support;

/**
 * One mail to send over SMTP: server, account and content.
 */
public class MailMsg {
	private String host;
	private int port;
	private int connectTimeout;
	private int sendTimeout;
	/**
	 * Exposed through getAuth and setAuth, not an isAuth accessor.
	 */
	private boolean auth;
	private String sender;
	private String password;
	private String receiver;
	/**
	 * Because this field name is upper case, its accessors are named getCC and setCC.
	 */
	private String CC;
	private String subject;
	private String message;
	private String attachment;

	public String getHost() { return host; }
	public void setHost(String value) { this.host = value; }

	public int getPort() { return port; }
	public void setPort(int value) { this.port = value; }

	public int getConnectTimeout() { return connectTimeout; }
	public void setConnectTimeout(int value) { this.connectTimeout = value; }

	public int getSendTimeout() { return sendTimeout; }
	public void setSendTimeout(int value) { this.sendTimeout = value; }

	public boolean getAuth() { return auth; }
	public void setAuth(boolean value) { this.auth = value; }

	public String getSender() { return sender; }
	public void setSender(String value) { this.sender = value; }

	public String getPassword() { return password; }
	public void setPassword(String value) { this.password = value; }

	public String getReceiver() { return receiver; }
	public void setReceiver(String value) { this.receiver = value; }

	public String getCC() { return CC; }
	public void setCC(String value) { this.CC = value; }

	public String getSubject() { return subject; }
	public void setSubject(String value) { this.subject = value; }

	public String getMessage() { return message; }
	public void setMessage(String value) { this.message = value; }

	public String getAttachment() { return attachment; }
	public void setAttachment(String value) { this.attachment = value; }
}
