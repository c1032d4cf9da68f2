/*
 * Account management on top of a user dao: login, password checks and changes, profile updates,
 * user queries and permission filtering. Each instance method calls the dao and copies its error
 * code into this object, with "S000" meaning the query succeeded, so callers read getErrCode after
 * each call. Stored passwords are EncryptTool.encodePassword(plain, salt) using a salt per user;
 * checks compare without regard to case, and each set or reset draws a fresh salt from newSalt.
 * filterUserFunc combines the function list from SysFuncUtils with the user's granted ids to build
 * the menu returned at login. Instances create a dao that dispose releases.
 */
package ms.core.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ms.core.bean.SysFuncBean;
import ms.core.bean.SysUserBean;
import ms.core.consts.Consts;
import ms.core.dao.SysUserDao;
import ms.core.object.CObject;
import ms.core.tool.EncryptTool;
import ms.core.tool.JsonTool;
import ms.core.tool.SessionTool;
import ms.core.tool.StrTool;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 系统用户管理工具类
 * 
 */
public class SysUserUtils extends CObject {

	/**
	 * 数据操作接口
	 */
	private SysUserDao dao = null;

	/**
	 * 密码盐值随机源
	 */
	private static final SecureRandom SALT_RANDOM = new SecureRandom();

	/**
	 * 生成与系统盐值等长的随机盐值
	 * 
	 * @return 随机盐值
	 */
	private static String newSalt() {
		// Builds a random lower-case hex string as long as Consts.KEY_SALT; each character is
		// drawn uniformly from the 16 hex digits.
		char[] digits = "0123456789abcdef".toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Consts.KEY_SALT.length(); i++) {
			sb.append(digits[SALT_RANDOM.nextInt(digits.length)]);
		}
		return sb.toString();
	}

	/**
	 * 构造方法
	 */
	public SysUserUtils() {
		super();
		dao = new SysUserDao();
	}

	/**
	 * 对象销毁
	 */
	@Override
	public void dispose() {
		if (dao != null) {
			dao.dispose();
		}
		dao = null;
		super.dispose();
	}

	/**
	 * 用户登录
	 * 
	 * @param uname 用户账号
	 * @param pass 用户密码
	 * @param visitIp 访问IP
	 * @return 登录成功返回SysUserBean，失败返回null，错误码见getErrCode
	 */
	public SysUserBean userLogin(String uname, String pass, String visitIp) {
		SysUserBean u = dao.queryUser(uname);
		String code = dao.getErrCode();
		// The checks run in a fixed order: query error, unknown account (S305), state 0 (S309),
		// state 2 (S30A), then password mismatch (S303).
		if (!code.equals("S000")) {
			this.setErrCode(code);
			return null;
		}
		if (u == null) {
			this.setErrCode("S305");
			return null;
		}
		if (u.getState() == 0) {
			this.setErrCode("S309");
			return null;
		}
		if (u.getState() == 2) {
			this.setErrCode("S30A");
			return null;
		}
		// Both hashes are lower-cased so stored and computed hex strings match regardless of
		// letter case.
		if (!u.getPassword().toLowerCase().equals(EncryptTool.encodePassword(pass, u.getSalt()).toLowerCase())) {
			this.setErrCode("S303");
			return null;
		}

		// 记录登录信息
		u.setVisitIp(visitIp);
		// The visit data is set on the returned bean as well as persisted; the final error code
		// comes from updateVisit even though the bean is returned anyway.
		u.setVisitTime(new Date());
		dao.updateVisit(u.getId(), visitIp);
		this.setErrCode(dao.getErrCode());
		return u;
	}

	/**
	 * Keeps only the menu items whose "id" is among the user's granted ids and returns them as a
	 * JSON array string, "[]" when none remain.
	 */
	private String filterUserMenu(String sysMenu, Set<String> userFuncs) {
		JSONArray ret = new JSONArray();
		JSONArray sysMenuList = JSONArray.fromObject(sysMenu);
		for (int i = 0; i < sysMenuList.size(); i++) {
			JSONObject item = sysMenuList.getJSONObject(i);
			// The raw id object is looked up in a set of strings, so only ids stored as JSON
			// strings can match.
			if (userFuncs.contains(item.get("id"))) {
				// 权限已存在
				ret.add(item);
			}
		}
		return ret.toString();
	}

	/**
	 * Relies on list order: children follow their parent. A blank entry with code "01" counts as
	 * valid when a later entry such as "0101" has non-empty funcs.
	 */
	private boolean isValidMenu(SysFuncBean func, List<SysFuncBean> funcs, int index) {
		if (!StrTool.isBlankStr(func.getFuncs())) {
			// 如果本身已经有菜单,则为有效菜单
			return true;
		}
		boolean ret = false;
		for (int i = index; i < funcs.size(); i++) {
			SysFuncBean tmp = funcs.get(i);
			if (tmp.getCode().startsWith(func.getCode()) && !StrTool.isBlankStr(tmp.getFuncs())) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 用户登录时调用，筛选用户权限
	 * 
	 * @param userFuncs 用户权限集
	 * @return 用户可用的功能列表
	 */
	public List<SysFuncBean> filterUserFunc(String userFuncs) {
		SysFuncUtils utls = new SysFuncUtils();
		List<SysFuncBean> sysFuncs = utls.querySysFunc();
		String err = utls.getErrCode();
		utls.dispose();
		// The error code is set before the check, so a failed lookup leaves the SysFuncUtils code
		// in place and returns null.
		this.setErrCode(err);
		if (!err.equals("S000")) {
			return null;
		}
		List<SysFuncBean> tmps = new ArrayList<SysFuncBean>();
		Set<String> userFunIds = new HashSet<String>();
		// Expects an array of {"id":...} objects, the shape SysRoleUtils.setRoleFunc stores.
		JSONArray userFunArray = JSONArray.fromObject(userFuncs);
		for (int i = 0; i < userFunArray.size(); i++) {
			userFunIds.add(userFunArray.getJSONObject(i).getString("id"));
		}
		for (SysFuncBean sysFun : sysFuncs) {
			// 不是菜单,而是按钮权限,加入
			if (StrTool.isBlankStr(sysFun.getFuncs())) {
				// Blank entries are kept only provisionally; the second pass drops those with no
				// later descendant that has funcs.
				tmps.add(sysFun);
				continue;
			}

			String userMenuItem = filterUserMenu(sysFun.getFuncs(), userFunIds);
			if (StrTool.isBlankStr(userMenuItem) || JsonTool.sizeOfArray(userMenuItem) == 0) {
				continue;
			}
			// Overwrites funcs on the bean returned by SysFuncUtils with the user's filtered menu.
			sysFun.setFuncs(userMenuItem);
			tmps.add(sysFun);
		}

		List<SysFuncBean> rets = new ArrayList<SysFuncBean>();
		for (int j = 0; j < tmps.size(); j++) {
			// Passing j + 1 means only entries after the current one are searched as its children.
			if (isValidMenu(tmps.get(j), tmps, j + 1)) {
				rets.add(tmps.get(j));
			}
		}
		return rets;
	}

	/**
	 * 添加新的用户信息
	 * 
	 * @param user 用户信息对象
	 * @return 1-成功 0-失败
	 */
	public int addUser(SysUserBean user) {
		SysUserBean tmp = dao.queryUser(user.getUserName());
		if (tmp != null) {
			// A duplicate account name is rejected with S306 before any insert.
			this.setErrCode("S306");
			return 0;
		}
		int ret = dao.newUser(user);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 删除用户信息
	 * 
	 * @param id 用户唯一标识
	 * @param uid 当前账号标识
	 * @return 1-成功 0-失败 -1-查询出错
	 */
	public int delUser(int id, int uid) {
		SysUserBean u = dao.queryUser(id, uid);
		String err = dao.getErrCode();
		if (!err.equals("S000")) {
			this.setErrCode(err);
			return -1;
		}
		if (u == null) {
			this.setErrCode("S305");
			return 0;
		}

		// 默认系统用户不能删除
		if (u.getUserName().equalsIgnoreCase("admin")) {
			this.setErrCode("S30B");
			return 0;
		}

		int ret = dao.delUser(id);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 通过用户标识或账号进行更新
	 * 
	 * @param values 用户信息
	 * @param cdt 用户编号或账号
	 * @return 1-成功 0-失败
	 */
	public int modUser(Map<String, Object> values, Map<String, Object> cdt) {
		int ret = dao.modUser(values, cdt);
		this.setErrCode(dao.getErrCode());
		if (ret == 0) {
			// A zero result replaces the dao's code with S305, treating it as no matching user.
			this.setErrCode("S305");
		}
		return ret;
	}

	/**
	 * 用户修改密码接口
	 * 
	 * @param id 用户唯一标识
	 * @param uid 账号标识
	 * @param oldpass 用户旧密码
	 * @param newpass 用户新密码
	 * @return 1-成功 0-失败 -1-查询出错
	 */
	public int setPassword(int id, int uid, String oldpass, String newpass) {
		SysUserBean u = dao.queryUser(id, uid);
		String code = dao.getErrCode();
		if (!code.equals("S000")) {
			this.setErrCode(dao.getErrCode());
			return -1;
		}
		if (u == null) {
			this.setErrCode("S305");
			return 0;
		}

		// The old password must hash to the stored value under the user's current salt; otherwise
		// the call fails with S304.
		String tmp = EncryptTool.encodePassword(oldpass, u.getSalt());
		if (!tmp.equalsIgnoreCase(u.getPassword())) {
			this.setErrCode("S304");
			return 0;
		}

		String salt = newSalt();
		tmp = EncryptTool.encodePassword(newpass, salt);
		// The update is keyed by the account id from the loaded bean, not by the id argument.
		int ret = dao.setUserPassword(u.getUserId(), tmp, salt);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 重置用户密码
	 * 
	 * @param id 用户唯一标识
	 * @param newpass 用户新密码
	 * @return 1-成功 0-失败 -1-查询出错
	 */
	public int resetPassword(int id, String newpass) {
		// Passes -1 in place of the account id, as other lookups pass -1 for the key they do not
		// use.
		SysUserBean u = dao.queryUser(id, -1);
		String code = dao.getErrCode();
		if (!code.equals("S000")) {
			this.setErrCode(dao.getErrCode());
			return -1;
		}
		if (u == null) {
			this.setErrCode("S305");
			return 0;
		}

		String salt = newSalt();
		String tmp = EncryptTool.encodePassword(newpass, salt);
		int ret = dao.setUserPassword(u.getUserId(), tmp, salt);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 根据用户标识和验证码进行密码重设
	 * 
	 * @param uid 用户唯一标识
	 * @param code 验证码
	 * @param pass 默认密码
	 * @return 1-成功 0-失败 -1-查询出错
	 */
	public int resetPassword(int uid, String code, String pass) {
		SysUserBean u = dao.queryUser(-1, uid);
		String err = dao.getErrCode();
		if (!err.equals("S000")) {
			this.setErrCode(dao.getErrCode());
			return -1;
		}
		if (u == null) {
			this.setErrCode("S305");
			return 0;
		}

		// The code must equal the stored random code exactly; otherwise the call fails with S30F.
		if (!code.equals(u.getRandcode())) {
			this.setErrCode("S30F");
			return 0;
		}

		String salt = newSalt();
		String tmp = EncryptTool.encodePassword(pass, salt);
		int ret = dao.setUserPassword(u.getUserId(), tmp, salt);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 验证用户密码
	 * 
	 * @param uid 用户唯一标识
	 * @param password 用户密码
	 * @return 1--用户密码相匹配 0--用户密码不匹配 -1--查询出错
	 */
	public int checkPassword(int uid, String password) {
		SysUserBean u = dao.queryUser(-1, uid);
		String code = dao.getErrCode();
		if (!code.equals("S000")) {
			this.setErrCode(dao.getErrCode());
			return -1;
		}
		if (u == null) {
			this.setErrCode("S305");
			return 0;
		}

		String tmp = EncryptTool.encodePassword(password, u.getSalt());
		if (!tmp.equalsIgnoreCase(u.getPassword())) {
			this.setErrCode("S303");
			return 0;
		}

		// Success explicitly resets the error code, since the lookup's code is not copied on this
		// path.
		this.setErrCode("S000");
		return 1;
	}

	/**
	 * 重设用户头像
	 * 
	 * @param sid 会话令牌
	 * @param p 参数
	 * @param photoUrl 头像地址
	 * @return 1-成功 0-失败
	 */
	public int updatePhoto(String sid, String p, String photoUrl) {
		// photoUrl is a JSON array of uploads: empty falls back to Consts.PHOTO_USER, otherwise
		// the first row's "url" is used.
		int n = JsonTool.sizeOfArray(photoUrl);
		if (n < 1) {
			photoUrl = Consts.PHOTO_USER;
		} else {
			photoUrl = (String) JsonTool.getArrayRowValue(photoUrl, 0, "url");
		}
		// The account is taken from the session, so a user can only change their own photo through
		// this method.
		int uid = SessionTool.getUid(sid);
		int ret = dao.setUserPhoto(uid, photoUrl);
		this.setErrCode(dao.getErrCode());
		if (ret > 0) {
			// 更新头像要同步SESSION变量里的头像参数，否则容易无效更新
			SessionTool.setData(sid, photoUrl);
		}
		return ret;
	}

	/**
	 * 读取用户信息
	 * 
	 * @param uname 用户账号
	 * @return SysUserBean 没有找到则返回null
	 */
	public SysUserBean queryUser(String uname) {
		SysUserBean ret = dao.queryUser(uname);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 通过账号或账号标识读取账号信息
	 * 
	 * @param id 用户标识
	 * @param uid 账号标识
	 * @return SysUserBean对象，不存在返回null
	 */
	public SysUserBean queryUser(int id, int uid) {
		SysUserBean ret = dao.queryUser(id, uid);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 按条件统计用户数
	 * 
	 * @param cdt 查询条件集
	 * @return 记录数
	 */
	public int queryUser(Map<String, Object> cdt) {
		int rows = dao.queryUser(cdt);
		this.setErrCode(dao.getErrCode());
		return rows;
	}

	public List<SysUserBean> queryUser(Map<String, Object> cdt, int page, int pagesize) {
		List<SysUserBean> users = dao.queryUser(cdt, page, pagesize);
		this.setErrCode(dao.getErrCode());
		return users;
	}

	/**
	 * 取用户信息
	 * 
	 * @param uid 账号标识
	 * @return SysUserBean对象，不存在返回null
	 */
	public static SysUserBean getUser(int uid) {
		// Builds and disposes a temporary instance, so the query's error code is not available to
		// the caller.
		SysUserUtils utils = new SysUserUtils();
		SysUserBean ret = utils.queryUser(-1, uid);
		utils.dispose();
		return ret;
	}
}
