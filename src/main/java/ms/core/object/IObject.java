/*
 * Contract for the base object: an error code with an optional message, logging, code-to-message
 * lookup and page counting.
 */
package ms.core.object;

public interface IObject {
	public void setErrCode(String value);
	public void setErrCode(String value,String msg);
	public String getErrCode();
	public String getMsg();
	public void log(String event);
	public void error(String event);
	public String codeOfMsg(String code);
	public int calculatePages(int rows,int pagesize);
}
