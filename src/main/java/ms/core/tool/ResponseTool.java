package ms.core.tool;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResponseTool {

	/**
	 * Answers text as a JSON body in UTF-8 with the given HTTP status.
	 */
	public static void doResponseText(HttpServletResponse response, HttpServletRequest request, int code, String text) throws IOException {
		response.setStatus(code);
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.write(text == null ? "" : text);
		out.flush();
	}
}
