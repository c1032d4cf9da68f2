/*
 * Plain holder of the stored mail server settings: host, port, connect and send timeouts, and the
 * sender account. An empty mailHost makes a send stop before connecting, and a port with no server
 * behind it makes the send fail.
 */
package ms.core.support;

/**
 * Mail settings read from the ptype 2 system parameters.
 */
public class MailParam {
	private String mailHost;
	private int port;
	private int connectTimeout;
	private int sendTimeout;
	private String sender;
	private String password;

	public String getMailHost() { return mailHost; }
	public void setMailHost(String value) { this.mailHost = value; }

	public int getPort() { return port; }
	public void setPort(int value) { this.port = value; }

	public int getConnectTimeout() { return connectTimeout; }
	public void setConnectTimeout(int value) { this.connectTimeout = value; }

	public int getSendTimeout() { return sendTimeout; }
	public void setSendTimeout(int value) { this.sendTimeout = value; }

	public String getSender() { return sender; }
	public void setSender(String value) { this.sender = value; }

	public String getPassword() { return password; }
	public void setPassword(String value) { this.password = value; }
}
