/*
 * Reads table definitions from dic_table through an IDbDrv that the constructor opens and dispose
 * closes. Each query copies the driver's error code into this object and logs the driver message
 * when the code is not S000.
 */
package ms.core.dao;

import java.util.ArrayList;
import java.util.List;

import ms.core.bean.DicTableBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;
import ms.core.tool.StrTool;

public class DicTableDao extends CObject {

	IDbDrv db = null;

	public DicTableDao() {
		this.db = new DbUtilsDrv();
	}

	@Override
	public void dispose() {
		if (this.db != null)
			this.db.closeConnection();
		this.db = null;
		super.dispose();
	}

	public DicTableBean getTableDef(int id) {
		String strSql = "select * from dic_table where id=?";
		DicTableBean ret = this.db.queryForBean(strSql, DicTableBean.class, new Object[] { id });
		String err = this.db.getErrCode();
		setErrCode(err);
		if (!err.equals("S000"))
			log(this.db.getMsg());
		return ret;
	}

	public List<DicTableBean> queryDicTable(int iType, String code) {
		String strSql = "select * from dic_table";
		List<Object> list = new ArrayList<Object>();
		// A non-blank code takes priority, and iType is then ignored. With a blank code, rows are
		// filtered by itype only.
		if (!StrTool.isBlankStr(code)) {
			strSql += " where code=?";
			list.add(code);
		} else {
			strSql += " where itype=?";
			list.add(iType);
			if (!StrTool.isBlankStr(code)) {
				strSql += " and code=?";
				list.add(code);
			}
		}
		// The list is copied into an array in order, so the parameters line up with the
		// placeholders in strSql.
		Object[] params = new Object[list.size()];
		for (int i = 0; i < list.size(); i++)
			params[i] = list.get(i);
		List<DicTableBean> rets = this.db.queryForBeans(strSql, DicTableBean.class, params);
		String err = this.db.getErrCode();
		setErrCode(err);
		if (!err.equals("S000"))
			log(this.db.getMsg());
		return rets;
	}

}
