/*
 * Validates strings against regular expressions read once, at class load, from the
 * /config/validate.json classpath resource into jsValidate, a JSON object keyed by field name
 * whose entries carry "reg" and "desc". One checkValue tests a single key and value; the other
 * tests every configured key found in a JSON object and stops at the first failure. The remaining
 * static helpers extract regex matches, split text and rate password strength, and none of them
 * use the loaded configuration.
 */
package ms.core.tool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.core.support.ValidResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegularTool {

	private static Logger logger = LogManager.getLogger(RegularTool.class);
	private static String jsValidate;
	static {
		// If the resource is missing or unreadable, the error is logged and jsValidate keeps
		// whatever lines were read, possibly none.
		RegularTool obj = new RegularTool();
		jsValidate = obj.loadValidJson("/config/validate.json");
		obj = null;
	}
	
	/**
	 * Lines are joined with no separator, so line breaks in the file are dropped.
	 */
	private String loadValidJson(String fileName) {
		String ret = "";
		try {
			InputStream is = getClass().getResourceAsStream(fileName);
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String tmp = null;
			while ((tmp = br.readLine()) != null) {
				ret += tmp;
			}
			br.close();
			isr.close();
			is.close();			
		}
		catch(Exception e) {
			logger.error(e, e);
		}
		return ret;
	}
	
	/**
	 * The whole string must match, not just a part of it, and the pattern is compiled again on
	 * every call.
	 */
	private static boolean match(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	
	private ValidResult validateValue(String key, String value) {
		ValidResult ret = new ValidResult();
		ret.setResult(false);
		
		// An unconfigured key fails before the value is looked at, so even a blank value gets the
		// "not configured" message.
		Object node = JsonTool.getValue(jsValidate, key);
		if (node == null) {
			ret.setMsg("未配置" + key + "验证表达式！");
			return ret;
		}
		
		if (StrTool.isBlankStr(value)) {
			ret.setMsg("请输入" + JsonTool.getStrValue(node.toString(), "desc", null));
			return ret;
		}
					
		String regEx = JsonTool.getStrValue(node.toString(), "reg", value);
		ret.setResult(match(regEx, value));
		if (ret.getResult()) {
			ret.setMsg("验证通过");
		}
		else {
			ret.setMsg(JsonTool.getStrValue(node.toString(), "desc", null) + "格式错误");
		}
		
		return ret;
	}

	private ValidResult validateValue(String json) {
		ValidResult ret = new ValidResult();
		ret.setResult(false);
		
		// The loop runs over the configured keys, not over the input's keys. Input fields that
		// have no configuration are never checked, and a configured key absent from json is
		// skipped, so "{}" passes.
		int size = JsonTool.sizeOf(jsValidate);
		for (int i = 0; i < size; i++) {
			String key = JsonTool.indexOfNodeKey(jsValidate, i);
			String value = JsonTool.getStrValue(json, key, null);
			if (value == null) {
				continue;
			}
			
			Object node = JsonTool.getValue(jsValidate, key);
			String regEx = JsonTool.getStrValue(node.toString(), "reg", value);
			ret.setResult(match(regEx, value));
			if (!ret.getResult()) {
				ret.setMsg(JsonTool.getStrValue(node.toString(), "desc", null) + "格式错误");
				return ret;
			}
		}
		
		ret.setResult(true);
		ret.setMsg("验证通过！");
		return ret;
	}
	
	/**
	 * Builds a throwaway instance per call; the configuration itself is the static jsValidate
	 * shared by all callers.
	 */
	public static ValidResult checkValue(String key, String value) {
		RegularTool obj = new RegularTool();
		ValidResult ret = obj.validateValue(key, value);
		obj = null;
		return ret;
	}
	
	public static ValidResult checkValue(String json) {
		RegularTool obj = new RegularTool();
		ValidResult ret = obj.validateValue(json);
		obj = null;
		return ret;		
	}

	/**
	 * Returns "" for blank content or regex. With loop set, it gathers every match's trimmed
	 * group, each followed by "\n"; otherwise it returns only the first. For example "a1 b2" with
	 * "([a-z])(\\d)", group 2 and loop gives "1\n2\n". A bad pattern or group index is logged, and
	 * whatever was gathered is returned.
	 */
	public static String getMatchGroupText(String content, String regEx,
			int groupId, boolean loop) {
		if (!StrTool.isBlankStr(regEx) && !StrTool.isBlankStr(content)) {
			String ret = "";
			try {
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(content);
				if (loop) {
					while (m.find()) {
						ret += m.group(groupId).trim() + "\n";
					}
				} else {
					if (m.find()) {
						ret = m.group(groupId).trim();
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
			return ret;
		} else {
			return "";
		}
	}

	/**
	 * Same as getMatchGroupText but returns the whole trimmed match; for example "a1 b2" with
	 * "\\d" and loop gives "1\n2\n".
	 */
	public static String getMatchText(String content, String regEx,
			boolean loop) {
		if (!StrTool.isBlankStr(regEx) && !StrTool.isBlankStr(content)) {
			String ret = "";
			try {
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(content);
				if (loop) {
					while (m.find()) {
						ret += m.group().trim() + "\n";
					}
				} else {
					if (m.find()) {
						ret = m.group().trim();
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
			return ret;
		} else {
			return "";
		}
	}

	/**
	 * regEx is a regular expression and content must be non-null. null is returned only when every
	 * piece is empty, as for ",," split on ",", since split drops trailing empty strings.
	 */
	public static List<String> spilitText(String content, String regEx) {
		String[] arys = content.split(regEx);
		if (arys == null || arys.length == 0) {
			return null;
		} else {
			return Arrays.asList(arys);
		}
	}
	
	/**
	 * Returns 0 for null or under 6 characters. It returns 1 for only digits, only letters or only
	 * the symbols !@#$%^&*, and 2 for a mix drawn from just those three sets. It returns 3 when
	 * some other character is present and there is any punctuation, as in "abc123-". It returns 4
	 * otherwise, as in "abc 123".
	 */
	public static int keySecurityRank(String str) {
		if (str == null || str.length() < 6) {
			return 0;
		}
		String simple = "^(?:\\d+|[a-zA-Z]+|[!@#$%^&*]+)$";
		String middle = "^(?![a-zA-Z]+$)(?!\\d+$)(?![!@#$%^&*]+$)[a-zA-Z\\d!@#$%^&*]+$";
		String high = "[\\p{Punct}]+";	
		
		Pattern p = Pattern.compile(simple);
		Matcher m = p.matcher(str);
		if (m.find()) {
			return 1;
		}
		
		p = Pattern.compile(middle);
		m = p.matcher(str);
		if (m.find()) {
			return 2;
		}		
		
		p = Pattern.compile(high);
		m = p.matcher(str);
		if (m.find()) {
			return 3;
		}
		return 4;
	}

	public static void main(String[] args) {
	}
}
