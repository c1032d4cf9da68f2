/*
 * Reads and updates entries in the sys_param table through one driver that each instance opens in
 * its constructor and closes in dispose. The parameter value can be updated by id or by pcode. A
 * single row can be read by pcode or by id, and a list can be filtered by type, code and the ctl
 * column. Each method copies the driver's error code onto this object and logs the driver's
 * message when the code is not "S000".
 */
package ms.core.dao;

import java.util.ArrayList;
import java.util.List;

import ms.core.bean.SysParamBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;
import ms.core.tool.StrTool;

public class SysParamDao extends CObject {

	/**
	 * The driver is shared by all methods of the instance and is set to null once dispose has run.
	 */
	IDbDrv db = null;

	public SysParamDao() {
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
	 * 修改参数
	 * @param id
	 *            参数ID
	 * @param value
	 *            参数值
	 * @return
	 */
	public int modParam(int id, String value) {
		// Only pvalue is written; the row is matched by its id.
		String sql = "update sys_param set pvalue=? where id=?";
		int ret;
		// Arguments are passed in the same order as the placeholders: the value first, then the
		// id.
		ret = db.executeSql(sql, value, id);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000"))
			this.log(db.getMsg());
		return ret;
	}

	public int modParam(String code, String value) {
		// This overload matches the row by pcode instead of id.
		String sql = "update sys_param set pvalue=? where pcode=?";
		int ret;
		ret = db.executeSql(sql, value, code);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000"))
			this.log(db.getMsg());
		return ret;
	}

	public SysParamBean queryParam(String pcode) {
		String strSql = "select * from sys_param where pcode=?";
		// The single parameter is wrapped in an array for queryForBean.
		Object[] params = { pcode };
		SysParamBean ret = db.queryForBean(strSql, SysParamBean.class, params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000"))
			this.log(db.getMsg());
		return ret;
	}

	/**
	 * 根据ID查询参数
	 * @param id
	 *            参数ID
	 * @return
	 */
	public SysParamBean queryParam(int id) {
		String strSql = "select * from sys_param where id=?";
		SysParamBean ret = db.queryForBean(strSql, SysParamBean.class, id);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000"))
			this.log(db.getMsg());
		return ret;
	}

	/**
	 * 
	 * @param pType
	 *            参数类型
	 * @param pcode
	 *            参数编号
	 * @param ctl
	 *            是否可控
	 * @return
	 */
	public List<SysParamBean> queryParam(int pType, String pcode, int ctl) {
		List<Object> tmp = new ArrayList<Object>();
		// "where 1=1 " lets each optional filter start with " and". A blank pcode, a negative
		// pType or a negative ctl drops that filter. For example, pType=1, pcode=null and ctl=0
		// give " and ptype=? and ctl=?" with params [1, 0]. There is no paging, so every matching
		// row comes back.
		String strSql = "select * from sys_param where 1=1 ";
		if (!StrTool.isBlankStr(pcode)) {
			strSql += " and pcode=?";
			tmp.add(pcode);
		}
		if (pType >= 0) {
			strSql += " and ptype=?";
			tmp.add(pType);
		}
		if (ctl >= 0) {
			strSql += " and ctl=?";
			tmp.add(ctl);
		}

		Object[] params = new Object[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
			params[i] = tmp.get(i);

		List<SysParamBean> ret = db.queryForBeans(strSql, SysParamBean.class,
				params);
		String err = db.getErrCode();
		this.setErrCode(err);
		if (!err.equals("S000"))
			this.log(db.getMsg());
		return ret;
	}

}
