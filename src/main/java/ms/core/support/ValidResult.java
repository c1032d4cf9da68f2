package ms.core.support;

/**
 * Outcome of a value check: whether it passed and the message.
 */
public class ValidResult {
	private boolean result;
	private String msg;

	public boolean getResult() { return result; }
	public void setResult(boolean value) { this.result = value; }

	public String getMsg() { return msg; }
	public void setMsg(String value) { this.msg = value; }
}
