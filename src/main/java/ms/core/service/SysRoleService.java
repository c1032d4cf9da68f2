/*
 * Manages roles: creating, deleting, changing the display name and remark, assigning function
 * lists, and reading one role or a name-filtered list. Handlers parse the JSON string p, call
 * SysRoleUtils, capture its error code before dispose, and reply through XmlCodeParser. When a
 * delete, modify or function change reports affected rows, the handler calls
 * refreshOnlineUserRole. That method walks the live session map and recomputes the functions of
 * each session with a positive UID from its user's roles, so permission changes reach active
 * sessions without a new login.
 */
package ms.core.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.SysRoleBean;
import ms.core.bean.SysUserBean;
import ms.core.object.CObject;
import ms.core.support.Session;
import ms.core.tool.DateTimeTool;
import ms.core.tool.JsonTool;
import ms.core.tool.SessionTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.SysRoleUtils;
import ms.core.utils.SysUserUtils;

public class SysRoleService extends CObject {
	/**
	 * Reload the role functions of every logged-in user session.
	 */
	private synchronized void refreshOnlineUserRole(){
		// The session map comes from SessionTool; the method is synchronized, so calls on the same
		// instance do not rebuild sessions at the same time.
		Map<String, Session> ssns = SessionTool.getSession();
		if(ssns == null)
			return;
		
		SysUserUtils utls = new SysUserUtils();
		SysRoleUtils rtls = new SysRoleUtils();
		for(Map.Entry<String, Session> mp : ssns.entrySet()){
			Session ss = mp.getValue();
			// Sessions whose UID is below 1 are skipped, and so are those whose user lookup
			// returns null.
			if(ss.getUID() < 1)
				continue;
			
			SysUserBean u = utls.queryUser(ss.getId(), -1);
			if(u == null)
				continue;
			
			// The session's function list is replaced with the result for the user's current
			// roles.
			ss.setFuncs(rtls.queryRoleFunc(u.getRoles()));
		}
		// Both utilities are shared by every pass of the loop and released once at the end.
		utls.dispose();
		rtls.dispose();
	}
	
	public String newRole(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
		String rname = JsonTool.getStrValue(p, "roleName", null);
		String rcname = JsonTool.getStrValue(p, "roleCName", null);
		String remark = JsonTool.getStrValue(p, "remark", null);
		// Only roleName is required; roleCName and remark may be missing and are put into values
		// as read.
		if(StrTool.isBlankStr(rname))
			return XmlCodeParser.formatResultTips(false, "S005");
		
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("roleName", rname);
		values.put("roleCName", rcname);
		values.put("remark", remark);
		
		SysRoleUtils obj = new SysRoleUtils();
		int ret = obj.newRole(values);
		String err = obj.getErrCode();
		obj.dispose();
		
		// Creating a role does not call refreshOnlineUserRole; only the delete, modify and
		// function handlers do, when rows change.
		return XmlCodeParser.formatResultTips(ret > 0, err);
	}
	
	public String delRole(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
		int id = JsonTool.getIntValue(p, "id", 0);
		if(id < 1)
			return XmlCodeParser.formatResultTips(false, "S005");
		
		SysRoleUtils obj = new SysRoleUtils();
		int ret = obj.delRole(id);
		String err = obj.getErrCode();
		obj.dispose();
		
		if(ret > 0)
			refreshOnlineUserRole();
		
		return XmlCodeParser.formatResultTips(ret > 0, err);
	}
	
	public String modRole(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
		int id = JsonTool.getIntValue(p, "id", 0);
		String roleCName = JsonTool.getStrValue(p, "roleCName", null);
		// remark defaults to an empty string, so omitting it writes an empty remark.
		String remark = JsonTool.getStrValue(p, "remark", "");
		
		if(id < 1 || StrTool.isBlankStr(roleCName))
			return XmlCodeParser.formatResultTips(false, "S005");
		
		SysRoleUtils obj = new SysRoleUtils();
		Map<String, Object> cdt = new HashMap<String, Object>();
		cdt.put("id", id);
		
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("roleCName", roleCName);
		values.put("remark", remark);
		
		int ret = obj.modRole(values, cdt);
		String err = obj.getErrCode();
		obj.dispose();
		
		if(ret > 0)
			refreshOnlineUserRole();
		
		return XmlCodeParser.formatResultTips(ret > 0, err);
	}
	
	public String setRoleFunc(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
		int id = JsonTool.getIntValue(p, "id", 0);
		String funs = JsonTool.getStrValue(p, "funs", null);
		// funs is required while funEx defaults to an empty string; both are handed to setRoleFunc
		// unchanged.
		String funEx = JsonTool.getStrValue(p, "funEx", "");
		if(id < 1 || StrTool.isBlankStr(funs))
			return XmlCodeParser.formatResultTips(false, "S005");
		
		SysRoleUtils utls = new SysRoleUtils();
		int ret = utls.setRoleFunc(id, funs, funEx);
		String err = utls.getErrCode();
		utls.dispose();
		
		// The refresh runs only when rows were changed, and only after the role utility has been
		// disposed.
		if(ret > 0)
			refreshOnlineUserRole();
		
		return XmlCodeParser.formatResultTips(ret > 0, err);
	}
	
	private String formatRole(SysRoleBean role){
		String ret = JsonTool.beanToJson(role);
		// createTime is added as a formatted date-time string next to the serialized bean fields.
		ret = JsonTool.addNode(ret, "createTime", DateTimeTool.dateToDateTimeString(role.getCreateTime()));
		
		return ret;
	}
	
	/**
	 * Joins the roles with commas and removes the trailing comma when the list is non-empty,
	 * giving [] for an empty list.
	 */
	private String formatRole(List<SysRoleBean> roles){
		String data = "[";
		for(SysRoleBean r : roles)
			data = data + formatRole(r) + ",";
		
		if(roles.size() > 0)
			data = StrTool.deleteCharAt(data, data.length() - 1);
		data = data + "]";
		
		return data;
	}
	
	public String getRole(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
		int rid = JsonTool.getIntValue(p, "id", 0);
		if(rid < 1)
			return XmlCodeParser.formatResultTips(false, "S005");
		
		SysRoleUtils obj = new SysRoleUtils();
		SysRoleBean role = obj.queryRole(rid);
		String err = obj.getErrCode();
		obj.dispose();
		
		if(!err.equals("S000"))
			return XmlCodeParser.formatResultTips(false, err);
		// A null role is answered with S30D, the same code queryRole uses for an empty result.
		if(role == null)
			return XmlCodeParser.formatResultTips(false, "S30D");
		
		return XmlCodeParser.formatResultTitleData(true, err, "S003", formatRole(role));
	}
	
	public String queryRole(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
		// name defaults to an empty string; the utility decides which roles that matches.
		String name = JsonTool.getStrValue(p, "name", "");
		
		SysRoleUtils obj = new SysRoleUtils();
		List<SysRoleBean> rets = obj.queryRole(name);
		String err = obj.getErrCode();
		obj.dispose();
		
		if(!err.equals("S000"))
			return XmlCodeParser.formatResultTips(false, err);
		if(rets == null || rets.size() == 0)
			return XmlCodeParser.formatResultTips(false, "S30D");
		
		return XmlCodeParser.formatResultTitleData(true, err, "S003", formatRole(rets));
	}
}
