/*
 * Lists every row of sys_func ordered by code, through an IDbDrv that the constructor opens and
 * dispose closes.
 */
package ms.core.dao;

import java.util.List;

import ms.core.bean.SysFuncBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;

public class SysFuncDao extends CObject {

	IDbDrv db = null;

	public SysFuncDao() {
		this.db = new DbUtilsDrv();
	}

	@Override
	public void dispose() {
		if (this.db != null)
			this.db.closeConnection();
		this.db = null;
		super.dispose();
	}

	public List<SysFuncBean> querySysFunc() {
		String strSql = "select * from sys_func order by code";
		// Uses the overload without parameters because the statement has no placeholders.
		List<SysFuncBean> ret = this.db.queryForBeans(strSql, SysFuncBean.class);
		String err = this.db.getErrCode();
		setErrCode(err);
		if (!err.equals("S000"))
			log(this.db.getMsg());
		return ret;
	}

}
