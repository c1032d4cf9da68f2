/*
 * Holds string helpers that tolerate null and blank input and are used by the other tool classes.
 * They test for blanks, supply defaults, concatenate, change ASCII case at a position, take
 * substrings, split and join, parse numbers with defaults and format hex. Most return the input, a
 * default or null instead of throwing, and parse failures are logged.
 */
package ms.core.tool;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StrTool {

	private static Logger logger = LogManager.getLogger(StrTool.class);

	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * Whitespace-only strings count as blank; the result is a boxed Boolean.
	 */
	public static Boolean isBlankStr(String str) {
		return str == null || str.length() == 0 || str.trim().length() == 0;
	}

	public static String getDefaultValue(String str, String defValue) {
		return isBlankStr(str) ? defValue : str;
	}

	/**
	 * Null or blank arguments add nothing; for example concat("a", null, " ", "b") gives "ab".
	 */
	public static String concat(String... args) {
		StringBuilder buf = new StringBuilder("");
		for (int i = 0; i < args.length; i++) {
			buf.append(getDefaultValue(args[i], ""));
		}
		return buf.toString();
	}

	public static String upperCaseTitle(String title) {
		if (isBlankStr(title))
			return title;
		char[] buf = title.toCharArray();
		// Only ASCII a–z (97–122) is changed, by subtracting 32, so "abc" becomes "Abc" and
		// non-ASCII letters are left as they are.
		if (buf[0] >= 97 && buf[0] <= 122) {
			buf[0] = (char) (buf[0] - 32);
			return String.valueOf(buf);
		}
		return title;
	}

	public static String upperCasePositionTitle(String title, int position) {
		// A position outside the string returns the title unchanged.
		if (isBlankStr(title) || position > title.length() - 1 || position < 0)
			return title;
		char[] buf = title.toCharArray();
		if (buf[position] >= 97 && buf[position] <= 122) {
			buf[position] = (char) (buf[position] - 32);
			return String.valueOf(buf);
		}
		return title;
	}

	public static String lowerCasePositionTitle(String title, int position) {
		if (isBlankStr(title) || position > title.length() - 1 || position < 0)
			return title;
		char[] buf = title.toCharArray();
		if (buf[position] >= 65 && buf[position] <= 90) {
			buf[position] = (char) (buf[position] + 32);
			return String.valueOf(buf);
		}
		return title;
	}

	public static String lowerCaseTitle(String title) {
		if (isBlankStr(title))
			return title;
		char[] buf = title.toCharArray();
		if (buf[0] >= 65 && buf[0] <= 90) {
			buf[0] = (char) (buf[0] + 32);
			return String.valueOf(buf);
		}
		return title;
	}

	/**
	 * Takes len characters starting at start. A range past the end is logged and gives null, and a
	 * blank input is returned as it is.
	 */
	public static String leftSubString(String str, int start, int len) {
		if (isBlankStr(str))
			return str;
		try {
			char[] buf = str.toCharArray();
			return String.valueOf(buf, start, len);
		} catch (Exception e) {
			logger.error(e, e);
			return null;
		}
	}

	/**
	 * Returns the last len characters; a null str or a len larger than the length is logged and
	 * gives null.
	 */
	public static String rightSubString(String str, int len) {
		try {
			char[] buf = str.toCharArray();
			return String.valueOf(buf, str.length() - len, len);
		} catch (Exception e) {
			logger.error(e, e);
			return null;
		}
	}

	public static String deleteCharAt(String str, int pos) {
		// str must be non-null; a position outside 0..length-1 returns str unchanged.
		if (pos > str.length() - 1 || pos < 0)
			return str;
		StringBuffer sb = new StringBuffer();
		sb.append(str);
		sb.deleteCharAt(pos);
		return sb.toString();
	}

	public static List<String> spilitString(String content, String spilit) {
		if (isBlankStr(spilit) || isBlankStr(content)) {
			return null;
		} else {
			// spilit is a regular expression, so "." or "|" need escaping. Trailing empty pieces
			// are dropped, so "a,b,," gives [a, b], and the list has a fixed size.
			return Arrays.asList(content.split(spilit));
		}
	}

	public static String strListToStr(List<String> list, String seperator) {
		if (list == null)
			return null;
		return StringUtils.join(list.toArray(), seperator);
	}

	public static int strToIntDef(String v, int defaultValue) {
		try {
			if (isBlankStr(v))
				return defaultValue;
			// The value is trimmed before parsing, unlike hexToIntDef below, where " ff" falls
			// back to the default while "ff" gives 255.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			logger.error(e, e);
			return defaultValue;
		}
	}

	public static int hexToIntDef(String hex, int defaultValue) {
		try {
			if (isBlankStr(hex))
				return defaultValue;
			return Integer.valueOf(hex, 16).intValue();
		} catch (NumberFormatException e) {
			logger.error(e, e);
			return defaultValue;
		}
	}

	public static String intToHex(int v, int digit) {
		// Pads with leading zeros to at least digit characters and never truncates. intToHex(10,
		// 4) gives "000A", and negatives give eight digits.
		String ret = Integer.toHexString(v).toUpperCase();
		while (ret.length() < digit) {
			ret = "0" + ret;
		}
		return ret;
	}

	public static long strToLongDef(String v, long defaultValue) {
		try {
			if (isBlankStr(v))
				return defaultValue;
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			logger.error(e, e);
			return defaultValue;
		}
	}

	public static float strToFloatDef(String v, float defaultValue) {
		try {
			if (isBlankStr(v))
				return defaultValue;
			return Float.parseFloat(v.trim());
		} catch (NumberFormatException e) {
			logger.error(e, e);
			return defaultValue;
		}
	}

	/**
	 * Formats the first len bytes as comma-separated "0x" plus two lowercase hex digits; {1, -1}
	 * gives "0x01,0xff". A len past the array's end throws.
	 */
	public static String bytesToHex(byte[] data, int len) {
		String ret = "";
		for (int i = 0; i < len; i++) {
			String hex = Integer.toHexString(data[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hex = "0x" + hex;

			if (i == 0) {
				ret += hex;
			} else {
				ret += "," + hex;
			}
		}
		return ret;
	}

	public static String objectToString(Object o) {
		if (o == null)
			return "";
		// Dates are formatted through DateTimeTool and Integers with %d; null gives "" and any
		// other object uses toString.
		if (o instanceof Date) {
			return DateTimeTool.dateToDateTimeString((Date) o);
		}

		if (o instanceof Integer) {
			return String.format("%d", o);
		}

		return o.toString();
	}

}
