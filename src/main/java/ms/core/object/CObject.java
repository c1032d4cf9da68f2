package ms.core.object;

import ms.core.consts.Consts;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.SysRuntimeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for services and utils. It holds the last error code and message and offers logging and
 * paging helpers.
 */
public class CObject implements IObject {
	private String errcode,msg;

	/**
	 * 对象资源释放
	 */
	public void dispose(){		
	}

	/**
	 * 设置错误码，并不需要描述错误信息
	 * @param value 错误码
	 */
	public void setErrCode(String value){
		this.errcode=value;
	}

	/**
	 * 设置错误码和错误信息描述
	 * @param value 错误码
	 * @param msg 错误描述
	 */
	public void setErrCode(String value,String msg){
		this.errcode=value;
		this.msg=msg;
	}

	/**
	 * 返回错误代码
	 * @return 错误代码
	 */
	public String getErrCode(){
		return this.errcode;
	}

	/**
	 * 返回错误信息的描述,如果为null,则需要通过codeOfMsg函数找到对应的错误码
	 * @return 错误信息描述
	 */
	public String getMsg(){
		return this.msg;
	}

	/**
	 * 输出log日志信息
	 * @param event 日志信息
	 */
	public void log(String event){
		if (Consts.LOGRUNTIME) SysRuntimeUtils.logRuntime(this.getClass().getName(),event);
		if (Consts.DEBUG) System.out.println(event);
	}

	/**
	 * 记录error错误日志
	 * @param event 日志信息
	 */
	public void error(String event){
		// The logger is fetched on each call so entries carry the runtime subclass name.
		Logger logger=LogManager.getLogger(this.getClass());
		logger.error(event);
	}

	public static void error(Class<?> cls,String msg,Throwable t){
		Logger logger=LogManager.getLogger(cls);
		logger.error(msg,t);
	}

	/**
	 * 通过code值查询到code对应的错误信息
	 * @param code 错误码
	 */
	public String codeOfMsg(String code){
		return XmlCodeParser.codeOfMessage(code);
	}

	/**
	 * 计算分页后的总页码数
	 * @param rows 总数据行数
	 * @return 返回计算得出的总页码
	 */
	public int calculatePages(int rows,int pagesize){
		// Rounds up by integer division: rows 25 with pagesize 10 gives 34/10 = 3 pages, and rows
		// 0 gives 0. pagesize must be above zero, or ArithmeticException is thrown.
		return Math.round((rows+pagesize-1)/pagesize);		
	}

	public static void main(String[] args){
		CObject obj=new CObject();
		obj.error("this is a fatal error");
	}
}
