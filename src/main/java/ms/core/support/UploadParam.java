/*
 * Mutable bean describing one upload setting: the expected upload name, business class, check
 * function, save path, extension filters, size and count limits, and the operator type. It holds
 * values only; the rules in its field comments are not enforced here.
 */
package ms.core.support;

/**
 * 上传文件创建相关表，与该类较符合
 *
 */
public class UploadParam {

	/**
	 * 上传文件名前端传回，需要与内部一致
	 */
	private String upname;
	private String description;

	/**
	 * 文件对应的业务类
	 */
	private String className;

	/**
	 * 执行上传检验的功能类型
	 */
	private String func;

	/**
	 * 保存的路径，相对于站点存储根目录，不能以“/”开始
	 */
	private String savePath;

	/**
	 * 过滤扩展名
	 */
	private String filters;
	/**
	 * Stored as given; nothing here rejects zero or negative values or relates it to maxNum.
	 */
	private int fileMaxSize;

	/**
	 * 上传文件的最大数目
	 */
	private int maxNum;

	/**
	 * 操作人类别，用于权限验证
	 */
	private String authUtype;

	public String getUpname() {
		return this.upname;
	}

	public void setUpname(String value) {
		this.upname = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSavePath() {
		return this.savePath;
	}

	/**
	 * Kept as passed; the no leading "/" rule in the field comment is not checked here.
	 */
	public void setSavePath(String value) {
		this.savePath = value;
	}

	public String getFilters() {
		return this.filters;
	}

	public void setFilters(String value) {
		this.filters = value;
	}

	public int getFileMaxSize() {
		return this.fileMaxSize;
	}

	public void setFileMaxSize(int value) {
		this.fileMaxSize = value;
	}

	public int getMaxNum() {
		return this.maxNum;
	}

	public void setMaxNum(int value) {
		this.maxNum = value;
	}

	public String getFunc() {
		return this.func;
	}

	public void setFunc(String value) {
		this.func = value;
	}

	public String getAuthUtype() {
		return authUtype;
	}

	public void setAuthUtype(String authUtype) {
		this.authUtype = authUtype;
	}

}
