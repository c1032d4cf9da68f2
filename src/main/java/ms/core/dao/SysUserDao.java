/*
 * Manages sys_user rows through one driver per instance. It handles user creation, updates, login
 * visits, passwords, photos, role lists, deletion and filtered queries. newUser is the only method
 * that uses a transaction: inside it, getNewUID takes the highest userId with a locking select,
 * and the insert follows before the commit. Rows are keyed in two ways: some methods match the row
 * id (updateVisit, delUser), while others match userId (setUserPassword, setUserPhoto) or userName
 * (setUserRole). Role removal reads all users through the paged query with paging turned off and
 * rewrites each user's roles JSON array. Error codes are copied onto this object after each
 * statement and logged when they are not "S000", except in updateVisit.
 */
package ms.core.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ms.core.bean.SysUserBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;
import ms.core.tool.DateTimeTool;
import ms.core.tool.EncryptTool;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;
import ms.core.tool.SysTool;

/**
 * 系统用户存储接口
 */
public class SysUserDao extends CObject {

	/**
	 * One driver per instance, opened in the constructor and closed and nulled in dispose.
	 */
	IDbDrv db = null;

	public SysUserDao() {
		super();
		db = new DbUtilsDrv();
	}

	@Override
	public void dispose() {
		// Here super.dispose runs before the connection is closed, the reverse of the order used
		// in the other DAOs.
		super.dispose();
		if (db != null)
			db.closeConnection();
		db = null;
	}

	/**
	 * 获取新用户ID
	 * 
	 * @return 从1开始的新的用户ID
	 */
	private int getNewUID() {
		// "for update" locks the rows it reads, so the lock lasts only while a transaction is
		// open; newUser calls this after startTran. An empty table gives a null max, which yields
		// 1. A max of 41 yields 42.
		String sql = "select max(userId) from sys_user for update";
		Integer ret = (Integer) db.queryFieldValue(sql, Integer.class, 1);
		if (ret == null)
			return 1;
		else
			return ret + 1;
	}

	/**
	 * 新建用户
	 * 
	 * @param u
	 *            需要保存的SysUserBean类的用户Bean类
	 * @return 表示是否成功的整数
	 */
	public int newUser(SysUserBean u) {
		// createTime and userId are written into the caller's bean, so the caller can read them
		// after the call.
		u.setCreateTime(new Date());
		/* 在事务内分配新用户ID并插入 */
		db.startTran();
		// The ID is taken after startTran so that the locking select and the insert below share
		// one transaction.
		u.setUserId(this.getNewUID());

		// The stored password is encoded from the bean's password and salt. The bean itself is
		// given no encoded value.
		String pass = EncryptTool.encodePassword(u.getPassword(),
				u.getSalt());
		String strSql = "insert into sys_user(userId,userName,password,salt,nick,email,mobile,utype,createTime,state) values (?,?,?,?,?,?,?,?,?,?)";
		// The values are listed in the same order as the ten columns in the insert.
		Object[] params = { u.getUserId(), u.getUserName(), pass, u.getSalt(),
				u.getNick(), u.getEmail(), u.getMobile(), u.getUtype(),
				u.getCreateTime(), u.getState() };
		int ret = db.executeSql(strSql, params);
		// commitTran runs whatever the insert returned, and the error code is read after it.
		db.commitTran();
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 修改用户
	 * 
	 * @param values
	 *            需要修改的用户Map值
	 * @param cdt
	 *            表示修改用户的条件
     * @return 表示是否成功的整数
	 */
	public int modUser(Map<String, Object> values, Map<String, Object> cdt) {
		int ret = this.db.modifyRecord("sys_user", values, cdt);
		String err = this.db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000"))
			this.log(this.db.getMsg());
		return ret;
	}

	/**
	 * 更新登陆信息
	 * 
	 * @param rid
	 *            访问用户的ID
	 * @param visitIp
	 *            用户访问的Ip
	 */
	public void updateVisit(int rid, String visitIp) {
		// A blank IP is stored as "unknown ip".
		if (StrTool.isBlankStr(visitIp))
			visitIp = "unknown ip";
		// The visit time is stored as a formatted date-time string, not as a Date.
		String visitTime = DateTimeTool.dateToDateTimeString(new Date());
		// The row is matched by the row id, not by userId.
		String sql = "update sys_user set visitIp=?,visitTime=? where id=?";
		Object[] params = { visitIp, visitTime, rid };
		this.db.executeSql(sql, params);
		this.setErrCode(this.db.getErrCode());
	}

	/**
	 * 设置新密码
	 * 
	 * @param uid
	 *            需要修改密码的用户ID
	 * @param newPass
	 *            新密码
	 * @param salt
	 *            用户随机码，用于增强密码的安全性
	 * @return 表示是否成功的整数
	 */
	public int setUserPassword(int uid, String newPass, String salt) {
		// Every password change also stores a fresh UUID in randcode. newPass is stored exactly as
		// given: unlike newUser, this method does not call EncryptTool.
		String randcode = SysTool.makeUUID("");
		String sql = "update sys_user set password=?,salt=?,randcode=? where userId=?";
		Object[] params = { newPass, salt, randcode, uid };
		int ret = db.executeSql(sql, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 设置用户头像
	 * 
     * @param uid 
     *            需要保存用户头像的用户ID
	 * @param photoUrl
	 *            保存的头像Url
     * @return 表示是否成功的整数
	 */
	public int setUserPhoto(int uid, String photoUrl) {
		// The row is matched by userId.
		String sql = "update sys_user set photoUrl=? where userId=?";
		Object[] params = { photoUrl, uid };
		int ret = db.executeSql(sql, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 设置角色
	 * 
     * @param uname 
     *            用户名
	 * @param roles
	 *            角色名集合的字符串
     * @return 表示是否成功的整数
	 */
	public int setUserRole(String uname, String roles) {
		// The row is matched by userName; roles replaces the whole stored value.
		String sql = "update sys_user set roles=? where userName=?";
		Object[] params = { roles, uname };
		int ret = db.executeSql(sql, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 从用户中删除角色
	 * 
	 * @param user
	 *            用户
	 * @param roleName
	 *            需要删除角色的名称
	 * @return 表示是否成功的布尔值
	 */
	private boolean removeUserRole(SysUserBean user, String roleName) {
		// A user whose roles array has no rows is skipped without any write. Otherwise the row
		// {"id":"roleName"} is removed and the array is written back even if it held no such row,
		// so true means only that the update returned 0 or more.
		int size = JsonTool.sizeOfArray(user.getRoles());
		if (size <= 0)
			return false;
		String role = String.format("{\"id\":\"%s\"}", roleName);
		String roles = JsonTool.delRowFromArray(user.getRoles(), role);
		return this.setUserRole(user.getUserName(), roles) >= 0;
	}

	/**
	 * 从所有用户中删除指定角色
	 * 
	 * @param roleName
	 *            需要删除角色的名称
	 * @return 删除的个数
	 **/
	public int delUsersRole(String roleName) {
		// A null condition with page and pagesize of -1 loads every user unfiltered and unpaged.
		// The count returned is the number of users whose roles were rewritten, which can include
		// users that never held the role.
		int ret = 0;
		List<SysUserBean> users = this
				.queryUser((Map<String, Object>) null, -1, -1);
		if (users == null)
			return ret;
		for (SysUserBean user : users) {
			if (removeUserRole(user, roleName))
				ret++;
		}
		return ret;
	}

	/**
	 * 根据id删除用户
	 * 
	 * @param id
	 *            需要删除的用户ID
     * @return 表示是否成功的整数
	 */
	public int delUser(int id) {
		// Deletes by the row id, not by userId.
		String strSql = "delete from sys_user where id=?";
		Object[] params = { id };
		int ret = db.executeSql(strSql, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return ret;
	}

	/**
	 * 查询用户名为uname的用户信息
	 * 
	 * @param uname
	 *            需要查询的用户名
	 * @return 查询出用户名的用户SysUserBean Bean类
	 */
	public SysUserBean queryUser(String uname) {
		String strSql = "select * from sys_user where userName=?";
		Object[] params = { uname };
		SysUserBean ret = db.queryForBean(strSql, SysUserBean.class, params);
		String err = db.getErrCode();
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		this.setErrCode(err);
		return ret;
	}

	/**
	 * 根据用户ID或UserId查询用户信息
	 * 
	 * @param id
	 *            需要查询用户的用户ID
	 * @param uid
	 *            需要查询用户的用户UserId
	 * @return 查询出的用户SysUserBean的Bean类
	 */
	public SysUserBean queryUser(int id, int uid) {
		// Only positive arguments add a filter; if both are 0 or less, the query runs with no
		// filter at all.
		List<Object> list = new ArrayList<Object>();
		String sql = "select * from sys_user where 1>0";
		if (id > 0) {
			sql += " and id=?";
			list.add(id);
		}
		if (uid > 0) {
			sql += " and userId=?";
			list.add(uid);
		}
		Object[] params = new Object[list.size()];
		for (int i = 0; i < list.size(); i++)
			params[i] = list.get(i);
		SysUserBean ret = this.db.queryForBean(sql, SysUserBean.class, params);
		String err = this.db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000"))
			this.log(db.getMsg());
		return ret;
	}

	/**
	 * 查询的条件
	 * 
	 * @param cdt
	 *           条件的Map值
	 * @param list
	 *            传入列表
	 * @return
	 */
	private String getCondition(Map<String, Object> cdt, List<Object> list) {
		// Only keys with non-null values add a filter. userName is a contains match; mobile,
		// email, utype and state are exact matches. Fragments are always emitted in that order.
		// For example, {state:1, userName:"li"} gives " and userName like ? and state=?" with list
		// ["%li%", 1].
		String ret = "";
		if (cdt == null)
			return ret;
		if (cdt.get("userName") != null) {
			ret += " and userName like ?";
			list.add("%" + cdt.get("userName") + "%");
		}
		if (cdt.get("mobile") != null) {
			ret += " and mobile=?";
			list.add(cdt.get("mobile"));
		}
		if (cdt.get("email") != null) {
			ret += " and email=?";
			list.add(cdt.get("email"));
		}
		if (cdt.get("utype") != null) {
			ret += " and utype=?";
			list.add(cdt.get("utype"));
		}
		if (cdt.get("state") != null) {
			ret += " and state=?";
			list.add(cdt.get("state"));
		}
		return ret;
	}

	/**
	 * 查询用户的数量
	 * 
	 * @param cdt
	 *            查询条件的Map值
	 * @return 表示用户的数目的整数
	 */
	public int queryUser(Map<String, Object> cdt) {
		List<Object> list = new ArrayList<Object>();
		String sql = "select count(id) from sys_user where 1>0"
				+ this.getCondition(cdt, list);
		Object[] params = new Object[list.size()];
		for (int i = 0; i < list.size(); i++)
			params[i] = list.get(i);
		Long v = (Long) this.db
				.queryFieldValue(sql, Long.class, params, 1);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			log(db.getMsg());
		}
		// A null count returns -1 here, where the other DAOs' count queries return 0.
		if (v == null)
			return -1;
		else
			return v.intValue();
	}

	/**
	 * 查询满足条件的用户列表
	 * 
	 * @param cdt
	 *            需要查询用户的条件
	 * @param page
	 *            表示第几页的页码
	 * @param pagesize
	 *            表示每页的条目数量
	 * @return 满足条件的SysUserBean列表
	 */
	public List<SysUserBean> queryUser(Map<String, Object> cdt, int page,
			int pagesize) {
		List<Object> list = new ArrayList<Object>();
		String sql = "select * from sys_user where 1>0"
				+ this.getCondition(cdt, list);
		Object[] params = new Object[list.size()];
		for (int i = 0; i < list.size(); i++)
			params[i] = list.get(i);
		// The limit is added after the parameters are collected because its numbers are formatted
		// into the SQL, not bound. For example, page=2 and pagesize=10 give " limit 10,10".
		if (page > 0 && pagesize > 0)
			sql += String.format(" limit %d,%d", (page - 1) * pagesize,
					pagesize);
		List<SysUserBean> rets = db.queryForBeans(sql, SysUserBean.class,
				params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000")) {
			this.log(db.getMsg());
		}
		return rets;
	}

}
