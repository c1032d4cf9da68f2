package ms.core.utils;

import java.util.Date;
import java.util.List;

import ms.core.bean.SysRuntimeBean;
import ms.core.dao.SysRuntimeDao;
import ms.core.object.CObject;

/**
 * 系统运行信息业务工具
 * 
 */
public class SysRuntimeUtils extends CObject {

	/**
	 * 数据接口
	 */
	private SysRuntimeDao dao = null;

	/**
	 * 构造方法
	 */
	public SysRuntimeUtils() {
		dao = new SysRuntimeDao();
	}

	/**
	 * 对象的销毁
	 */
	@Override
	public void dispose() {
		if (dao != null) {
			dao.dispose();
		}
		dao = null;
		super.dispose();
	}

	/**
	 * 删除系统运行信息
	 * 
	 * @param id 系统运行信息标识
	 * @return 1 成功 0 失败 -1对象已被销毁
	 */
	public int delSysRuntime(int id) {
		int ret = dao.delSysRuntime(id);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 删除指定日期范围的系统运行信息
	 * 
	 * @param fromDate 起始日期
	 * @param endDate 结束日期
	 * @return 1 成功 0 失败 -1对象已被销毁
	 */
	public int delSysRuntime(Date fromDate, Date endDate) {
		int ret = dao.delSysRuntime(fromDate, endDate);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 读取系统运行记录
	 * 
	 * @param id 记录标识
	 * @return 系统运行记录信息
	 */
	public SysRuntimeBean querySysRuntime(int id) {
		SysRuntimeBean ret = dao.querySysRuntime(id);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 统计指定时间范围内的系统运行记录数
	 * 
	 * @param fromtime 起始时间
	 * @param totime 结束时间
	 * @return 记录数
	 */
	public int querySysRuntime(Date fromtime, Date totime) {
		int rows = dao.querySysRuntime(fromtime, totime);
		this.setErrCode(dao.getErrCode());
		return rows;
	}

	/**
	 * page and pagesize are passed to the DAO unchanged.
	 */
	public List<SysRuntimeBean> querySysRuntime(Date fromtime, Date totime, int page, int pagesize) {
		List<SysRuntimeBean> logs = dao.querySysRuntime(fromtime, totime, page, pagesize);
		this.setErrCode(dao.getErrCode());
		return logs;
	}

	/**
	 * 记录系统运行信息
	 * 
	 * @param module 模块名称
	 * @param event 记录信息
	 */
	public static void logRuntime(String module, String event) {
		// This uses its own DAO and disposes it at once. Nothing is returned, so callers cannot
		// see whether the write succeeded.
		SysRuntimeDao dao = new SysRuntimeDao();
		dao.logSysRuntime(module, event);
		dao.dispose();
	}
}
