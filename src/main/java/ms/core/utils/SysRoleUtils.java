package ms.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ms.core.bean.SysRoleBean;
import ms.core.dao.SysRoleDao;
import ms.core.dao.SysUserDao;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;

/**
 * 系统角色业务辅助类
 * 
 */
public class SysRoleUtils extends CObject {

	/**
	 * 数据接口
	 */
	private SysRoleDao dao = null;

	/**
	 * 构造方法
	 */
	public SysRoleUtils() {
		dao = new SysRoleDao();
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
	 * 添加新的角色信息
	 * 
	 * @param op 信息要素
	 * @return 1-成功 0-失败
	 */
	public int newRole(Map<String, Object> op) {
		// The role name must be new. A duplicate returns 0 with S30C, and the DAO insert is not
		// attempted.
		String rname = (String) op.get("roleName");
		SysRoleBean tmp = dao.queryRole(rname);
		if (tmp != null) {
			this.setErrCode("S30C");
			return 0;
		}
		int ret = dao.newRole(op);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 删除角色信息
	 * 
	 * @param id 角色标识
	 * @return 1-成功 0-失败 -1-查询出错
	 */
	public int delRole(int id) {
		// A query error returns -1 with the DAO code. A role that does not exist returns 0 with
		// S30D.
		SysRoleBean tmp = dao.queryRole(id);
		String err = dao.getErrCode();
		if (!err.equals("S000")) {
			this.setErrCode(err);
			return -1;
		}
		if (tmp == null) {
			this.setErrCode("S30D");
			return 0;
		}

		// 默认系统角色不能删除
		if (tmp.getRoleName().equalsIgnoreCase("admin")) {
			this.setErrCode("S30E");
			return 0;
		}

		SysUserDao uObj = new SysUserDao();
		// 先把用户角色下的该权限取消掉
		uObj.delUsersRole(tmp.getRoleName());
		uObj.dispose();

		int ret = dao.delRole(id);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 修改操作代码
	 * 
	 * @param roleName 角色代码
	 * @param roleCName 角色显示
	 * @param remark 角色描述
	 * @return 1-成功 0-失败
	 */
	public int modRole(String roleName, String roleCName, String remark) {
		int ret = dao.modRole(roleName, roleCName, remark);
		this.setErrCode(dao.getErrCode());
		// A zero result replaces the DAO code with S30D, meaning no role matched.
		if (ret == 0) {
			this.setErrCode("S30D");
		}
		return ret;
	}

	/**
	 * 修改角色信息
	 * 
	 * @param op 角色要素
	 * @param cdt 查询条件
	 * @return 1-成功 0-失败
	 */
	public int modRole(Map<String, Object> op, Map<String, Object> cdt) {
		int ret = dao.modRole(op, cdt);
		this.setErrCode(dao.getErrCode());
		if (ret == 0) {
			this.setErrCode("S30D");
		}
		return ret;
	}

	/**
	 * 设置操作
	 * 
	 * @param id 角色标识
	 * @param funs 权限集
	 * @param funEx 特殊权限
	 * @return 1-成功 0-失败
	 */
	public int setRoleFunc(int id, String funs, String funEx) {
		SysRoleBean role = dao.queryRole(id);
		if (role == null) {
			this.setErrCode("S30D");
			return 0;
		}

		// 删除权限的json标识特征 []
		funs = funs.replace("[", "");
		funs = funs.replace("]", "");
		funs = funs.replace("\"", "");

		// 再装配新的Json结构数据
		List<String> tmp = StrTool.spilitString(funs, ",");
		String jsonFun = "[";
		if (tmp != null) {
			for (int i = 0; i < tmp.size(); i++) {
				jsonFun += String.format("{\"id\":\"%s\"}", tmp.get(i));
				if (i < tmp.size() - 1) {
					jsonFun += ",";
				}
			}
		}
		jsonFun += "]";

		int ret = dao.setRoleFunc(id, jsonFun, funEx);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 查询角色权限
	 * 
	 * @param id 角色集
	 * @return 权限集
	 */
	public String queryRoleFunc(String id) {
		String funcs = dao.queryRoleFunc(id);
		this.setErrCode(dao.getErrCode());
		return funcs;
	}

	/**
	 * 查询角色信息
	 * 
	 * @param roleName 角色代码
	 * @return SysRoleBean 返回List对象
	 */
	public List<SysRoleBean> queryRole(String roleName) {
		List<SysRoleBean> rets = dao.queryRoles(roleName);
		this.setErrCode(dao.getErrCode());
		return rets;
	}

	/**
	 * 读取角色信息
	 * 
	 * @param id 角色标识
	 * @return SysRoleBean对象
	 */
	public SysRoleBean queryRole(int id) {
		SysRoleBean ret = dao.queryRole(id);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * Each row in roleAry is an object whose "id" holds a role name, the same shape setRoleFunc
	 * writes.
	 */
	private static boolean roleInRoles(SysRoleBean obj, String roleAry) {
		boolean exists = false;
		int n = JsonTool.sizeOfArray(roleAry);
		for (int i = 0; i < n; i++) {
			String role = JsonTool.getArrayRowStrValue(roleAry, i, "id", null);
			exists = role.equals(obj.getRoleName());
			if (exists) {
				break;
			}
		}
		return exists;
	}

	/**
	 * 读取角色信息
	 * 
	 * @param roleAry 角色名称的数组，可读取多个角色信息
	 * @return List对象，包含roleAry中出现的角色；无角色时为null
	 */
	public static List<SysRoleBean> indexOfRoles(String roleAry) {
		// An empty name loads every role, and the list is then filtered against roleAry. The
		// result is null only when no roles exist at all. When roles exist but none match, an
		// empty list is returned.
		SysRoleDao rdao = new SysRoleDao();
		List<SysRoleBean> tmp = rdao.queryRoles("");
		rdao.dispose();
		if (tmp == null || tmp.size() == 0) {
			return null;
		}
		List<SysRoleBean> rets = new ArrayList<SysRoleBean>();
		for (SysRoleBean role : tmp) {
			if (roleInRoles(role, roleAry)) {
				rets.add(role);
			}
		}
		return rets;
	}
}
