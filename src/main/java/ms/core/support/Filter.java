package ms.core.support;

/**
 * Links a path pattern to an authUtype.
 */
public class Filter {
	/**
	 * path like: /upload/xxx.jsp, /upload/**, or /upload/*.xx 
	 */
	private String path;
	/**
	 * register user type
	 */
	private String authUtype;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAuthUtype() {
		return authUtype;
	}

	public void setAuthUtype(String authUtype) {
		this.authUtype = authUtype;
	}

	
}
