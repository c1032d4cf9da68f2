package ms.core.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ms.core.bean.SysRuntimeBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;
import ms.core.tool.DateTimeTool;

/**
 * 系统运行日志操作类
 */
public class SysRuntimeDao extends CObject {

	/**
	 * The driver is created when the field is initialized, so the constructor has nothing more to
	 * set.
	 */
	private IDbDrv db = new DbUtilsDrv();

	/**
	 * 构造函数
	 */
	public SysRuntimeDao() {
		super();
	}

	/**
	 * 释放资源
	 */
	@Override
	public void dispose() {
		if (this.db != null)
			this.db.closeConnection();
		this.db = null;
		super.dispose();
	}

	/**
	 * 保存系统运行日志
	 * @param module
	 *            模块名
	 * @param event
	 *            事件
	 */
	public void logSysRuntime(String module, String event) {
		String sql = "insert into sys_runtime(module,event,logtime) values(?,?,?);";
		Object[] params = { module, event, new Date() };
		// Neither the result nor the error code of this insert is kept, so callers cannot read
		// whether logging succeeded.
		this.db.executeSql(sql, params);
	}

	/**
	 * 根据ID删除系统运行日志
	 * 
	 * @param id
	 *            传入参数ID
	 * @return 表示是否成功的整数
	 */
	public int delSysRuntime(int id) {
		String sql = "delete from sys_runtime where id=?";
		int ret = db.executeSql(sql, id);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		this.setErrCode(code);
		return ret;
	}

	/**
	 * 删除开始时间在fromDate， 结束时间在endDate之内的系统运行日志
	 * 
	 * @param fromDate
	 *            开始时间
	 * @param endDate
	 *            结束时间
	 * @return 表示是否成功的整数
	 */
	public int delSysRuntime(Date fromDate, Date endDate) {
		String sql = "delete from sys_runtime where logtime>=? and logtime<?";
		// The upper bound here is exclusive and uses DateTimeTool.incDay(endDate, 1). The queries
		// below instead use an inclusive <= toTime.
		int ret = db.executeSql(sql, fromDate,
				DateTimeTool.incDay(endDate, 1));
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		this.setErrCode(code);

		return ret;
	}

	/**
	 * 根据ID查询系统运行日志记录
	 * 
	 * @param id
	 *            需要查询的系统运行日志ID
	 * @return 运行日志SysRuntimeBean
	 */
	public SysRuntimeBean querySysRuntime(int id) {
		String sql = "select * from sys_runtime where id=?";
		SysRuntimeBean ret = db.queryForBean(sql, SysRuntimeBean.class, id);
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		this.setErrCode(code);
		return ret;
	}

	/**
	 * 查询系统运行日志数量
	 * 
	 * @param fromTime
	 *            查询时间表示开始时间
	 * @param toTime
	 *            查询时间表示结束时间
	 * @return 运行日志的数量
	 */
	public int querySysRuntime(Date fromTime, Date toTime) {
		List<Object> tmp = new ArrayList<Object>();
		// Both bounds are inclusive, and either may be null to leave that side open. A null count
		// reads as 0.
		String sql = "select count(id) from sys_runtime where 1>0";
		if (fromTime != null) {
			sql = sql + " and logtime>=?";
			tmp.add(fromTime);
		}
		if (toTime != null) {
			sql = sql + " and logtime<=?";
			tmp.add(toTime);
		}
		Object[] params = new Object[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
			params[i] = tmp.get(i);
		Long v = (Long) this.db
				.queryFieldValue(sql, Long.class, params, 1);
		this.setErrCode(this.db.getErrCode());
		if (v == null) {
			return 0;
		} else {
			return v.intValue();
		}
	}

	/**
	 * 根据条件查询出系统运行日志的列表
	 * 
	 * @param fromTime
	 *            查询时间表示开始时间
	 * @param toTime
	 *            查询时间表示结束时间
	 * @param page
	 *            返回第几页的数据
	 * @param pageSize
	 *            每页返回条数
	 * @return 满足条件的log列表
	 */
	public List<SysRuntimeBean> querySysRuntime(Date fromTime, Date toTime,
			int page, int pageSize) {
		List<Object> tmp = new ArrayList<Object>();
		String sql = "select * from sys_runtime where 1>0";
		if (fromTime != null) {
			sql = sql + " and logtime>=?";
			tmp.add(fromTime);
		}
		if (toTime != null) {
			sql = sql + " and logtime<=?";
			tmp.add(toTime);
		}
		// Rows come newest first, and page is treated as 1-based: page 2 with pageSize 15 gives "
		// limit 15,15".
		sql += String.format(" order by logtime desc limit %d,%d",
				(page - 1) * pageSize, pageSize);
		Object[] params = new Object[tmp.size()];
		for (int i = 0; i < tmp.size(); i++)
			params[i] = tmp.get(i);
		List<SysRuntimeBean> ret = db.queryForBeans(sql, SysRuntimeBean.class,
				params);
		this.setErrCode(this.db.getErrCode());
		return ret;
	}

}
