package ms.core.utils;

import java.util.List;
import java.util.Map;

import ms.core.bean.SysVisitBean;
import ms.core.dao.SysVisitDao;
import ms.core.object.CObject;
import ms.core.tool.SessionTool;
import ms.core.tool.StrTool;

/**
 * 系统领域访问业务工具类
 * 
 */
public class SysVisitUtils extends CObject {

	/** 数据接口 */
	private SysVisitDao dao = null;

	/** 构造方法 */
	public SysVisitUtils() {
		dao = new SysVisitDao();
	}

	/**
	 * 对象销毁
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
	 * 添加领域访问信息
	 * 
	 * @param module 领域
	 * @param event 事件
	 * @param visitor 访问者
	 * @param ip 访问IP
	 * @param vtype 访问者类型，访客为-1
	 * @return 1-成功 0-失败
	 */
	private int addSysVisit(String module, String event, String visitor, String ip, int vtype) {
		SysVisitBean obj = new SysVisitBean();
		obj.setModule(module);
		obj.setEvent(event);
		// A blank visitor is recorded as "访客" with vtype -1, whatever type was passed in.
		// Anonymous visits therefore all share one type.
		if (StrTool.isBlankStr(visitor)) {
			visitor = "访客";
			vtype = -1;
		}
		obj.setVisitor(visitor);
		obj.setVisitIp(ip);
		obj.setVtype(vtype);
		int ret = dao.addSysVisit(obj);
		String err = dao.getErrCode();
		this.setErrCode(err);
		return ret;
	}

	/**
	 * 删除领域访问信息
	 * 
	 * @param id 领域访问信息标识
	 * @return 1-成功 0-失败
	 */
	public int delSysVisit(int id) {
		int ret = dao.delSysVisit(id);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 通过标识读取领域访问信息
	 * 
	 * @param id 领域访问信息标识
	 * @return SysVisitBean对象，如果不存在则为null
	 */
	public SysVisitBean getSysVisit(int id) {
		SysVisitBean ret = dao.querySysVisit(id);
		String err = dao.getErrCode();
		this.setErrCode(err);
		return ret;
	}

	/**
	 * 按条件统计领域访问信息记录数
	 * 
	 * @param cdt 读取条件集
	 * @return 记录数
	 */
	public int querySysVisit(Map<String, Object> cdt) {
		// This counts matching records only. The paged overload returns the rows themselves.
		int ret = dao.querySysVisit(cdt);
		String err = dao.getErrCode();
		this.setErrCode(err);
		return ret;
	}

	public List<SysVisitBean> querySysVisit(Map<String, Object> cdt, int page, int pagesize) {
		List<SysVisitBean> rets = dao.querySysVisit(cdt, page, pagesize);
		String err = dao.getErrCode();
		this.setErrCode(err);
		return rets;
	}

	/**
	 * 记录访问信息
	 * 
	 * @param module 领域
	 * @param event 事件
	 * @param sid 会话标识
	 * @param ip 访问IP
	 */
	public static void addSysVisit(String module, String event, String sid, String ip) {
		// The account and its type come from the session. A session with no account is logged as a
		// guest. The result and error code are discarded once the instance is disposed.
		SysVisitUtils utls = new SysVisitUtils();
		String visitor = SessionTool.getAccount(sid);
		int vtype = SessionTool.getAccountType(sid);
		utls.addSysVisit(module, event, visitor, ip, vtype);
		utls.dispose();
	}
}
