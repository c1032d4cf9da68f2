/*
 * Reads field definitions from dic_field and updates them through an IDbDrv that the constructor
 * opens and dispose closes. The query methods log the driver message when the error code is not
 * S000.
 */
package ms.core.dao;

import java.util.List;
import java.util.Map;

import ms.core.bean.DicFieldBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;

public class DicFieldDao extends CObject {

	IDbDrv db = null;

	public DicFieldDao() {
		this.db = new DbUtilsDrv();
	}

	@Override
	public void dispose() {
		if (this.db != null)
			this.db.closeConnection();
		this.db = null;
		super.dispose();
	}

	public DicFieldBean queryField(int id) {
		String strSql = "select * from dic_field where id=?";
		Object[] params = new Object[] { id };
		DicFieldBean ret = this.db.queryForBean(strSql, DicFieldBean.class, params);
		String err = this.db.getErrCode();
		setErrCode(err);
		if (!err.equals("S000"))
			log(this.db.getMsg());
		return ret;
	}

	public List<DicFieldBean> queryField(String code) {
		// Fields for one code come back in showId order.
		String strSql = "select * from dic_field where code=? order by showId";
		Object[] params = new Object[] { code };
		List<DicFieldBean> ret = this.db.queryForBeans(strSql, DicFieldBean.class, params);
		String err = this.db.getErrCode();
		setErrCode(err);
		if (!err.equals("S000"))
			log(this.db.getMsg());
		return ret;
	}

	/**
	 * Passes both maps to modifyRecord on dic_field. Unlike the queries, a failure only sets the
	 * error code and is not logged.
	 */
	public int lockField(Map<String, Object> values, Map<String, Object> cdt) {
		int ret = this.db.modifyRecord("dic_field", values, cdt);
		setErrCode(this.db.getErrCode());
		return ret;
	}
}
