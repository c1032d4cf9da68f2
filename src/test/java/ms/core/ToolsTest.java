package ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import ms.core.db.CodeHelp;
import ms.core.db.DbUtilsDrv;
import ms.core.support.ValidResult;
import ms.core.tool.DateTimeTool;
import ms.core.tool.HttpTool;
import ms.core.tool.JsonTool;
import ms.core.tool.PropTool;
import ms.core.tool.RandomTool;
import ms.core.tool.RegularTool;
import ms.core.tool.SysTool;
import ms.core.tool.XmlFilterParser;

/** Path rule, value checks, HTTP client and code generator. */
public class ToolsTest extends WebTestBase {

	@Test
	public void pathAccessRuleOfFilterXml() throws Exception {
		Browser admin = admin();
		String uname = unique("fl");
		newUser(admin, uname, "pass1234");
		Browser user = new Browser();
		user.login(uname, "pass1234");
		String uid = user.core("getSelf", null).data("userId");
		Browser guest = new Browser();
		// Without any request the guest's cookie store is empty and sid() would return null;
		// calling sysTime makes the server set JSESSIONID.
		guest.core("sysTime", null);

		// A query string after a public path still matches.
		assertTrue(XmlFilterParser.allowAccess("/static/public/logo.png?v=1", guest.sid()));
		// A user's photo directory is refused to a guest but allowed to its owner even with a
		// fragment, and refused to that owner under another user id.
		assertFalse(XmlFilterParser.allowAccess("/static/photo/" + uid + "/a.jpg", guest.sid()));
		assertTrue(XmlFilterParser.allowAccess("/static/photo/" + uid + "/a.jpg#top", user.sid()));
		assertFalse(XmlFilterParser.allowAccess("/static/photo/1/a.jpg", user.sid()));
		assertTrue(XmlFilterParser.allowAccess("/static/photo/" + uid + "/a.jpg", admin.sid()));   // utype 0 is listed
		// A path outside the listed directories is refused even to admin, and a listed prefix
		// appearing deeper in the path does not count.
		assertFalse(XmlFilterParser.allowAccess("/static/other/a.jpg", admin.sid()));
		assertFalse(XmlFilterParser.allowAccess("/static/other/static/public/a.jpg", guest.sid()));
	}

	@Test
	public void valueChecksOfValidateJson() {
		// The two-argument form checks a value against a named rule, and an unknown rule name
		// fails.
		ValidResult ok = RegularTool.checkValue("email", "a.b@mail.example");
		assertTrue(ok.getResult());
		ValidResult bad = RegularTool.checkValue("mobile", "12345");
		assertFalse(bad.getResult());
		assertEquals("手机号码格式错误", bad.getMsg());
		assertEquals("请输入用户账号", RegularTool.checkValue("uname", "").getMsg());
		assertFalse(RegularTool.checkValue("noSuchKey", "x").getResult());
		// The one-argument form takes a JSON object and checks its keys; the unlisted key other
		// with value ? does not make it fail.
		assertTrue(RegularTool.checkValue("{\"uname\":\"bob_1\",\"password\":\"secret12\",\"other\":\"?\"}").getResult());
		ValidResult json = RegularTool.checkValue("{\"uname\":\"bob_1\",\"email\":\"nomail\"}");
		assertFalse(json.getResult());
		assertEquals("电子邮件格式错误", json.getMsg());
		// The rank rises with the character kinds used: letters only 0, digits only 1, letters and
		// digits 2, adding an underscore 3, adding a space 4.
		assertEquals(0, RegularTool.keySecurityRank("abc"));
		assertEquals(1, RegularTool.keySecurityRank("123456"));
		assertEquals(2, RegularTool.keySecurityRank("abc123"));
		assertEquals(3, RegularTool.keySecurityRank("abc12_"));
		assertEquals(4, RegularTool.keySecurityRank("abc 12"));
	}

	@Test
	public void httpClientAgainstTheRunningProgram() throws Exception {
		HttpTool http = new HttpTool();
		assertEquals("S000", JsonTool.getStrValue(http.httpGet(base + "/core?fn=sysTime"), "code", null));
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("fn", "userLogin"));
		form.add(new BasicNameValuePair("p", "{\"uname\":\"admin\",\"pass\":\"admin123\"}"));
		// Login is posted as an encoded form with fn and p, the same fields the Browser sends.
		assertEquals("S000", JsonTool.getStrValue(http.httpPost(base + "/core", form, "UTF-8"), "code", null));
		// the client keeps the session cookies between calls
		assertEquals("admin", JsonTool.getStrValue(JsonTool.getStrValue(http.httpGet(base + "/core?fn=getSelf"), "data", null), "userName", null));
		http.dispose();
		// cookies set on a client go with its requests
		Browser admin = admin();
		Map<String, String> cookies = new HashMap<String, String>();
		// Copying the admin Browser's cookies by name and value lets a new HttpTool act in the
		// admin's session.
		for (org.apache.http.cookie.Cookie c : admin.cookies.getCookies()) cookies.put(c.getName(), c.getValue());
		HttpTool other = new HttpTool();
		other.setCookie(cookies);
		assertEquals("S000", JsonTool.getStrValue(other.httpGet(base + "/core?fn=getSelf"), "code", null));
		// a failed request answers null, not an empty answer
		assertNull(other.httpGet("http://127.0.0.1:1/core"));
		other.dispose();
	}

	@Test
	public void toolHelpers() {
		// The value is a whole number of seconds, so the round trip through the Unix time form
		// must give back an equal Date.
		Date d = new Date(1529316000000L);
		assertEquals(d, DateTimeTool.datetimeToUnixTime(DateTimeTool.datetimeToUnixTime(d)));
		assertEquals("[\"a\"]", JsonTool.arrayJoinArray("[\"a\"]", "a,b"));
		// A missing properties file is reported through the error code S100.
		assertEquals("S100", new PropTool("/config/none.properties").getErrCode());
		// each value of a range, its bounds included, is drawn as often
		int[] drawn = new int[3];
		// 30000 draws over 0 to 2 expect 10000 each, and the bounds allow 10 percent either way.
		for (int i = 0; i < 30000; i++) drawn[RandomTool.getRandomIn(0, 2)]++;
		for (int n : drawn) assertTrue("drawn: " + n, n > 9000 && n < 11000);
	}

	@Test
	public void codeHelpWritesTheSourcesOfSysRole() {
		// main writes the bean, dao, utils and service sources for sys_role; fileExists answers 1
		// for each file found.
		CodeHelp.main(new String[0]);
		for (String f : new String[] { "bean/SysRoleBean", "dao/SysRoleDao", "utils/SysRoleUtils", "service/SysRoleService" }) {
			assertEquals(f, 1, SysTool.fileExists("d://tmp/" + f + ".java"));
		}
		String bean = String.join("\n", SysTool.readTxtFile("d://tmp/bean/SysRoleBean.java", "UTF-8"));
		for (String col : new String[] { "int id", "String roleName", "String roleCName", "String funcs", "String funcExt", "String remark", "Date createTime" }) {
			assertTrue(col, bean.contains("private " + col + ";"));
		}
		assertTrue(new File("d://tmp").isDirectory());
		// a SMALLINT column gets its field too
		CodeHelp help = new CodeHelp("pallas", "d://tmp");
		help.makeBean("sys_param");
		help.dispose();
		assertTrue(String.join("\n", SysTool.readTxtFile("d://tmp/bean/SysParamBean.java", "UTF-8")).contains("private short ptype;"));
		// the generated sources compile against this code
		List<String> args = new ArrayList<String>(Arrays.asList("-d", "target/codehelp", "-cp", System.getProperty("java.class.path")));
		for (String f : new String[] { "bean/SysRoleBean", "bean/SysParamBean", "dao/SysRoleDao", "utils/SysRoleUtils", "service/SysRoleService" }) {
			args.add("d://tmp/" + f + ".java");
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}

	@Test
	public void tableExistsReportsAbsence() {
		DbUtilsDrv db = new DbUtilsDrv();
		assertTrue(db.tableExists("sys_role"));
		// A table that is absent answers false rather than failing.
		assertFalse(db.tableExists("no_such_table"));
		db.closeConnection();
	}
}
