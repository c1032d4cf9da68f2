/*
 * Reads the dic_const table through an IDbDrv that the constructor opens and dispose closes. Each
 * query copies the driver's error code into this object and logs the driver message when the code
 * is not S000. Rows can be fetched by id, by an exact code, name and constId triple, or as a list
 * filtered by code and name.
 */
package ms.core.dao;

import java.util.ArrayList;
import java.util.List;

import ms.core.bean.DicConstBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;
import ms.core.tool.StrTool;

public class DicConstDao extends CObject {

	IDbDrv db = null;

	public DicConstDao() {
		this.db = new DbUtilsDrv();
	}

	@Override
	public void dispose() {
		if (this.db != null)
			this.db.closeConnection();
		this.db = null;
		super.dispose();
	}

	public DicConstBean queryConst(int id) {
		String sql = "select * from dic_const where id=?";
		DicConstBean ret = this.db.queryForBean(sql, DicConstBean.class, new Object[] { id });
		String err = this.db.getErrCode();
		setErrCode(err);
		if (!err.equals("S000"))
			log(this.db.getMsg());
		return ret;
	}

	/**
	 * All three values are required matches, so a null argument is bound as a parameter just like
	 * any other value.
	 */
	public DicConstBean queryConst(String code, String name, int constId) {
		String sql = "select * from dic_const where code=? and name=? and constId=?";
		Object[] params = new Object[] { code, name, constId };
		DicConstBean ret = this.db.queryForBean(sql, DicConstBean.class, params);
		String err = this.db.getErrCode();
		setErrCode(err);
		if (!err.equals("S000"))
			log(this.db.getMsg());
		return ret;
	}

	public List<DicConstBean> queryConst(String code, String name) {
		String sql = "select * from dic_const where 1=1";
		List<Object> tmp = new ArrayList<Object>();
		// A blank code or name adds no condition, so two blank arguments return every row.
		if (!StrTool.isBlankStr(code)) {
			sql += " and code=?";
			tmp.add(code);
		}
		if (!StrTool.isBlankStr(name)) {
			sql += " and name=?";
			tmp.add(name);
		}
		// Ordering by constId keeps the list in a stable order however many filters apply.
		sql += " order by constId";
		// The parameter array follows the order in which conditions were appended, which matches
		// the order of the placeholders.
		Object[] params = new Object[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
			params[i] = tmp.get(i);
		List<DicConstBean> rets = this.db.queryForBeans(sql, DicConstBean.class, params);
		String err = this.db.getErrCode();
		setErrCode(err);
		if (!err.equals("S000"))
			log(this.db.getMsg());
		return rets;
	}

}
