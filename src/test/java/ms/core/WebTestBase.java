package ms.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;

import ms.core.tool.JsonTool;

/**
 * Starts the webapp of src/main/webapp once for all tests, against the database that db/setup.sh
 * loaded, and calls it over HTTP as a browser would.
 */
public abstract class WebTestBase {
	protected static Server server;
	protected static String base;

	@BeforeClass
	public static synchronized void startServer() throws Exception {
		if (server != null) return;
		server = startWebapp();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** A Jetty on a free port serving src/main/webapp as its WEB-INF/web.xml describes. */
	public static Server startWebapp() throws Exception {
		Server s = new Server(0);
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/");
		ctx.setResourceBase("src/main/webapp");
		ctx.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		ctx.setParentLoaderPriority(true);
		s.setHandler(ctx);
		s.start();
		return s;
	}

	/** One answer: the HTTP status and the body. */
	public static class Answer {
		public final int status;
		public final String body;
		public final String contentType;

		Answer(int status, String body, String contentType) {
			this.status = status;
			this.body = body;
			this.contentType = contentType;
		}

		public String code() { return JsonTool.getStrValue(body, "code", null); }
		public String result() { return JsonTool.getStrValue(body, "result", null); }
		public String data() { return JsonTool.getStrValue(body, "data", null); }
		public String data(String key) { return JsonTool.getStrValue(data(), key, null); }
		@Override public String toString() { return status + " " + body; }
	}

	/** A browser: its own cookies, so its own session. */
	public static class Browser {
		public final BasicCookieStore cookies = new BasicCookieStore();
		public final CloseableHttpClient http = HttpClients.custom().setDefaultCookieStore(cookies).build();

		public Answer send(HttpUriRequest req) throws Exception {
			try (CloseableHttpResponse r = http.execute(req)) {
				String body = r.getEntity() == null ? "" : EntityUtils.toString(r.getEntity(), "UTF-8");
				String type = r.getEntity() == null || r.getEntity().getContentType() == null ? null : r.getEntity().getContentType().getValue();
				return new Answer(r.getStatusLine().getStatusCode(), body, type);
			}
		}

		/** Posts fn and p (and callback when given) as a form to /core or /logic. */
		public Answer post(String servlet, String fn, String p, String... callback) throws Exception {
			HttpPost post = new HttpPost(base + servlet);
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			if (fn != null) form.add(new BasicNameValuePair("fn", fn));
			if (p != null) form.add(new BasicNameValuePair("p", p));
			if (callback.length > 0) form.add(new BasicNameValuePair("callback", callback[0]));
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			return send(post);
		}

		public Answer core(String fn, String p) throws Exception {
			return post("/core", fn, p);
		}

		/** The container session id that the servlets use as sid. */
		public String sid() {
			for (org.apache.http.cookie.Cookie c : cookies.getCookies()) {
				if (c.getName().equals("JSESSIONID")) return c.getValue().replaceAll("\\..*$", "");
			}
			return null;
		}

		public Answer login(String uname, String pass) throws Exception {
			return core("userLogin", String.format("{\"uname\":\"%s\",\"pass\":\"%s\"}", uname, pass));
		}
	}

	public static Browser admin() throws Exception {
		Browser b = new Browser();
		Answer a = b.login("admin", "admin123");
		if (!"S000".equals(a.code())) throw new IllegalStateException("admin login: " + a);
		return b;
	}

	/** Creates a user with the email uname@mail.example through newUser and answers its record id. */
	public static int newUser(Browser admin, String uname, String pass) throws Exception {
		String p = String.format("{\"uname\":\"%s\",\"password\":\"%s\",\"nick\":\"%s\",\"email\":\"%s\",\"utype\":1}",
				uname, pass, uname, uname + "@mail.example");
		Answer a = admin.core("newUser", p);
		if (!"S000".equals(a.code())) throw new IllegalStateException("newUser: " + a);
		Answer q = admin.core("queryUser", String.format("{\"uname\":\"%s\"}", uname));
		return JsonTool.getArrayRowIntValue(q.data(), 0, "id", -1);
	}

	/** A name no other test run has used. */
	public static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}
}
