/*
 * Plain mutable bean holding one API entry's settings, each kept as a String and read or written
 * only through its getter and setter pair. Nothing here validates or converts a value, so any
 * string, including null, is stored as given and returned unchanged.
 */
package ms.core.support;

/**
 * Holds one API entry of sysApi.xml or appApi.xml.
 */
public class Api {

	private String apiName;
	/**
	 * 接口所对应的Method所在Class全名称
	 */
	private String className;
	/**
	 * 接口功能名称
	 */
	private String functionName;
	/**
	 * 是否需要登录才能操作的接口
	 */
	private String loginAccess;
	/**
	 * 对应的功能代码
	 */
	private String functionCode;
	private String relateFuncs;
	/**
	 * 接口描述
	 */
	private String description;
	
	public String getApiName() {
		return apiName;
	}
	
	public void setApiName(String value) {
		this.apiName = value;
	}
	
	public String getClassName() {
		return className;
	}
	
	public void setClassName(String value) {
		this.className = value;
	}
	
	public String getFunctionName() {
		return functionName;
	}
	
	public void setFunctionName(String value) {
		this.functionName = value;
	}

	public String getLoginAccess() {
		return loginAccess;
	}
	
	/**
	 * loginAccess is a String, not a boolean; how its text is interpreted is left to whoever reads
	 * this bean.
	 */
	public void setLoginAccess(String loginAccess) {
		this.loginAccess = loginAccess;
	}

	public String getFunctionCode() {
		return functionCode;
	}
	
	public void setFunctionCode(String value) {
		this.functionCode = value;
	}
	
	public String getRelateFuncs() {
		return relateFuncs;
	}
	
	public void setRelateFuncs(String relateFuncs) {
		this.relateFuncs = relateFuncs;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String value) {
		this.description = value;
	}
}
