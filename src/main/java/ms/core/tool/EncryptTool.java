package ms.core.tool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EncryptTool {

	private static Logger logger = LogManager.getLogger(EncryptTool.class);

	/**
	 * SHA-1 of the UTF-8 bytes of value as 40 lowercase hex digits; null is taken as "".
	 */
	public static String sha1(String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest((value == null ? "" : value).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			logger.error(e, e);
			return null;
		}
	}

	/**
	 * The stored form of a password: the SHA-1 of the password followed by the user's salt.
	 */
	public static String encodePassword(String password, String salt) {
		return sha1(StrTool.concat(password, salt));
	}

	/**
	 * URL encoding in the given charset; null stays null.
	 */
	public static String httpEncode(String value, String charset) {
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, charset);
		} catch (UnsupportedEncodingException e) {
			logger.error(e, e);
			return value;
		}
	}

	/**
	 * URL decoding in the given charset; null stays null and undecodable text is returned as it is.
	 */
	public static String httpDecode(String value, String charset) {
		if (value == null) return null;
		try {
			return URLDecoder.decode(value, charset);
		} catch (Exception e) {
			logger.error(e, e);
			return value;
		}
	}
}
