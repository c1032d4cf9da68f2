/*
 * Records and queries login entries in sys_login through an IDbDrv that the constructor opens and
 * dispose closes. Rows can be inserted from a bean or a map and deleted by id or by a condition
 * map. Queries read one row, or count and page through rows filtered by getCondition. The count
 * and page methods build their filters with the same helper, so a total and its pages use the same
 * conditions.
 */
package ms.core.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ms.core.bean.SysLoginBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;

public class SysLoginDao extends CObject {

	private IDbDrv db = null;

	public SysLoginDao() {
		this.db = new DbUtilsDrv();
	}

	@Override
	public void dispose() {
		if (this.db != null)
			this.db.closeConnection();
		this.db = null;
		super.dispose();
	}

	/**
	 * Binds the seven bean values in the same order as the column list.
	 */
	public int addSysLogin(SysLoginBean obj) {
		String sql = "insert into sys_login(userId,userName,userNick,loginIp,loginArea,source,loginTime)values(?,?,?,?,?,?,?);";
		Object[] params = new Object[] { obj.getUserId(), obj.getUserName(), obj.getUserNick(), obj.getLoginIp(), obj.getLoginArea(),
				obj.getSource(), obj.getLoginTime() };
		int ret = this.db.executeSql(sql, params);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	/**
	 * Leaves column mapping to the driver's insertRecord, which receives the map unchanged.
	 */
	public int addSysLogin(Map<String, Object> values) {
		int ret = this.db.insertRecord("sys_login", values);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	public int delSysLogin(int id) {
		String sql = "delete from sys_login where id=?";
		int ret = this.db.executeSql(sql, new Object[] { id });
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	public int delSysLogin(Map<String, Object> cdt) {
		int ret = this.db.deleteRecord("sys_login", cdt);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	public SysLoginBean querySysLogin(int id, int uid) {
		List<Object> list = new ArrayList<Object>();
		String sql = "select * from sys_login where 1>0";
		// A zero or negative id or uid adds no filter. With neither one set, the query has no
		// condition at all.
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
		SysLoginBean ret = this.db.queryForBean(sql, SysLoginBean.class, params);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	/**
	 * Reads only the keys uid, fromTime and endTime. For each non-null key it appends a condition
	 * and adds its value to params in the same order, so placeholders and values stay aligned.
	 */
	private String getCondition(Map<String, Object> cdt, List<Object> params) {
		String ret = "";
		if (cdt.get("uid") != null) {
			params.add(cdt.get("uid"));
			ret += " and userId=?";
		}
		if (cdt.get("fromTime") != null) {
			params.add(cdt.get("fromTime"));
			ret += " and loginTime>=?";
		}
		if (cdt.get("endTime") != null) {
			params.add(cdt.get("endTime"));
			ret += " and loginTime<=?";
		}
		return ret;
	}

	public int querySysLogin(Map<String, Object> cdt) {
		List<Object> tmp = new ArrayList<Object>();
		String sql = "select count(*) from sys_login where 1>0 " + getCondition(cdt, tmp);
		Object[] params = new Object[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
			params[i] = tmp.get(i);
		// The count is read as a Long. A null result becomes 0 below, so a failed query counts as
		// no rows.
		Long ret = (Long) this.db.queryFieldValue(sql, Long.class, params, 1);
		setErrCode(this.db.getErrCode());
		if (ret == null)
			return 0;
		return ret.intValue();
	}

	public List<SysLoginBean> querySysLogin(Map<String, Object> cdt, int page, int pagesize) {
		List<Object> tmp = new ArrayList<Object>();
		String sql = "select * from sys_login where 1>0" + getCondition(cdt, tmp) + " order by loginTime desc limit %d,%d";
		// Pages start at 1. For example, page 3 with pagesize 20 gives "limit 40,20". The offset
		// and size are formatted into the SQL, and only the filter values are bound.
		sql=String.format(sql, (page - 1) * pagesize, pagesize);
		Object[] params = new Object[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
			params[i] = tmp.get(i);
		List<SysLoginBean> rets = this.db.queryForBeans(sql, SysLoginBean.class, params);
		String err = this.db.getErrCode();
		if (!err.equals("S000"))
			log(this.db.getMsg());
		setErrCode(err);
		return rets;
	}

}
