/*
 * Drives the system-data functions of the /core servlet end to end, using WebTestBase's Browser to
 * post fn and p as a form and read code, data and body from the JSON answer. Every test logs in as
 * admin and, where it creates rows, names them with unique() so repeated runs against the same
 * database do not collide. The tests check the codes returned for success, bad parameters, missing
 * rows and protected rows. Some steps call the utils and dao classes directly against the same
 * tables to show both paths see the same data. The parameter test restores the site name in a
 * finally block so webInfo and later tests read the stored value again.
 */
package ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import ms.core.bean.SysNotifyRecordBean;
import ms.core.dao.DicAreaDao;
import ms.core.tool.DateTimeTool;
import ms.core.tool.JsonTool;
import ms.core.utils.SysNotifyRecordUtils;
import ms.core.utils.SysRoleUtils;

/** Roles, parameters, labels, dictionaries, notifications and logs. */
public class SystemDataTest extends WebTestBase {

	/**
	 * Row 0 of the answer's data array gives the id, with -1 as the default when the row or field
	 * is absent; callers feed that id into the next call, so an empty query surfaces as a wrong
	 * code in a later assertion rather than here.
	 */
	private static int firstId(Answer a) {
		return JsonTool.getArrayRowIntValue(a.data(), 0, "id", -1);
	}

	@Test
	public void roles() throws Exception {
		Browser admin = admin();
		String role = unique("ro");
		assertEquals("S000", admin.core("newRole", "{\"roleName\":\"" + role + "\",\"roleCName\":\"R\"}").code());
		// The same roleName a second time is refused with S30C, so role names must be unique.
		assertEquals("S30C", admin.core("newRole", "{\"roleName\":\"" + role + "\"}").code());
		// The unique name makes row 0 of the name query the role just created.
		int rid = firstId(admin.core("queryRole", "{\"name\":\"" + role + "\"}"));
		assertEquals("S000", admin.core("modRole", "{\"id\":" + rid + ",\"roleCName\":\"R2\",\"remark\":\"m\"}").code());
		assertEquals("R2", admin.core("getRole", "{\"id\":" + rid + "}").data("roleCName"));
		// SysRoleUtils changes the role by its name rather than its id, and 1 is the count of rows
		// changed; reading it back by id shows the servlet and the utils work on the same row.
		SysRoleUtils roleUtils = new SysRoleUtils();
		assertEquals(1, roleUtils.modRole(role, "R3", "m"));
		assertEquals("R3", roleUtils.queryRole(rid).getRoleCName());
		// The utils object is disposed once its two calls are done.
		roleUtils.dispose();

		String uname = unique("ru");
		// The user's only role has no functions yet, so the queryParam call below is refused with
		// S308.
		int id = newUser(admin, uname, "pass1234");
		admin.core("setUserRole", "{\"id\":" + id + ",\"roles\":\"" + role + "\"}");
		Browser user = new Browser();
		user.login(uname, "pass1234");
		assertEquals("S308", user.core("queryParam", "{}").code());
		// Granting the function codes 010201 and 010202 to the role is enough for the already
		// logged-in user to pass both queryParam and querySysLabel.
		assertEquals("S000", admin.core("setRoleFunc", "{\"id\":" + rid + ",\"funs\":\"010201,010202\"}").code());
		assertEquals("S000", user.core("queryParam", "{}").code());      // refreshed in the live session
		assertEquals("S000", user.core("querySysLabel", null).code());

		// Role id 1 cannot be deleted (S30E); deleting the new role also empties the user's roles
		// list to "[]", and a later getRole answers S30D.
		assertEquals("S30E", admin.core("delRole", "{\"id\":1}").code());
		assertEquals("S000", admin.core("delRole", "{\"id\":" + rid + "}").code());
		assertEquals("[]", admin.core("getUser", "{\"id\":" + id + "}").data("roles"));
		assertEquals("S30D", admin.core("getRole", "{\"id\":" + rid + "}").code());
	}

	@Test
	public void parametersAndSystemInfo() throws Exception {
		Browser admin = admin();
		String types = admin.core("queryParamType", null).data();
		// valueOfArrayRow picks the row whose ptype is 2, and its pname is compared.
		assertEquals("邮件设置", JsonTool.getStrValue(JsonTool.valueOfArrayRow(types, "ptype", 2), "pname", null));
		Answer web = admin.core("queryParam", "{\"pcode\":\"webname\"}");
		int id = firstId(web);
		// An empty pvalue is refused with S005 and an unknown id with S006 before the real change
		// is made.
		assertEquals("S005", admin.core("modParam", "{\"id\":" + id + ",\"pvalue\":\"\"}").code());
		assertEquals("S006", admin.core("modParam", "{\"id\":99999,\"pvalue\":\"x\"}").code());
		assertEquals("S000", admin.core("modParam", "{\"id\":" + id + ",\"pvalue\":\"pallas site\"}").code());
		// The finally block puts the name back to "pallas" even when an assertion fails, so no
		// other test sees the changed name.
		try {
			assertEquals("pallas site", admin.core("getParam", "{\"id\":" + id + "}").data("pvalue"));
			// A fresh Browser has no login, so webInfo is shown to be public; it returns the new
			// name and fixed image paths, and images itself is not part of the answer.
			Answer info = new Browser().core("webInfo", null);
			assertEquals("pallas site", info.data("webname"));
			assertEquals("/static/public/favicon.ico", info.data("ico"));
			assertEquals("/static/public/home-logo.png", info.data("homeHeadLogo"));
			assertEquals("/static/public/admin-logo.png", info.data("adminLogo"));
			assertEquals("/static/public/admin-logo-min.png", info.data("adminLogoMin"));
			assertNull(info.data("images"));
		} finally {
			admin.core("modParam", "{\"id\":" + id + ",\"pvalue\":\"pallas\"}");
		}
		// sysInfo is checked only after the restore, from another new session.
		assertEquals("pallas", new Browser().core("sysInfo", null).data("sysName"));
		// Six parameters belong to ptype 2.
		assertEquals(6, JsonTool.sizeOfArray(admin.core("queryParam", "{\"ptype\":2}").data()));
	}

	@Test
	public void labels() throws Exception {
		Browser admin = admin();
		int id = firstId(admin.core("querySysLabel", null));
		// The current tag is read first so each modSysLabel call sends a valid tag and only the
		// remark varies.
		String tag = admin.core("getSysLabel", "{\"id\":" + id + "}").data("tag");
		// An empty remark is refused with S005 and an unknown id with S006.
		assertEquals("S005", admin.core("modSysLabel", "{\"id\":" + id + ",\"tag\":\"" + tag + "\",\"remark\":\"\"}").code());
		assertEquals("S006", admin.core("modSysLabel", "{\"id\":99999,\"tag\":\"#x#\",\"remark\":\"x\"}").code());
		assertEquals("S000", admin.core("modSysLabel", "{\"id\":" + id + ",\"tag\":\"" + tag + "\",\"remark\":\"changed\"}").code());
		assertEquals("changed", admin.core("getSysLabel", "{\"id\":" + id + "}").data("remark"));
	}

	@Test
	public void dictionaries() throws Exception {
		Browser admin = admin();
		// Code 420000 with depth 1 yields three rows.
		Answer areas = admin.core("queryArea", "{\"code\":\"420000\",\"depth\":1}");
		assertEquals(3, JsonTool.sizeOfArray(areas.data()));
		// A two-digit code is refused with S005, while a six-digit code answers the full name as a
		// plain string in data.
		assertEquals("S005", admin.core("areaFullName", "{\"code\":\"42\"}").code());
		assertEquals("四川省南充市顺庆区", admin.core("areaFullName", "{\"code\":\"511302\"}").data());
		DicAreaDao areaDao = new DicAreaDao();
		assertEquals(3, areaDao.queryDicArea(null, 1).size());      // the provinces
		areaDao.dispose();
		// Code S004 with name state yields three constants; row 1, the second row, is then fetched
		// by id.
		Answer consts = admin.core("queryConst", "{\"code\":\"S004\",\"name\":\"state\"}");
		assertEquals(3, JsonTool.sizeOfArray(consts.data()));
		assertEquals("正常", admin.core("getConst", "{\"id\":" + JsonTool.getArrayRowIntValue(consts.data(), 1, "id", -1) + "}").data("constValue"));
		// An unknown constant code answers S006 rather than an empty list.
		assertEquals("S006", admin.core("queryConst", "{\"code\":\"X999\"}").code());
		assertEquals("业务表", JsonTool.getArrayRowStrValue(admin.core("queryTableType", null).data(), 1, "tname", null));
		// queryTable without a ttype is refused with S005.
		assertEquals("S005", admin.core("queryTable", "{}").code());
		int tid = firstId(admin.core("queryTable", "{\"ttype\":0}"));
		// The table's code, not its id, is the key for querying its fields.
		String code = admin.core("getTable", "{\"id\":" + tid + "}").data("code");
		Answer fields = admin.core("queryField", "{\"code\":\"" + code + "\"}");
		int fid = firstId(fields);
		// modField with only an id and nothing to change is refused with S005.
		assertEquals("S005", admin.core("modField", "{\"id\":" + fid + "}").code());
		assertEquals("S000", admin.core("modField", "{\"id\":" + fid + ",\"width\":150,\"display\":0}").code());
		Answer field = admin.core("getField", "{\"id\":" + fid + "}");
		// Numbers come back as strings, since data(key) reads the value as a string.
		assertEquals("150", field.data("width"));
		assertEquals("0", field.data("display"));
	}

	@Test
	public void notifyTemplates() throws Exception {
		Browser admin = admin();
		String name = unique("tp");
		// The template uses msgType 1; the same parameters are sent twice, and the second is
		// refused with S400 as a duplicate.
		String p = "{\"msgType\":1,\"tempName\":\"" + name + "\",\"title\":\"T\",\"content\":\"#nick#\"}";
		assertEquals("S000", admin.core("newNotifyTemplate", p).code());
		assertEquals("S400", admin.core("newNotifyTemplate", p).code());
		// msgType 3 is refused with S005.
		assertEquals("S005", admin.core("newNotifyTemplate", "{\"msgType\":3,\"tempName\":\"x\",\"title\":\"T\",\"content\":\"c\"}").code());
		// Title T can match templates left by earlier runs, so the loop scans every row for the
		// unique tempName; if none matches, id stays -1 and the assertTrue fails.
		Answer found = admin.core("queryNotifyTemplate", "{\"msgType\":1,\"title\":\"T\"}");
		int id = -1;
		for (int i = 0; i < JsonTool.sizeOfArray(found.data()); i++) {
			if (name.equals(JsonTool.getArrayRowStrValue(found.data(), i, "tempName", null))) id = JsonTool.getArrayRowIntValue(found.data(), i, "id", -1);
		}
		assertTrue(id > 0);
		assertEquals("S000", admin.core("modNotifyTemplate", "{\"id\":" + id + ",\"msgType\":1,\"tempName\":\"" + name + "\",\"title\":\"T2\",\"content\":\"c\"}").code());
		assertEquals("S000", admin.core("setNotifyTemplateState", "{\"id\":" + id + ",\"state\":0}").code());
		// getNotifyTemplate adds stateName and msgTypeName derived from state 0 and msgType 1.
		Answer got = admin.core("getNotifyTemplate", "{\"id\":" + id + "}");
		assertEquals("T2", got.data("title"));
		assertEquals("停用", got.data("stateName"));
		assertEquals("短信", got.data("msgTypeName"));
		// A template already present in the database, found by its title, is refused deletion with
		// S402, while the new one is deleted and then answers S401.
		int sys = firstId(admin.core("queryNotifyTemplate", "{\"title\":\"找回密码\"}"));
		assertEquals("S402", admin.core("delNotifyTemplate", "{\"id\":" + sys + "}").code());
		assertEquals("S000", admin.core("delNotifyTemplate", "{\"id\":" + id + "}").code());
		assertEquals("S401", admin.core("getNotifyTemplate", "{\"id\":" + id + "}").code());
	}

	@Test
	public void notifyRecords() throws Exception {
		Browser admin = admin();
		String receiver = unique("rc") + "@mail.example";
		// The record is written straight through SysNotifyRecordUtils rather than the servlet; its
		// unique receiver makes the query match exactly one row, which the rows count in the body
		// confirms.
		SysNotifyRecordBean rd = new SysNotifyRecordBean();
		rd.setMsgType(0);
		rd.setSender("noreply@mail.example");
		rd.setReceiver(receiver);
		rd.setTitle("hello");
		rd.setContent("body");
		rd.setSendTime(new Date());
		rd.setState(1);
		SysNotifyRecordUtils utls = new SysNotifyRecordUtils();
		utls.newSysNotifyRecord(rd);
		utls.dispose();
		Answer q = admin.core("querySysNotifyRecord", "{\"receiver\":\"" + receiver + "\"}");
		assertEquals(1, JsonTool.getIntValue(q.body, "rows", -1));
		int id = firstId(q);
		Answer got = admin.core("getSysNotifyRecord", "{\"id\":" + id + "}");
		// stateName is derived from the state 1 set on the bean.
		assertEquals("发送成功", got.data("stateName"));
		// The ids list mixes the real id with the non-number x, and one row is reported deleted.
		assertEquals(1, JsonTool.getIntValue(admin.core("delSysNotifyRecord", "{\"ids\":\"" + id + ",x\"}").data(), "rows", -1));
		assertEquals("S006", admin.core("getSysNotifyRecord", "{\"id\":" + id + "}").code());
	}

	@Test
	public void runtimeVisitAndLoginLogs() throws Exception {
		Browser admin = admin();
		// CObject.log writes the runtime log
		assertEquals("S005", admin.core("newUser", "{}").code());
		// The date string is used both with " 00:00:00" as a query lower bound and bare as the
		// delete range.
		String today = DateTimeTool.dateToDateString(new Date());
		Answer rt = admin.core("querySysRuntime", "{\"fromtime\":\"" + today + " 00:00:00\"}");
		// Row 0 must carry the event that the failed newUser call above just logged.
		assertEquals("invalid new user parameter", JsonTool.getArrayRowStrValue(rt.data(), 0, "event", null));
		int id = firstId(rt);
		// The logged module is the fully qualified name of the service class.
		assertEquals("ms.core.service.SysUserService", admin.core("getSysRuntime", "{\"id\":" + id + "}").data("module"));
		assertEquals(1, JsonTool.getIntValue(admin.core("delSysRuntime", "{\"ids\":\"" + id + "\"}").data(), "rows", -1));
		// opt 1 with only fromtime is refused with S005; with both fromtime and endtime set to
		// today, it deletes at least the row logged by the second failed newUser.
		assertEquals("S005", admin.core("delSysRuntime", "{\"opt\":1,\"fromtime\":\"" + today + "\"}").code());
		admin.core("newUser", "{}");
		Answer del = admin.core("delSysRuntime", "{\"opt\":1,\"fromtime\":\"" + today + "\",\"endtime\":\"" + today + "\"}");
		assertTrue(JsonTool.getIntValue(del.data(), "rows", -1) >= 1);
		// With today's runtime rows deleted, the query finds nothing and answers S006.
		assertEquals("S006", admin.core("querySysRuntime", "{\"fromtime\":\"" + today + " 00:00:00\"}").code());

		// ReflectTool writes the visit log
		Answer visits = admin.core("querySysVisit", "{\"visitor\":\"admin\",\"pagesize\":1}");
		// pagesize limits the rows returned, while rows in the body is compared with at least 1.
		assertTrue(JsonTool.getIntValue(visits.body, "rows", -1) >= 1);
		int vid = firstId(visits);
		assertEquals("admin", admin.core("getSysVisit", "{\"id\":" + vid + "}").data("visitor"));
		assertEquals(1, JsonTool.getIntValue(admin.core("delSysVisit", "{\"id\":" + vid + "}").data(), "rows", -1));

		// the login log that userLogin writes
		int lid = firstId(admin.core("querySysLogin", "{\"uid\":1}"));
		// The login row for uid 1 carries the user name and a loginArea recorded for a login made
		// from 127.0.0.1.
		Answer login = admin.core("getSysLogin", "{\"id\":" + lid + "}");
		assertEquals("admin", login.data("userName"));
		assertEquals("本机地址", login.data("loginArea"));
	}
}
