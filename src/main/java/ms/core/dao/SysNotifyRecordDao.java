/*
 * Stores and queries notification records in sys_notify_record through an IDbDrv that the
 * constructor opens and dispose closes. Records are added from a bean and are read or deleted by
 * id. Filtered counts and pages share getCondition, so a total matches the pages it describes.
 */
package ms.core.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ms.core.bean.SysNotifyRecordBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;

public class SysNotifyRecordDao extends CObject {

	private IDbDrv db = null;

	public SysNotifyRecordDao() {
		this.db = new DbUtilsDrv();
	}

	@Override
	public void dispose() {
		if (this.db != null)
			this.db.closeConnection();
		this.db = null;
		super.dispose();
	}

	public int addSysNotifyRecord(SysNotifyRecordBean obj) {
		// Binds the seven bean values in the same order as the column list.
		String sql = "insert into sys_notify_record(msgType,sender,receiver,title,content,sendTime,state)values(?,?,?,?,?,?,?);";
		Object[] params = new Object[] { obj.getMsgType(), obj.getSender(), obj.getReceiver(), obj.getTitle(), obj.getContent(),
				obj.getSendTime(), obj.getState() };
		int ret = this.db.executeSql(sql, params);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	public int delSysNotifyRecord(int id) {
		String sql = "delete from sys_notify_record where id=?";
		int ret = this.db.executeSql(sql, new Object[] { id });

		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	public SysNotifyRecordBean querySysNotifyRecord(int id) {
		String sql = "select * from sys_notify_record where id=?";
		SysNotifyRecordBean ret = this.db.queryForBean(sql, SysNotifyRecordBean.class, new Object[] { id });
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	/**
	 * Reads the lowercase keys fromtime, endtime, receiver and title. Each non-null value adds one
	 * condition and one parameter in the same order.
	 */
	private String getCondition(Map<String, Object> cdt, List<Object> params) {
		String ret = "";
		if (cdt.get("fromtime") != null) {
			ret += " and sendTime>=?";
			params.add(cdt.get("fromtime"));
		}
		if (cdt.get("endtime") != null) {
			ret += " and sendTime<=?";
			params.add(cdt.get("endtime"));
		}
		if (cdt.get("receiver") != null) {
			ret += " and receiver=?";
			params.add(cdt.get("receiver"));
		}
		if(cdt.get("title")!=null){
			ret+=" and title like ?";
			// The title is wrapped in % signs, so any record whose title contains the value
			// matches.
			params.add("%"+cdt.get("title")+"%");
		}
		return ret;
	}

	public int querySysNotifyRecord(Map<String, Object> cdt) {
		List<Object> tmp = new ArrayList<Object>();
		String sql = "select count(id) from sys_notify_record where 1>0 " + getCondition(cdt, tmp);
		Object[] params = new Object[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
			params[i] = tmp.get(i);
		// A null count, as from a failed query, is returned as 0.
		Long ret = (Long) this.db.queryFieldValue(sql, Long.class, params, 1);
		setErrCode(this.db.getErrCode());
		if (ret == null)
			return 0;
		return ret.intValue();
	}

	public List<SysNotifyRecordBean> querySysNotifyrecordList(Map<String, Object> cdt, int page, int pagesize) {
		List<Object> tmp = new ArrayList<Object>();
		String sql = "select * from sys_notify_record where 1>0" + getCondition(cdt, tmp);
		// Page numbers start at 1. For example, page 2 with pagesize 10 gives offset 10, with the
		// newest sendTime first.
		sql += String.format(" order by sendTime desc limit %d,%d", (page - 1) * pagesize,
				pagesize);
		Object[] params = new Object[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
			params[i] = tmp.get(i);
		List<SysNotifyRecordBean> ret = this.db.queryForBeans(sql, SysNotifyRecordBean.class, params);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);

		return ret;
	}

}
