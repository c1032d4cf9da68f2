/*
 * Serves GET and POST through one handler that takes the function name from "fn" and the argument
 * string from "p", calls ReflectTool.call in mode 1 with the session id, and writes the returned
 * JSON, as JSONP when a valid callback is given. A blank session id is not rejected here, and "p"
 * goes on without httpDecode.
 */
package ms.core.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.tool.CookieTool;
import ms.core.tool.JsonTool;
import ms.core.tool.ReflectTool;
import ms.core.tool.ResponseTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;

public class LogicServlet extends HttpServlet {
	private static final long serialVersionUID = 2000L;

	@Override
	public void destroy() {
		super.destroy();
	}

	private void doResponse(int opt, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The encoding must be set before the first getParameter call, or the POST body is already
		// decoded with the container default.
		if(opt == 1) request.setCharacterEncoding("UTF-8");
		String sid = CookieTool.getSessionId(request);
		String f = request.getParameter("fn");
		if(StrTool.isBlankStr(f)) {
			ResponseTool.doResponseText(response, request, 404, XmlCodeParser.formatResultTips(false, "S003"));
			return;
		}
		String p = request.getParameter("p");
		if(opt == 0 && !StrTool.isBlankStr(p)) p = new String(p.getBytes("ISO-8859-1"), "UTF-8");
		String c = request.getParameter("callback");
		String content = ReflectTool.call(1, request, response, f, p, sid);
		// When the call returns blank text, this method writes no status or body.
		if(!StrTool.isBlankStr(content)) {
			int _code_ = JsonTool.getIntValue(content, "_code_", 200);
			content = JsonTool.delNode(content, "_code_");
			if(!StrTool.isBlankStr(c) && c.matches("[\\w$.]+")) content = String.format("%s(%s)", c, content);
			ResponseTool.doResponseText(response, request, _code_, content);
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doResponse(0, request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doResponse(1, request, response);
	}

	public void init() throws ServletException {}

}
