/*
 * Rebuilds a query-style string from the request parameters, emitting key=value& for each value so
 * repeated keys repeat, then dropping the last "&"; nothing is URL-encoded.
 */
package ms.core.tool;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RequestTool {

	public static String getRequestQueryString(HttpServletRequest request) {
		String ret = "";
		Map<String, String[]> qryParams = request.getParameterMap();
		for (String key : qryParams.keySet()) {
			String[] values = qryParams.get(key);
			for (int i = 0; i < values.length; i++) {
				String value = values[i];
				ret += key + "=" + value + "&";
			}
		}

		if (ret.length() > 0) {
			ret = StrTool.deleteCharAt(ret, ret.length() - 1);
		}

		return ret;
	}
}
