/*
 * Keeps roles in the sys_role table. It supports create, delete (by id or by name), update, lookup
 * and fuzzy search, and stores each role's function list. Each instance opens its own driver, uses
 * it for every call, and closes it in dispose. After each statement the driver's error code is
 * copied onto this object with setErrCode and logged when it is not "S000". queryRoleFunc takes a
 * JSON array of role references, loads the matching roles in one query, and merges their funcs
 * arrays into a single JSON array string.
 */
package ms.core.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ms.core.bean.SysRoleBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;

/**
 * 系统角色存储接口
 */
public class SysRoleDao extends CObject {

	/**
	 * One driver per instance, opened in the constructor and closed and nulled in dispose.
	 */
	IDbDrv db = null;

	public SysRoleDao() {
		super();
		db = new DbUtilsDrv();
	}

	@Override
	public void dispose() {
		if (db != null)
			db.closeConnection();
		db = null;
		super.dispose();
	}

	/**
	 * 新建角色
	 * 
	 * @param values
	 *            需要保存的角色Map
	 * @return 表示是否成功的整数
	 */
	public int newRole(Map<String, Object> values) {
		// createTime is written into the caller's own map and replaces any value already there.
		values.put("createTime", new Date());
		int ret = db.insertRecord("sys_role", values);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 删除角色
	 * 
	 * @param id
	 *            需要删除的角色ID
	 * @return 表示是否成功的整数
	 */
	public int delRole(int id) {
		String strSql = "delete from sys_role where id=?";
		Object[] params = { id };
		// Deletes by the numeric id; the overload below deletes by roleName instead.
		int ret = db.executeSql(strSql, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 根据角色名称删除角色
	 * 
	 * @param roleName
	 *            需要删除的角色的角色名
	 * @return 表示是否成功的整数
	 */
	public int delRole(String roleName) {
		String strSql = "delete from sys_role where roleName=?";
		int ret = db.executeSql(strSql, roleName);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 修改角色
	 * 
	 * @param name
	 *            需要修改的角色名称
	 * @param cname
	 *            需要修改的角色中文名称
	 * @param remark
	 *            需要修改的角色的描述
	 * @return 表示是否成功的整数
	 */
	public int modRole(String name, String cname, String remark) {
		// The row is found by roleName, and only roleCName and remark change. The params array
		// lists those two values first and the name last, matching the placeholders.
		String strSql = "update sys_role set roleCName=?,remark=? where roleName=?";
		Object[] params = { cname, remark, name };

		int ret = db.executeSql(strSql, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 修改角色
	 * 
	 * @param values
	 *            需要保存的角色的Map值
	 * @param cdt
	 *            表示修改角色的条件
	 * @return 表示是否成功的整数
	 */
	public int modRole(Map<String, Object> values, Map<String, Object> cdt) {
		// values gives the new column values and cdt the match condition; both go to modifyRecord
		// as given.
		int ret = this.db.modifyRecord("sys_role", values, cdt);
		String err = this.db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000"))
			log(this.db.getMsg());
		return ret;
	}

	/**
	 * 根据角色名称查询出相应的角色
	 * 
	 * @param roleName
	 *            需要查询的角色名称
	 * @return 角色SysRoleBean的Bean类
	 */
	public SysRoleBean queryRole(String roleName) {
		String sql = "select * from sys_role where roleName=?";
		Object[] params = { roleName };
		SysRoleBean ret = db.queryForBean(sql, SysRoleBean.class, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 根据角色ID查询出相应的角色
	 * 
	 * @param id
	 *            需要查询的角色ID
	 * @return 角色SysRoleBean的Bean类
	 */
	public SysRoleBean queryRole(int id) {
		String sql = "select * from sys_role where id=?";
		Object[] params = { id };
		SysRoleBean ret = db.queryForBean(sql, SysRoleBean.class, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 查询所有角色，如果name为空，则为所有，如果非空则为模糊查询
	 * 
	 * @param name
	 *            模糊查询的字符串
	 * @return 返回满足句条件的角色列表List<SysRoleBean>
	 */
	@SuppressWarnings("unchecked")
	public List<SysRoleBean> queryRoles(String name) {
		String sql = "select * from sys_role";
		List<SysRoleBean> rets = null;
		// A blank name returns every role. Otherwise the same %name% pattern is bound twice, once
		// for roleName and once for roleCName. For example, "adm" matches any role whose name or
		// Chinese name contains "adm".
		if (StrTool.isBlankStr(name))
			rets = db.queryForBeans(sql, SysRoleBean.class);
		else {
			name = "%" + name + "%";
			sql += " where roleName like ? or roleCName like ?";
			rets = db.queryForBeans(sql, SysRoleBean.class, name, name);
		}
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return rets;
	}

	/**
	 * 设置角色功能
	 * 
	 * @param id
	 *            角色ID
	 * @param funs
	 *            功能集合数组字符串
	 * @param funEx
	 * @return 表示是否成功的整数
	 */
	public int setRoleFunc(int id, String funs, String funEx) {
		// The params order funs, funEx, id matches "funcs=?, funcExt=?" followed by "where id=?".
		Object[] params = { funs, funEx, id };
		String strSql = "update sys_role set funcs=?,funcExt=? where id=?";
		int ret = db.executeSql(strSql, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 角色功能列表的字符串
	 * 
	 * @param roleAry
	 *            角色列表的字符串
	 * @return 角色功能列表的字符串
	 */
	public String queryRoleFunc(String roleAry) {
		// It returns null for a blank input, an array with no rows, or a failed query, so callers
		// must tell null apart from "[]".
		if (StrTool.isBlankStr(roleAry))
			return null;
		int nRole = JsonTool.sizeOfArray(roleAry);
		if (nRole <= 0)
			return null;

		Object[] params = new Object[nRole];
		String strSql = "select * from sys_role where 1>0 and (";
		// Each array row's "id" value is read as a role name, and the placeholders are joined with
		// "or" inside one pair of parentheses. For example, two rows give "... and ( roleName=? or
		// roleName=?)" with both names bound in order.
		for (int i = 0; i < nRole; i++) {
			String roleName = (String) JsonTool.getArrayRowValue(
					roleAry, i, "id");
			params[i] = roleName;
			if (i == nRole - 1)
				strSql += " roleName=?)";
			else
				strSql += " roleName=? or ";
		}
		List<SysRoleBean> roles = db
				.queryForBeans(strSql, SysRoleBean.class, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		if (roles == null)
			return null;
		// The merge starts from the empty array "[]", so if no role matches, the result is "[]"
		// rather than null.
		String ret = "[]";
		for (int i = 0; i < roles.size(); i++) {
			String aryFuncs = roles.get(i).getFuncs();
			// Each role's funcs JSON array is folded into the running result with arrayJoinArray.
			ret = JsonTool.arrayJoinArray(ret, aryFuncs);
		}
		return ret;
	}

}
