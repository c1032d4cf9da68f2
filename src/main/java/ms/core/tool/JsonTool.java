/*
 * Converts between JSON text, json-lib objects, Java beans and maps, and reads or edits single
 * keys of objects and rows of arrays. Most methods take or return JSON as a String, so each call
 * parses its input afresh and serialises its result, and no state is kept between calls apart from
 * the logger. Failures are mostly logged and turned into a fallback instead of thrown: null, -1,
 * false, the caller's default, or the input string unchanged. Array helpers go through getArray
 * and the private getArrayRowValue, and the join and add helpers share objInArray to keep
 * duplicates out.
 */
package ms.core.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JsonTool {

	private static Logger logger = LogManager.getLogger(JsonTool.class);

	/**
	 * Accepts anything json-lib can turn into an object (a JSON string, a bean or a map) and
	 * returns null instead of throwing for null or unconvertible input, so callers only need a
	 * null test.
	 */
	private static JSONObject getJsonObject(Object obj) {

		if (obj == null) {
			return null;
		}

		try {
			return JSONObject.fromObject(obj);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return null;
		}
	}

	/**
	 * Returns the number of top-level keys, so an empty object gives 0 while null or input that is
	 * not an object gives -1.
	 */
	public static int sizeOf(Object json) {

		if (json == null) {
			return -1;
		}

		try {
			JSONObject obj = JSONObject.fromObject(json);
			return obj.size();
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return -1;
		}
	}

	/**
	 * Walks the key iterator counting positions; a negative index or one at or past the key count
	 * never matches and yields null, as does unconvertible input.
	 */
	public static String indexOfNodeKey(Object json, int index) {

		JSONObject jo = getJsonObject(json);
		if (jo == null) {
			return null;
		}

		Iterator<?> it = jo.keys();
		int i = 0;

		while (it.hasNext()) {
			String key = it.next().toString();
			if (i == index) {
				return key;
			}
			i++;
		}

		return null;
	}

	/**
	 * False for null or unconvertible input as well as for an absent key.
	 */
	public static boolean keyInJson(Object json, String key) {
		JSONObject jo = getJsonObject(json);
		if (jo == null) {
			return false;
		}
		return jo.containsKey(key);
	}

	/**
	 * Serialises a bean's properties through json-lib; null input or a conversion failure gives
	 * null.
	 */
	public static String beanToJson(Object obj) {
		if (obj == null) {
			return null;
		}

		try {
			return JSONObject.fromObject(obj).toString();
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return null;
		}
	}

	/**
	 * Returns Object rather than T, so callers must cast; blank text, malformed JSON or a failed
	 * mapping all give null.
	 */
	public static <T> Object jsonToBean(String js, Class<T> cls) {
		if (StrTool.isBlankStr(js)) {
			return null;
		}

		try {
			JSONObject jsObj = JSONObject.fromObject(js);
			return JSONObject.toBean(jsObj, cls);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}
		return null;

	}

	/**
	 * clsMap is handed to json-lib's toBean, which looks up nested properties by name in it to
	 * choose the class each nested value is built as.
	 */
	@SuppressWarnings("rawtypes")
	public static <T> Object jsonToBean(String js, Class<T> cls, Map<String, Class> clsMap) {
		if (StrTool.isBlankStr(js)) {
			return null;
		}

		try {
			JSONObject jsObj = JSONObject.fromObject(js);
			return JSONObject.toBean(jsObj, cls, clsMap);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}
		return null;

	}

	/**
	 * Both beans are serialised, then every key of b is copied into a's JSON through addNode, so a
	 * key present in both ends up with b's value. The text of a is reparsed and reserialised once
	 * per key of b.
	 */
	public static String beanJoinBean(Object a, Object b) {
		try {
			String jsa, jsb;
			jsa = beanToJson(a);
			jsb = beanToJson(b);

			JSONObject jo = JSONObject.fromObject(b);
			Iterator<?> it = jo.keys();

			while (it.hasNext()) {
				String key = it.next().toString();
				jsa = addNode(jsa, key, JsonTool.getValue(jsb, key));
			}
			return jsa;
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return null;
		}
	}

	/**
	 * Same merge on two JSON strings: keys of jsb overwrite matching keys of jsa and new keys are
	 * added. For jsa {"a":1,"b":2} and jsb {"b":3,"c":4} the result holds a 1, b 3 and c 4. A
	 * malformed jsb gives null, while a malformed but non-blank jsa comes back unchanged because
	 * addNode returns it on each failed parse.
	 */
	public static String jsonJoinJson(String jsa, String jsb) {
		try {
			JSONObject jo = JSONObject.fromObject(jsb);
			Iterator<?> it = jo.keys();

			while (it.hasNext()) {
				String key = it.next().toString();
				jsa = addNode(jsa, key, JsonTool.getValue(jsb, key));
			}
			return jsa;
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return null;
		}
	}

	/**
	 * A null list gives null; an empty list gives an empty JSON array.
	 */
	public static String listBeanToJson(List<?> objs) {
		if (objs == null) {
			return null;
		}

		try {
			JSONArray jsArray = JSONArray.fromObject(objs);
			return jsArray.toString();
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return null;
		}

	}

	/**
	 * Uses json-lib's deprecated toCollection and an unchecked cast, so element types are not
	 * checked here; blank or malformed text gives null.
	 */
	public static <T> List<T> jsonToListBean(String js, Class<T> cls) {
		if (StrTool.isBlankStr(js)) {
			return null;
		}

		try {
			JSONArray jsArray = JSONArray.fromObject(js);
			@SuppressWarnings({ "deprecation", "unchecked" })
			List<T> list = (List<T>) JSONArray.toCollection(jsArray, cls);
			return list;
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}
		return null;
	}

	/**
	 * put replaces an existing key, so this both adds and overwrites. Blank js gives null, while
	 * non-blank text that fails to parse is returned unchanged, so a failed edit cannot be told
	 * from a no-op by the result alone.
	 */
	public static String addNode(String js, String key, Object value) {
		try {
			if (StrTool.isBlankStr(js)) {
				return null;
			}
			JSONObject jsObj = JSONObject.fromObject(js);
			jsObj.put(key, value);
			return jsObj.toString();
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return js;
		}
	}

	/**
	 * Unlike addNode there is no blank check: any failure, including null or malformed js, returns
	 * js unchanged; removing an absent key just reserialises the object.
	 */
	public static String delNode(String js, String key) {
		try {
			JSONObject jsObj = JSONObject.fromObject(js);
			jsObj.remove(key);
			return jsObj.toString();
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return js;
		}
	}

	/**
	 * Null for blank js, unconvertible text or an absent key; getJsonObject already catches
	 * conversion errors, so the try here only guards the lookup.
	 */
	public static Object getValue(String js, String key) {
		if (StrTool.isBlankStr(js)) {
			return null;
		}

		try {
			JSONObject obj = getJsonObject(js);
			if (obj == null) {
				return null;
			}
			return obj.get(key);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}

		return null;
	}

	/**
	 * For callers that already hold a parsed object, so repeated lookups avoid reparsing.
	 */
	public static Object getValue(JSONObject obj, String key) {
		try {
			if (obj == null) {
				return null;
			}
			return obj.get(key);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}

		return null;
	}

	/**
	 * Any non-null value is turned to text, so a nested object or array comes back as its JSON
	 * string.
	 */
	public static String getStrValue(String js, String key, String value) {
		Object o = getValue(js, key);
		if (o == null) {
			return value;
		}
		return o.toString();
	}

	/**
	 * The value is read as text and passed to StrTool.strToIntDef with the same default, so a JSON
	 * number 12 and a string "12" reach the conversion as the same text.
	 */
	public static int getIntValue(String js, String key, int value) {
		int ret = value;
		try {
			Object o = getValue(js, key);
			if (o == null) {
				return value;
			}
			ret = StrTool.strToIntDef(o.toString(), value);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}
		return ret;
	}

	public static long getLongValue(String js, String key, long value) {
		long ret = value;
		try {
			Object o = getValue(js, key);
			if (o == null) {
				return value;
			}
			ret = StrTool.strToLongDef(o.toString(), value);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}
		return ret;
	}

	public static float getFloatValue(String js, String key, float value) {
		float ret = value;
		try {
			Object o = getValue(js, key);
			if (o == null) {
				return value;
			}
			ret = StrTool.strToFloatDef(o.toString(), value);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}
		return ret;
	}

	/**
	 * The formatter is created per call because SimpleDateFormat is not thread-safe and this
	 * method is static. parse reads only the leading "yyyy-MM-dd" part, so text with a time
	 * appended still parses to the start of that day; text that fails keeps the default.
	 */
	public static Date getDateValue(String js, String key, Date value) {
		Date ret = value;
		Object o = getValue(js, key);
		if (o == null) {
			return ret;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			ret = format.parse(o.toString());
		} catch (ParseException e) {
			JsonTool.logger.error(e, e);
		}
		return ret;
	}

	/**
	 * Normalises the text to "yyyy-MM-dd HH:mm:ss" before parsing: a value with no colon is taken
	 * as a bare date and gets " 00:00:00", and a 16-character "yyyy-MM-dd HH:mm" value gets ":00".
	 * Any other shape is parsed as is, and a parse failure returns the default.
	 */
	public static Date getDatetimeValue(String js, String key, Date value) {
		Date ret = value;
		Object o = getValue(js, key);
		if (o == null) {
			return ret;
		}
		String time = o.toString();
		if (time.indexOf(":") < 0) {
			time = time + " 00:00:00";
		}
		// "yyyy-MM-dd HH:mm" has no seconds part
		if (time.length() == 16) {
			time = time + ":00";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			ret = format.parse(time);
		} catch (ParseException e) {
			JsonTool.logger.error(e, e);
		}
		return ret;
	}

	// ////////////////////////Array/////////////////////////////////
	private static JSONArray getArray(String js) {

		// Blank or unparseable text gives null, which the array helpers treat as no array.
		if (StrTool.isBlankStr(js)) {
			return null;
		}

		try {
			return JSONArray.fromObject(js);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return null;
		}
	}

	/**
	 * Works on the string form of obj, so both a JSON array string and a json-lib array object are
	 * accepted; -1 marks null or non-array input, 0 an empty array.
	 */
	public static int sizeOfArray(Object obj) {
		if (obj == null) {
			return -1;
		}

		JSONArray ary = getArray(obj.toString());
		if (ary == null) {
			return -1;
		}
		return ary.size();
	}

	public static int sizeOfArray(String jsAry) {
		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return -1;
		}

		return ary.size();
	}

	/**
	 * If either side is blank or not a JSON array, the other is returned as is. Elements of B
	 * already present in A are skipped, so the result holds no new duplicates, and A's order is
	 * kept.
	 */
	public static String arrayJoinArray(String jsAryA, String jsAryB) {
		if (StrTool.isBlankStr(jsAryA)) {
			return jsAryB;
		}

		if (StrTool.isBlankStr(jsAryB)) {
			return jsAryA;
		}

		JSONArray aryA = JsonTool.getArray(jsAryA);
		JSONArray aryB = JsonTool.getArray(jsAryB);
		if (aryA == null) {
			return jsAryB;
		}
		if (aryB == null) {
			return jsAryA;
		}

		// aryA is extended in place, and addObjToJsonArray checks each element against the growing
		// array, so duplicates within B are dropped too. For A [1,2] and B [2,3,3] the result is
		// [1,2,3].
		for (int i = 0; i < aryB.size(); i++) {
			JsonTool.addObjToJsonArray(aryA, aryB.get(i));
		}

		return aryA.toString();
	}

	/**
	 * Out-of-range rows give null without logging; a row that is not an object makes the cast
	 * throw, which is logged and also gives null.
	 */
	private static Object getArrayRowValue(JSONArray jsAry, int row, String key) {
		Object ret = null;
		if (jsAry == null || row >= jsAry.size() || row < 0) {
			return ret;
		}

		try {
			JSONObject obj = (JSONObject) jsAry.get(row);
			ret = obj.get(key);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}

		return ret;
	}

	/**
	 * Returns the row's text form: JSON for an object or array row, the plain value for a string
	 * or number row. A negative or out-of-range row, or an invalid array, gives null.
	 */
	public static String getArrayRow(String jsAry, int row) {

		JSONArray ary = getArray(jsAry);
		if (ary == null || ary.size() <= row || row < 0) {
			return null;
		}

		String ret = null;

		try {
			Object obj = ary.get(row);
			if (obj != null) {
				ret = obj.toString();
			}
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}

		return ret;
	}

	/**
	 * Parses jsAry on every call, so reading many cells of one array this way repeats the parse
	 * each time.
	 */
	public static Object getArrayRowValue(String jsAry, int row, String key) {

		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return null;
		}

		return getArrayRowValue(ary, row, key);
	}

	/**
	 * The default comes back when the array is invalid, the row is out of range or not an object,
	 * or the key is absent.
	 */
	public static String getArrayRowStrValue(String jsAry, int row, String key, String value) {
		String ret = value;

		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return ret;
		}

		Object o = getArrayRowValue(ary, row, key);
		if (o == null) {
			return ret;
		}

		return o.toString();
	}

	/**
	 * Goes through the public overload, so the same fallbacks apply, then converts with
	 * StrTool.strToIntDef using the default as its fallback.
	 */
	public static int getArrayRowIntValue(String jsAry, int row, String key, int value) {
		int ret = value;
		Object o = getArrayRowValue(jsAry, row, key);
		if (o == null) {
			return ret;
		}
		ret = StrTool.strToIntDef(o.toString(), value);

		return ret;
	}

	public static float getArrayRowFloatValue(String jsAry, int row, String key, float value) {
		float ret = value;
		Object o = getArrayRowValue(jsAry, row, key);
		if (o == null) {
			return ret;
		}
		ret = StrTool.strToFloatDef(o.toString(), value);
		return ret;
	}

	public static Date getArrayRowDateValue(String jsAry, int row, String key, Date value) {
		Date ret = value;
		Object o = getArrayRowValue(jsAry, row, key);
		if (o == null) {
			return ret;
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			ret = format.parse(o.toString());
		} catch (ParseException e) {
			JsonTool.logger.error(e, e);
		}

		return ret;
	}

	public static Date getArrayRowDatetimeValue(String jsAry, int row, String key, Date value) {
		Date ret = value;
		Object o = getArrayRowValue(jsAry, row, key);
		if (o == null) {
			return ret;
		}
		String time = o.toString();
		if (time.indexOf(":") < 0) {
			time = time + " 00:00:00";
		}
		// "yyyy-MM-dd HH:mm" has no seconds part
		if (time.length() == 16) {
			time = time + ":00";
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			ret = format.parse(time);
		} catch (ParseException e) {
			JsonTool.logger.error(e, e);
		}

		return ret;
	}

	/**
	 * Returns the first object row whose key equals value, as JSON text, or null. Rows that are
	 * not objects or lack the key are skipped. equals compares type as well, so a number boxed as
	 * a different type from the parsed one does not match.
	 */
	public static String valueOfArrayRow(String jsAry, String key, Object value) {

		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return null;
		}

		for (int i = 0; i < ary.size(); i++) {
			JSONObject obj = ary.optJSONObject(i);
			if (obj == null) {
				continue;
			}

			Object tmp = obj.get(key);
			if (tmp == null) {
				continue;
			}

			if (tmp.equals(value)) {
				return obj.toString();
			}
		}

		return null;
	}

	/**
	 * Matching is json-lib's contains on the whole element, not on any single key.
	 */
	private static boolean objInArray(JSONArray jsAry, Object obj) {
		if (jsAry == null || obj == null) {
			return false;
		}

		return jsAry.contains(obj);
	}

	/**
	 * An invalid row gives a null object and so false, as does an invalid array.
	 */
	public static boolean rowInArray(String jsAry, String row) {

		JSONArray ary = getArray(jsAry);
		JSONObject obj = JsonTool.getJsonObject(row);

		return objInArray(ary, obj);
	}

	/**
	 * Returns true only when obj was actually appended; null inputs and elements already present
	 * leave the array as is.
	 */
	private static boolean addObjToJsonArray(JSONArray jsAry, Object obj) {

		boolean ret = false;

		try {
			if (jsAry == null || obj == null) {
				return false;
			}

			if (!objInArray(jsAry, obj)) {
				jsAry.add(obj);
				ret = true;
			}
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}

		return ret;
	}

	/**
	 * An invalid array comes back unchanged; an invalid row is skipped but the array is still
	 * reserialised.
	 */
	public static String addRowToArray(String jsAry, String row) {

		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return jsAry;
		}

		JSONObject obj = JsonTool.getJsonObject(row);

		JsonTool.addObjToJsonArray(ary, obj);

		return ary.toString();
	}

	/**
	 * Removes the element equal to the parsed row; any failure returns jsAry unchanged.
	 */
	public static String delRowFromArray(String jsAry, String row) {
		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return jsAry;
		}

		try {
			JSONObject obj = JsonTool.getJsonObject(row);
			ary.discard(obj);
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return jsAry;
		}

		return ary.toString();

	}

	/**
	 * Removes every object row where key holds a value, whatever it is. With rows
	 * {"k":1},{"x":1},{"k":2}: row 0 is discarded and i stays 0, now {"x":1}, which is kept; i
	 * becomes 1, now {"k":2}, which is discarded, leaving only {"x":1}.
	 */
	public static String delRowByKey(String jsAry, String key) {

		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return jsAry;
		}

		// the index only advances when the current row is kept
		for (int i = 0; i < ary.size();) {
			Object v = getArrayRowValue(ary, i, key);
			if (v != null) {
				ary.discard(i);
				continue;
			} else {
				i++;
			}
		}

		return ary.toString();
	}

	/**
	 * Only the first matching row is removed because of the break; later rows with the same value
	 * stay.
	 */
	public static String delRowFromArray(String jsAry, String key, Object value) {

		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return jsAry;
		}

		for (int i = 0; i < ary.size(); i++) {
			Object v = getArrayRowValue(ary, i, key);
			if (v != null && v.equals(value)) {
				ary.discard(i);
				break;
			}
		}

		return ary.toString();
	}

	/**
	 * Every row that has the key is replaced by newRow, not just the first.
	 */
	public static String replaceRowByKey(String jsAry, String key, String newRow) {

		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return jsAry;
		}

		for (int i = 0; i < ary.size(); i++) {
			Object v = getArrayRowValue(ary, i, key);
			if (v != null) {
				ary.set(i, newRow);
			}
		}

		return ary.toString();
	}

	/**
	 * Unlike delRowFromArray with a value, this replaces every matching row rather than stopping
	 * at the first.
	 */
	public static String replaceRowByKey(String jsAry, String key, Object value, String newRow) {

		JSONArray ary = getArray(jsAry);
		if (ary == null) {
			return jsAry;
		}

		for (int i = 0; i < ary.size(); i++) {
			Object v = getArrayRowValue(ary, i, key);
			if (v != null && v.equals(value)) {
				ary.set(i, newRow);
			}
		}

		return ary.toString();
	}

	// ////////////////////////json to
	// map/////////////////////////////////
	public static HashMap<String, Object> jsonToMap(String json) {
		// Copies only top-level keys; nested objects and arrays stay as json-lib values. Malformed
		// text gives null.
		try {

			JSONObject jo = JSONObject.fromObject(json);

			HashMap<String, Object> hmp = new HashMap<String, Object>();
			Iterator<?> it = jo.keys();

			while (it.hasNext()) {
				String key = it.next().toString();
				hmp.put(key, jo.get(key));
			}

			return hmp;

		} catch (Exception e) {
			JsonTool.logger.error(e, e);
			return null;
		}
	}

	/**
	 * Starts from "{}" so an empty map yields "{}", and any failure, including a null map, also
	 * yields "{}" rather than null.
	 */
	public static String mapToJson(Map<String, Object> map) {

		String ret = "{}";

		try {

			JSONObject jo = JSONObject.fromObject("{}");

			for (Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, Object> m = iterator.next();
				jo.put(m.getKey(), m.getValue());
			}

			ret = jo.toString();
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}

		return ret;
	}

	/**
	 * BeanMap exposes each readable property, including "class" from getClass, which is skipped.
	 * With removeEmpty only null values are dropped; empty strings and zeros stay. Failures give
	 * null.
	 */
	public static Map<String, Object> beanToMap(Object bean, boolean removeEmpty) {

		try {
			BeanMap map = new BeanMap(bean);
			if (map == null) {
				return null;
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			Iterator<Map.Entry<String, Object>> iterator = ((Map) map).entrySet().iterator();
			Map<String, Object> hmp = new HashMap<String, Object>();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				if ("class".equals(entry.getKey())) {
					continue;
				}

				if (removeEmpty && entry.getValue() == null) {
					continue;
				}

				hmp.put(entry.getKey(), entry.getValue());
			}

			return hmp;
		} catch (Exception e) {
			JsonTool.logger.error(e, e);
		}

		return null;
	}

}
