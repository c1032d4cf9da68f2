/*
 * Covers server-side sessions, the check code and login. Session state is read directly through
 * SessionTool by the browser's sid, while the API is driven over HTTP. The tests cover session
 * registration, the code image and one-shot code checks, and the needCode parameter. They also
 * cover what a login writes: the session user, the pallassaid cookie, visit data and the login
 * record. Further tests cover logout, refusals, a failing login delegate, and the 403 answer
 * without a valid said cookie. Shared settings such as needCode and Consts.LOGIN_DELEGATE are
 * restored in finally.
 */
package ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;

import ms.core.consts.Consts;
import ms.core.tool.JsonTool;
import ms.core.tool.SessionTool;

/** Sessions, check code and login. */
public class SessionLoginTest extends WebTestBase {

	@Test
	public void sessionsAreRegisteredAndAnUnknownOneIsInvalidated() throws Exception {
		Browser b = new Browser();
		b.core("sysTime", null);
		String sid = b.sid();
		// Any request registers the browser's session with the server under its sid.
		assertNotNull(SessionTool.getSession(sid));
		// as after a server restart: the container still knows the session, the server does not
		SessionTool.delSession(sid);
		// A session the server no longer knows is invalidated: the first login answers S00E. The
		// retry then succeeds on a new session id.
		assertEquals("S00E", b.login("admin", "admin123").code());
		assertEquals("S000", b.login("admin", "admin123").code());
		assertTrue(!sid.equals(b.sid()));
	}

	@Test
	public void checkCodeImageAndValidCode() throws Exception {
		Browser b = new Browser();
		// getCode answers a JPEG and stores a 4-character code in the session.
		Answer img = b.send(new HttpGet(base + "/core?fn=getCode"));
		assertEquals(200, img.status);
		assertEquals("image/jpeg", img.contentType);
		String code = SessionTool.getCheckCode(b.sid());
		assertEquals(4, code.length());
		// A wrong code gets S004, and a missing code gets S005.
		assertEquals("S004", b.core("validCode", "{\"code\":\"####\"}").code());
		assertEquals("S005", b.core("validCode", "{}").code());
		// a code is checked once: after a wrong guess it is gone, and a solved one is not taken again
		assertEquals("S004", b.core("validCode", "{\"code\":\"" + code + "\"}").code());
		b.send(new HttpGet(base + "/core?fn=getCode"));
		code = SessionTool.getCheckCode(b.sid());
		// The check ignores case, so the lowercase form of a fresh code passes.
		assertEquals("S000", b.core("validCode", "{\"code\":\"" + code.toLowerCase() + "\"}").code());
		assertEquals("S004", b.core("validCode", "{\"code\":\"" + code + "\"}").code());
	}

	@Test
	public void loginAsksForTheCodeWhenNeedCodeIsTrue() throws Exception {
		Browser admin = admin();
		// The id of the needCode parameter is looked up through queryParam so that it can be set
		// and later restored.
		int id = JsonTool.getArrayRowIntValue(admin.core("queryParam", "{\"pcode\":\"needCode\"}").data(), 0, "id", -1);
		assertEquals("S000", admin.core("modParam", "{\"id\":" + id + ",\"pvalue\":\"true\"}").code());
		try {
			Browser b = new Browser();
			b.send(new HttpGet(base + "/core?fn=getCode"));
			// While needCode is true, a login without the code is refused with S004.
			assertEquals("S004", b.login("admin", "admin123").code());
			String code = SessionTool.getCheckCode(b.sid());
			String p = "{\"uname\":\"admin\",\"pass\":\"admin123\",\"code\":\"" + code + "\"}";
			// The login parameters are uname, pass and code.
			assertEquals("S000", b.core("userLogin", p).code());
		} finally {
			admin.core("modParam", "{\"id\":" + id + ",\"pvalue\":\"false\"}");
		}
	}

	@Test
	public void loginFillsSessionCookiesVisitAndLoginLog() throws Exception {
		Browser admin = admin();
		String uname = unique("lg");
		int id = newUser(admin, uname, "pass1234");
		Browser b = new Browser();
		Answer a = b.login(uname, "pass1234");
		assertEquals("S000", a.code());
		// After login, the session holds the user name.
		assertEquals(SessionTool.getSession(b.sid()).getUname(), uname);
		boolean said = false;
		// The login sets the pallassaid cookie that login-only APIs require.
		for (org.apache.http.cookie.Cookie c : b.cookies.getCookies()) said |= c.getName().equals("pallassaid");
		assertTrue(said);
		Answer user = admin.core("getUser", "{\"id\":" + id + "}");
		// The login stores the visit address and time on the user row.
		assertEquals("127.0.0.1", user.data("visitIp"));
		assertNotNull(user.data("visitTime"));
		// userId differs from the row id used by getUser, and login records are filtered by userId
		// as uid.
		int uid = JsonTool.getIntValue(user.data(), "userId", -1);
		Answer log = admin.core("querySysLogin", "{\"uid\":" + uid + "}");
		assertEquals(1, JsonTool.getIntValue(log.body, "rows", -1));
		// The one login record shows the loopback area name for 127.0.0.1.
		assertEquals("本机地址", JsonTool.getArrayRowStrValue(log.data(), 0, "loginArea", null));
		// called again with valid cookies: the logged-in user, without a password
		Answer again = b.core("userLogin", null);
		assertEquals("S000", again.code());
		assertEquals(uname, again.data("uname"));
		assertEquals(uname, b.core("loginStatus", null).data("uname"));
		String saidValue = null;
		for (org.apache.http.cookie.Cookie c : b.cookies.getCookies()) if (c.getName().equals("pallassaid")) saidValue = c.getValue();
		// loginState gives 1 for this sid, uid, uname and said while logged in, and 2 after
		// userLogout.
		assertEquals(1, SessionTool.loginState(b.sid(), uid, uname, saidValue));
		assertEquals("S000", b.core("userLogout", null).code());
		assertEquals(2, SessionTool.loginState(b.sid(), uid, uname, saidValue));
		// After logout, loginStatus answers S302, and getSelf answers status 403 with S302.
		assertEquals("S302", b.core("loginStatus", null).code());
		Answer self = b.core("getSelf", null);
		assertEquals(403, self.status);
		assertEquals("S302", self.code());
	}

	@Test
	public void loginRefusals() throws Exception {
		Browser admin = admin();
		String uname = unique("lr");
		int id = newUser(admin, uname, "pass1234");
		Browser b = new Browser();
		// An empty password gets S005, a wrong one S303, and an unknown user S305.
		assertEquals("S005", b.login(uname, "").code());
		assertEquals("S303", b.login(uname, "wrong").code());
		assertEquals("S305", b.login(unique("none"), "pass1234").code());
		admin.core("setUserState", "{\"id\":" + id + ",\"state\":0}");
		assertEquals("S309", b.login(uname, "pass1234").code());
		admin.core("setUserState", "{\"id\":" + id + ",\"state\":2}");
		assertEquals("S30A", b.login(uname, "pass1234").code());
		// No refused login leaves a user id in the session.
		assertTrue(SessionTool.getUid(b.sid()) < 1);
		// a login delegate that fails refuses the login
		String delegate = Consts.LOGIN_DELEGATE;
		// The delegate is given as class name, a colon, the method, and then the argument names.
		// Because it throws, the login is refused with S002.
		Consts.LOGIN_DELEGATE = Delegate.class.getName() + ":check,uname,sid";
		try {
			assertEquals("S002", new Browser().login("admin", "admin123").code());
		} finally {
			Consts.LOGIN_DELEGATE = delegate;
		}
	}

	/**
	 * Its check method always throws, to stand for a delegate that fails.
	 */
	public static class Delegate {
		public String check(String uname, String sid) {
			throw new IllegalStateException("delegate down");
		}
	}

	@Test
	public void loginRequiredApiAnswers403WithoutAValidSaid() throws Exception {
		Browser b = new Browser();
		// Without a said cookie, a login-only API answers 403 with S302.
		Answer a = b.core("getSelf", null);
		assertEquals(403, a.status);
		assertEquals("S302", a.code());
		Browser forged = admin();
		// The admin browser is logged in, but a said cookie with an arbitrary value is still
		// refused. Domain and path are set so the client sends this cookie to the server.
		BasicClientCookie said = new BasicClientCookie("pallassaid", "0000");
		said.setDomain("127.0.0.1");
		said.setPath("/");
		forged.cookies.addCookie(said);
		Answer f = forged.core("getSelf", null);
		assertEquals(403, f.status);
		assertEquals("S302", f.code());
	}
}
