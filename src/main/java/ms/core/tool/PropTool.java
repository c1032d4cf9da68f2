/*
 * Loads a properties resource, read as UTF-8, and serves its values with defaults; a missing
 * resource or read error is logged and recorded as error code "S100".
 */
package ms.core.tool;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import ms.core.object.CObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PropTool extends CObject {

	String fileName = "";
	Properties prop = null;
	public Properties getProperties(){
		return prop;
	}

	private static Logger logger = LogManager.getLogger( PropTool.class);

	public PropTool(String fileName) {
		try {
			this.fileName = fileName;
			prop = new Properties();
			try (InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream(fileName), "UTF-8")) {
				prop.load(in);
			}
		} catch (IOException | NullPointerException e) {
			this.setErrCode("S100");
			PropTool.logger.error(e,e);
		}
	}

	/**
	 * Blank values count as absent and give the default.
	 */
	public String getValue(String key, String defaultValue) {
		if (prop == null) {
			this.setErrCode("S100");
			return defaultValue;
		}

		String tmp = prop.getProperty(key);
		if (StrTool.isBlankStr(tmp)) {
			return defaultValue;
		}

		return tmp;

	}

	/**
	 * Changes only the in-memory Properties; nothing is written back. Returns 0, or -1 when no
	 * properties are held.
	 */
	public int setValue(String key, String value) {
		if (prop == null) {
			this.setErrCode("S100");
			return -1;
		}

		prop.setProperty(key, value);

		return 0;
	}

}
