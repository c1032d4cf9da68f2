/*
 * Reads and updates the sys_label table through an IDbDrv that the constructor opens and dispose
 * closes. Each method copies the driver's error code into this object and logs the driver message
 * when that code is not S000.
 */
package ms.core.dao;

import java.util.List;
import java.util.Map;

import ms.core.bean.SysLabelBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;

public class SysLabelDao extends CObject {

	private IDbDrv db = null;

	public SysLabelDao() {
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
	 * Updates sys_label rows using the driver's modifyRecord, passing the values map and the cdt
	 * condition map unchanged.
	 */
	public int modSysLabel(Map<String, Object> values, Map<String, Object> cdt) {
		int ret = this.db.modifyRecord("sys_label", values, cdt);
		String code = this.db.getErrCode();
		setErrCode(code);
		if (!code.equals("S000"))
			log(this.db.getMsg());
		return ret;
	}

	public SysLabelBean querySysLabel(int id) {
		String sql = "select * from sys_label where id=?";
		Object[] params = new Object[] { id };
		SysLabelBean ret = this.db.queryForBean(sql, SysLabelBean.class, params);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	/**
	 * Returns all labels with no filter or ordering.
	 */
	public List<SysLabelBean> querySysLabel() {
		String sql = "select * from sys_label";
		List<SysLabelBean> ret = this.db.queryForBeans(sql, SysLabelBean.class);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

}
