package ms.core.support;

/**
 * Pairs an error code with its message.
 */
public class ErrInfo {
	private String code;
	private String msg;
	
	public String getCode() {
		return code;
	}
	public void setCode(String value) {
		this.code = value;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String value) {
		this.msg = value;
	}
}
