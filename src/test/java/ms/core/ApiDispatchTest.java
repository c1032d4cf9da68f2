/*
 * Checks how the /core and /logic servlets list their APIs and dispatch the fn parameter. The
 * tests cover the status and result code for an unknown or missing fn, JSONP wrapping by a
 * callback name, the extra URL decoding of p on /core, and the seeded admin login. Each test uses
 * fresh Browser instances, so no cookies carry over between tests.
 */
package ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;

/** API listing and dispatch on CoreServlet and LogicServlet. */
public class ApiDispatchTest extends WebTestBase {

	@Test
	public void apiListsTheConfiguredApisOfEachServlet() throws Exception {
		Browser b = new Browser();
		// The api fn answers with the servlet's API list, and on /core each entry carries an
		// apiName attribute.
		Answer sys = b.post("/core", "api", null);
		assertEquals(200, sys.status);
		assertTrue(sys.body, sys.body.contains("apiName=\"userLogin\""));
		assertTrue(sys.body, sys.body.contains("apiName=\"querySysVisit\""));
		Answer app = b.post("/logic", "api", null);
		assertEquals(200, app.status);
		// /logic answers with the same wrapping but no apiName, so it lists no API.
		assertTrue(app.body, app.body.startsWith("<xmp><functions>") && !app.body.contains("apiName"));
	}

	@Test
	public void unknownOrMissingFnAnswers404() throws Exception {
		Browser b = new Browser();
		Answer a = b.core("noSuchApi", "{}");
		assertEquals(404, a.status);
		assertEquals("S003", a.code());
		// An unknown fn gets 404 on both servlets, and on /core it also gets result code S003.
		assertEquals(404, b.post("/logic", "noSuchApi", null).status);
		// With no fn and no p, /core answers S005, a missing parameter, while /logic answers S003.
		// Both keep the 404 status.
		Answer missing = b.core(null, null);
		assertEquals(404, missing.status);
		assertEquals("S005", missing.code());
		assertEquals("S003", b.post("/logic", null, null).code());
	}

	@Test
	public void callbackWrapsTheAnswerAsJsonp() throws Exception {
		// The callback name cb wraps the JSON answer as cb({...}).
		Answer a = new Browser().post("/core", "sysTime", null, "cb");
		assertEquals(200, a.status);
		assertTrue(a.body, a.body.startsWith("cb({") && a.body.endsWith("})"));
		assertTrue(a.body, a.body.contains("\"time\""));
		// only a script name wraps the answer: markup is not echoed
		Answer markup = new Browser().post("/logic", "noSuchApi", null, "<b>x</b>");
		assertTrue(markup.body, markup.body.startsWith("{") && !markup.body.contains("<b>"));
		// A callback holding more than a name, such as a(1);b, is ignored and the plain JSON is
		// returned.
		assertTrue(new Browser().post("/core", "sysTime", null, "a(1);b").body.startsWith("{"));
	}

	@Test
	public void coreServletUrlDecodesP() throws Exception {
		// p arrives URL-encoded once more than the query string asks for
		Answer a = new Browser().send(new HttpGet(base + "/core?fn=areaFullName&p=%257B%2522code%2522%253A%2522420102%2522%257D"));
		assertEquals("S000", a.code());
		assertEquals("湖北省武汉市江岸区", a.data());
	}

	@Test
	public void seededAdminLogsIn() throws Exception {
		Browser b = new Browser();
		// The seeded admin account logs in with these credentials, and the login answer holds the
		// user name.
		Answer a = b.login("admin", "admin123");
		assertEquals(a.toString(), "S000", a.code());
		assertEquals("admin", a.data("userName"));
		// After login, the login-only getSelf answers 200.
		assertEquals(200, b.core("getSelf", null).status);
	}
}
