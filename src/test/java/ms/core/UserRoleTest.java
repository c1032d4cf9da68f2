/*
 * Checks permissions, user administration and passwords over /core, with users and roles named by
 * unique() so earlier runs do not collide. A new user starts with no functions; admin then grants
 * a role and functions, and the tests show the user's live session follow the change and its menu
 * fill. Other tests change user fields, states and passwords through admin and self functions and
 * check which logins and queries then succeed.
 */
package ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ms.core.tool.JsonTool;
import ms.core.utils.SysUserUtils;

/** Permissions and menu, users, passwords. */
public class UserRoleTest extends WebTestBase {

	private static int roleId(Browser admin, String roleName) throws Exception {
		// Row 0 of the name query gives the role id, or the -1 default when no row matches.
		return JsonTool.getArrayRowIntValue(admin.core("queryRole", "{\"name\":\"" + roleName + "\"}").data(), 0, "id", -1);
	}

	@Test
	public void permissionsComeFromRoleFunctionsDirectlyOrThroughRelateFuncs() throws Exception {
		Browser admin = admin();
		String uname = unique("pm");
		int id = newUser(admin, uname, "pass1234");
		Browser b = new Browser();
		b.login(uname, "pass1234");
		// Before any role the user is refused with HTTP 403 and S308, and the menu is the empty
		// array.
		Answer refused = b.core("queryUser", "{}");
		assertEquals(403, refused.status);
		assertEquals("S308", refused.code());
		assertEquals("[]", b.core("getUserMenu", null).data());

		String role = unique("rl");
		assertEquals("S000", admin.core("newRole", "{\"roleName\":\"" + role + "\"}").code());
		int rid = roleId(admin, role);
		// funs and funEx are stored separately; funEx comes back as funcExt.
		assertEquals("S000", admin.core("setRoleFunc", "{\"id\":" + rid + ",\"funs\":\"010101\",\"funEx\":\"x1\"}").code());
		assertEquals("x1", admin.core("getRole", "{\"id\":" + rid + "}").data("funcExt"));
		assertEquals("S000", admin.core("setUserRole", "{\"id\":" + id + ",\"roles\":\"" + role + "\"}").code());
		// the live session got the role's functions without a new login
		assertEquals("S000", b.core("queryUser", "{}").code());
		assertEquals("S000", b.core("queryRole", "{}").code());        // 010102 through relateFuncs of 010101
		assertEquals("S308", b.core("querySysFunc", null).code());      // 010103 is not related to 010101
		String menu = b.core("getUserMenu", null).data();
		// The menu has two entries, and row 1 lists only function 010101 in its funcs.
		assertEquals(2, JsonTool.sizeOfArray(menu));
		assertEquals("[{\"id\":\"010101\",\"name\":\"用户管理\"}]", JsonTool.getArrayRowStrValue(menu, 1, "funcs", null));
		// admin sees four functions and four menu entries.
		assertEquals(4, JsonTool.sizeOfArray(admin.core("querySysFunc", null).data()));
		assertEquals(4, JsonTool.sizeOfArray(admin.core("getUserMenu", null).data()));
	}

	@Test
	public void userAdministration() throws Exception {
		Browser admin = admin();
		String uname = unique("ua");
		int id = newUser(admin, uname, "pass1234");
		// A repeated uname is refused with S306 and an empty uname with S005.
		assertEquals("S306", admin.core("newUser", "{\"uname\":\"" + uname + "\",\"password\":\"x\"}").code());
		assertEquals("S005", admin.core("newUser", "{\"uname\":\"\",\"password\":\"x\"}").code());
		assertEquals("S000", admin.core("modUser", "{\"id\":" + id + ",\"nick\":\"N1\",\"email\":\"n1@mail.example\",\"mobile\":\"13800000000\"}").code());
		Answer got = admin.core("getUser", "{\"id\":" + id + "}");
		assertEquals("N1", got.data("nick"));
		// utypeName reflects the utype 1 that newUser sets.
		assertEquals("普通用户", got.data("utypeName"));
		// The user answer leaves out the password field.
		assertTrue(!JsonTool.keyInJson(got.data(), "password"));
		Answer byMobile = admin.core("queryUser", "{\"mobile\":\"13800000000\",\"pagesize\":1}");
		assertEquals(uname, JsonTool.getArrayRowStrValue(byMobile.data(), 0, "userName", null));
		// The pagesize sent is echoed in the body, and page 9 past the single match answers S006.
		assertEquals(1, JsonTool.getIntValue(byMobile.body, "pagesize", -1));
		assertEquals("S006", admin.core("queryUser", "{\"mobile\":\"13800000000\",\"page\":9}").code());
		// State 2 is accepted and state 3 refused with S005.
		assertEquals("S000", admin.core("setUserState", "{\"id\":" + id + ",\"state\":2}").code());
		assertEquals("S005", admin.core("setUserState", "{\"id\":" + id + ",\"state\":3}").code());
		// rows in the body counts the users matching name and state 2, which must be just this
		// one.
		assertEquals(1, JsonTool.getIntValue(admin.core("queryUser", "{\"uname\":\"" + uname + "\",\"state\":2}").body, "rows", -1));

		Browser self = new Browser();
		// The state is set back to 1 before the user logs in below.
		admin.core("setUserState", "{\"id\":" + id + ",\"state\":1}");
		self.login(uname, "pass1234");
		assertEquals("S000", self.core("modSelf", "{\"nick\":\"Me\",\"email\":\"me@mail.example\"}").code());
		assertEquals("Me", self.core("getSelf", null).data("nick"));
		// An empty nick is refused with S005.
		assertEquals("S005", self.core("modSelf", "{\"nick\":\"\",\"email\":\"me@mail.example\"}").code());

		// User id 1 cannot be deleted (S30B); once the new user is deleted, getUser answers S305.
		assertEquals("S30B", admin.core("delUser", "{\"id\":1}").code());
		assertEquals("S000", admin.core("delUser", "{\"id\":" + id + "}").code());
		assertEquals("S305", admin.core("getUser", "{\"id\":" + id + "}").code());
	}

	@Test
	public void passwordsChangeWhatLogsIn() throws Exception {
		Browser admin = admin();
		String uname = unique("pw");
		int id = newUser(admin, uname, "old12345");
		Browser b = new Browser();
		b.login(uname, "old12345");
		// A wrong old password is refused with S304 and leaves the password unchanged.
		assertEquals("S304", b.core("setPassword", "{\"oldpass\":\"bad\",\"newpass\":\"new12345\"}").code());
		assertEquals("S000", b.core("setPassword", "{\"oldpass\":\"old12345\",\"newpass\":\"new12345\"}").code());
		// checkPassword compares against the current password, so the old one now gives S303.
		assertEquals("S303", b.core("checkPassword", "{\"password\":\"old12345\"}").code());
		assertEquals("S000", b.core("checkPassword", "{\"password\":\"new12345\"}").code());
		// Each login uses a fresh Browser, so no session carries over between checks.
		assertEquals("S303", new Browser().login(uname, "old12345").code());
		assertEquals("S000", new Browser().login(uname, "new12345").code());
		// resetPassword needs no old password.
		assertEquals("S000", admin.core("resetPassword", "{\"id\":" + id + ",\"newpass\":\"reset123\"}").code());
		assertEquals("S303", new Browser().login(uname, "new12345").code());
		assertEquals("S000", new Browser().login(uname, "reset123").code());
		SysUserUtils utls = new SysUserUtils();
		// The current password reset123 is passed as the old value; 1 is the number of rows
		// changed.
		assertEquals(1, utls.setPassword(id, -1, "reset123", "byid1234"));       // the user found by id
		utls.dispose();
		assertEquals("S000", new Browser().login(uname, "byid1234").code());
	}
}
