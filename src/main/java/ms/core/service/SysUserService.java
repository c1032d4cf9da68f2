/*
 * Handles the user-management requests of the security module: login, logout and login status,
 * menus, creating, editing, deleting and listing users, roles, state, and the password flows. Each
 * public handler takes the request, response, a JSON parameter string and a session id, and
 * returns text built by XmlCodeParser. Database work goes through a new SysUserUtils per call,
 * which is disposed before returning, and its error code becomes the response code. Login state
 * lives in the SessionTool store under the session id, with matching login cookies. An optional
 * login delegate class, named in Consts.LOGIN_DELEGATE and called by reflection, can veto logins
 * and is notified of their outcome.
 */
package ms.core.service;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ms.core.bean.SysFuncBean;
import ms.core.bean.SysRoleBean;
import ms.core.bean.SysUserBean;
import ms.core.consts.Consts;
import ms.core.object.CObject;
import ms.core.support.Cookies;
import ms.core.support.ErrInfo;
import ms.core.support.MailSendResult;
import ms.core.support.Session;
import ms.core.tool.CookieTool;
import ms.core.tool.DateTimeTool;
import ms.core.tool.HttpTool;
import ms.core.tool.JsonTool;
import ms.core.tool.SessionTool;
import ms.core.tool.StrTool;
import ms.core.tool.SysTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.DicConstUtils;
import ms.core.utils.SendMailUtils;
import ms.core.utils.SysLoginUtils;
import ms.core.utils.SysParamUtils;
import ms.core.utils.SysRoleUtils;
import ms.core.utils.SysUserUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* IUSS核心业务模块系统安全模块用户管理业务处理类
*/
public class SysUserService extends CObject {
	/**
	 * Used only by the delegate helpers, to log reflection failures so that they never break the
	 * login flow.
	 */
	private static Logger logger = LogManager.getLogger(SysUserService.class);
	public SysUserService() { }
	/**
	 * 查询角色的权限功能清单
	 * @param roleAry 角色清单
	 * @return
	 */
	private String queryRoleFunc(String roleAry) {
		// Wraps SysRoleUtils so that it is always disposed; the result is the function list string
		// stored in the session as the user's permissions.
		SysRoleUtils utls = new SysRoleUtils();
		String ret = utls.queryRoleFunc(roleAry);
		utls.dispose();
		return ret;
	}
	/**
	 * 格式化用户信息
	 * @param u
	 * @return
	 */
	private String formatUser(SysUserBean u) {
		// Roles start as an empty JSON array, so a user with blank roles, or roles that resolve to
		// nothing, still gets "roles":[].
		String userRole = "[]";
		if(!StrTool.isBlankStr(u.getRoles())) {
			List<SysRoleBean> roles = SysRoleUtils.indexOfRoles(u.getRoles());
			if(roles!=null&&roles.size()>0) {
				for(SysRoleBean obj:roles) {
					// Each role becomes an object whose id is the role name and whose name is the
					// role's display name, appended to the array one row at a time.
					userRole = JsonTool.addRowToArray(userRole, String.format("{\"id\":\"%s\",\"name\":\"%s\"}", obj.getRoleName(),obj.getRoleCName()));
				}
			}
		}
		String su = JsonTool.beanToJson(u);
		// Password and salt are stripped from the bean's JSON, so neither ever reaches the client.
		su = JsonTool.delNode(su, "password");
		su = JsonTool.delNode(su, "salt");
		su = JsonTool.addNode(su, "createTime", DateTimeTool.dateToDateTimeString(u.getCreateTime()));
		su = JsonTool.addNode(su, "visitTime", DateTimeTool.dateToDateTimeString(u.getVisitTime()));
		// Type and state codes are turned into display text through dictionary group S004, and the
		// raw numeric fields stay beside the new names.
		su = JsonTool.addNode(su, "utypeName", DicConstUtils.codeOfValue("S004", "utype", u.getUtype()));
		su = JsonTool.addNode(su, "stateName", DicConstUtils.codeOfValue("S004", "state", u.getState()));
		su = JsonTool.addNode(su, "roles", userRole);

		// A blank photo URL is replaced by the default user photo, so the client always has an
		// image to show.
		if(StrTool.isBlankStr(u.getPhotoUrl()))
			su = JsonTool.addNode(su, "photoUrl", Consts.PHOTO_USER);

		return su;
	}
	/**
	 * 格式化用户信息
	 * @param us
	 * @return
	 */
	private String formatUser(List<SysUserBean> us) {
		// Joins the formatted users into a JSON array by adding a comma after each one and then
		// dropping the last character; for two users "[a,b," becomes "[a,b" and then "[a,b]".
		String data = "[";
		for(SysUserBean u:us) {
			data+= formatUser(u) + ",";
		}
		// The size check keeps the opening bracket from being deleted when the list is empty,
		// which yields "[]".
		if(us.size()>0) data = StrTool.deleteCharAt(data, data.length()-1);
		data += "]";
		return data;
	}

	/**
	 * 登录成功之后的处理，本处理方法处理过程必须放弃异常，否则影响登录过程的稳定性
	 * @param ssn
	 * @param cks
	 */
	private void doAfterLogin(Session ssn,Cookies cks) {
			//为空未配置登录委托
			if(StrTool.isBlankStr(Consts.LOGIN_DELEGATE)) return;
			// The delegate setting is read as "className:before,result,after". This hook calls the
			// third name with (Session, Cookies) on a new instance, and any exception is only
			// logged.
			try {
				List<String> tmp = StrTool.spilitString(Consts.LOGIN_DELEGATE, ":");
				// A setting without a class part, or with fewer than three method names, quietly
				// skips the hook.
				if(tmp==null || tmp.size()<2) return;
				String className = tmp.get(0);
				if(StrTool.isBlankStr(className)) return;
				tmp = StrTool.spilitString(tmp.get(1), ",");
				if(tmp==null || tmp.size()<3) return;
				String funcName = tmp.get(2);
				if(StrTool.isBlankStr(funcName)) return;
				Class<?> cls=Class.forName(className);
				Method method=cls.getMethod(funcName, Session.class,Cookies.class);
				method.invoke(cls.newInstance(),ssn,cks);
			} catch(Exception e) {
				logger.error(e, e);
			}
	}
	/**
	 * 登录结果的处理，包含登录成功和失败
	 * @param uname
	 * @param sid
	 * @param code
	 */
	private void doLoginResult(String uname,String sid,String code) {
			//为空未配置登录委托
			if(StrTool.isBlankStr(Consts.LOGIN_DELEGATE)) return;
			// Uses the same delegate setting as the after-login hook, but calls the second method
			// name with (userName, sessionId, resultCode). It is called on every login outcome
			// except a veto from the before-login check.
			try {
				List<String> tmp = StrTool.spilitString(Consts.LOGIN_DELEGATE, ":");
				if(tmp==null || tmp.size()<2) return;
				String className = tmp.get(0);
				if(StrTool.isBlankStr(className)) return;
				tmp = StrTool.spilitString(tmp.get(1), ",");
				if(tmp==null || tmp.size()<3) return;
				String funcName = tmp.get(1);
				if(StrTool.isBlankStr(funcName)) return;
				Class<?> cls=Class.forName(className);
				Method method=cls.getMethod(funcName, String.class, String.class, String.class);
				method.invoke(cls.newInstance(),uname,sid,code);
			} catch(Exception e) {
				logger.error(e, e);
			}
	}
	/**
	 * 登录成功之前的处理，用于进行登录校验
	 * @param uname
	 * @param sid
	 * @return
	 */
	private ErrInfo doBeforeLogin(String uname,String sid) {
			//为空未配置登录委托
			if(StrTool.isBlankStr(Consts.LOGIN_DELEGATE)) return null;
			try {
				List<String> tmp = StrTool.spilitString(Consts.LOGIN_DELEGATE, ":");
				if(tmp==null || tmp.size()<2) return null;
				String className = tmp.get(0);
				if(StrTool.isBlankStr(className)) return null;
				tmp = StrTool.spilitString(tmp.get(1), ",");
				if(tmp==null || tmp.size()<3) return null;
				String funcName = tmp.get(0);
				if(StrTool.isBlankStr(funcName)) return null;
				Class<?> cls=Class.forName(className);
				Method method=cls.getMethod(funcName, String.class ,String.class);
				String ret = (String) method.invoke(cls.newInstance(),uname,sid);
				ErrInfo info = (ErrInfo) JsonTool.jsonToBean(ret, ErrInfo.class);
				// A parsed result with a code is returned as is, and the caller treats only "S000"
				// as success.
				if(info!=null && info.getCode()!=null) return info;
			} catch(Exception e) {
				logger.error(e, e);
			}
			//委托出错或返回无法解析时，登录失败
			ErrInfo err = new ErrInfo();
			// Any reflection failure, or a reply that can't be parsed or has no code, ends here
			// and turns into S002, which blocks the login.
			err.setCode("S002");
			return err;
	}
	/**
	 * 登录是否需要简单验证码，从系统参数配置中获取
	 * @return
	 */
	private boolean codeLogin() {
		// The captcha requirement comes from the needCode system parameter; it is on only when the
		// value is "true" in any letter case.
		String tmp = SysParamUtils.codeOfValue("needCode");
		return tmp.equalsIgnoreCase("true");
	}
	/**
	 * 用户登录过程分为以下几个步骤
	 * 1、如果已经登录，判断登录标识是否合法，合法直接登录成功
	 * 2、检查用户登录需要的用户名和密码的传入参数，这两个参数是必须项
	 * 3、检查是否需要验证码登录，需要检查验证码的一致性，登录参数中需要传入验证码
	 * 4、通过SysUserUtils对象提供的用户登录验证方法完成登录，需要考虑登录错误和用户锁定、用户重置和正常登录的应当有不同的返回值
	 * 5、登录成功后将用户的基本信息封装成JSON字符串返回
	 *    用户登录成功后需要维护用户登员会话信息，会话信息中维护用户编号、用户姓名、用户类型、昵称、用户拥有的权限列表字符串等信息
	 *    如果传入参数为空返回一个登录参数缺失的错误
	 * @param req
	 * @param resp
	 * @param p
	 * @param sid
	 * @return
	 */
    public String userLogin(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	//3.会话登录处理
    	//登录可以通过两种方式，一种方式是用户凭据登录，另外一种方式是token登录
    	int uid = CookieTool.getUid(req);
    	// Uid, account and SAID come from the login cookies set by an earlier successful login,
    	// and are checked against the session below.
    	String account = CookieTool.getAccount(req);
    	String said = CookieTool.getSAID(req);
    	Session ssn = SessionTool.getSession(sid);
    	//如果session已经失效，需要使session信息失效并提示异常
    	if(ssn==null) {
    		// A missing session record means the session id is no longer known, so the container
    		// session is invalidated as well and S00E is returned.
    		HttpSession tmp = req.getSession();
    		if(tmp!=null) tmp.invalidate();
    		return XmlCodeParser.formatResultTips(false, "S00E");
    	}
    	//这里判断我们先获取session信息判断标识
    	if(ssn!=null&&!StrTool.isBlankStr(said)&&said.equals(SessionTool.encodeSAID(sid, uid ,account))) {
    		//已经登录之后直接返回
        	String url = SessionTool.getData(sid);
        	if(StrTool.isBlankStr(url)) url = Consts.PHOTO_USER;
			// A matching SAID means this session already logged in with these cookies, so the
			// cached user data is returned without checking credentials again. It uses the same
			// JSON shape as loginStatus, and a blank photo falls back to the default.
			String data = String.format("{\"uname\":\"%s\",\"nick\":\"%s\",\"utype\":%d,\"func\":%s,\"photo\":\"%s\"}",
					ssn.getUname(),ssn.getNick(),ssn.getUtype(),ssn.getFuncs(),url);
    		return XmlCodeParser.formatResultData(true, "S000",data);
    	}
    	//4.登录检查
    	String uname = JsonTool.getStrValue(p, "uname", null);
    	String pass  = JsonTool.getStrValue(p, "pass", null);
    	// Missing credentials are reported to the delegate as S005 before the failure is returned.
    	if(StrTool.isBlankStr(uname)||StrTool.isBlankStr(pass)) {
    		doLoginResult(uname, sid, "S005");
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	//5.在这里可以开发登录委托功能，可以单独形成会话使用，如果进行逻辑失败则认为登录失败
    	ErrInfo e = doBeforeLogin(uname,sid);
    	// A delegate veto returns its own code straight away, and doLoginResult is not called for
    	// it.
    	if(e!=null&&!e.getCode().equals("S000")) {
    		return XmlCodeParser.formatResultTips(false, e.getCode());
    	}
    	//6.验证码登录
    	String code = JsonTool.getStrValue(p, "code", null);
		// When a captcha is required, the code must match, in any letter case, the one stored in
		// the session; a mismatch or a blank code gives S004.
		if(codeLogin()&&(StrTool.isBlankStr(code)||!ssn.getCheckCode().equalsIgnoreCase(code))) {
    		doLoginResult(uname, sid, "S004");
			return XmlCodeParser.formatResultTips(false, "S004");
		}
    	//7.获取请求的IP地址，登录之后需要明显用户的IP访问地址，这个是有必要
    	String visitIp = HttpTool.getRequestRemoteIp(req);
    	//8.密码登录
    	SysUserUtils obj = new SysUserUtils();
    	// On failure userLogin returns null, and the SysUserUtils error code says why. On success
    	// that code is kept and sent as the response code, so a successful login can carry a code
    	// other than S000.
    	SysUserBean u = obj.userLogin(uname, pass, visitIp);
    	String err = obj.getErrCode();
    	obj.dispose();
    	if(u==null) {
    		doLoginResult(uname, sid, err);
    		return XmlCodeParser.formatResultTips(false, err);
    	}
		// The response body is built before the session changes, using the same formatting as
		// getUser.
		String data = formatUser(u);
		String ret = XmlCodeParser.formatResultData(true,err,data);

		//9.设置session
		//设置信息成功之后返回
		ssn.setId(u.getId());
		ssn.setUID(u.getUserId());
		ssn.setUname(u.getUserName());
		ssn.setUtype(u.getUtype());
		ssn.setNick(u.getNick());
		ssn.setFuncs(queryRoleFunc(u.getRoles()));
		ssn.setData(u.getPhotoUrl());
		SessionTool.setLoginSession(sid, ssn);

		//10.cookie的维护（id,userid,username,nick）
		Cookies cks = new Cookies();
		cks.setId(u.getId());
		cks.setUid(u.getUserId());
		cks.setUname(u.getUserName());
		cks.setNick(u.getNick());
		// The SAID cookie encodes the session id, user id and user name. It is the value that the
		// already-logged-in check above compares on later requests.
		cks.setSaid(SessionTool.encodeSAID(sid, u.getUserId(), u.getUserName()));
		CookieTool.setLoginCookie(resp, sid,cks);

		//11.增加用户的登录日志信息
		SysLoginUtils.addUserLogin(u.getUserId(), u.getUserName(), u.getNick(), HttpTool.getRequestRemoteIp(req));

    	//12.登录后续处理
    	doAfterLogin(ssn,cks);

    	//13.登录后续处理，登录成功登录之后通知对外接口登录成功
    	doLoginResult(uname, sid, "S000");
    	return ret;
    }
    /**
     * 登录状态检查
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String loginStatus(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	// Any uid of zero or less counts as not logged in.
    	int uid = SessionTool.getUid(sid);
    	if(uid<=0) {
			return XmlCodeParser.formatResultTips(false, "S302");
    	}
    	Session ssn = SessionTool.getSession(sid);
    	// The photo URL is taken from the session data stored at login, with the default photo
    	// when blank.
    	String url = SessionTool.getData(sid);
    	if(StrTool.isBlankStr(url)) url = Consts.PHOTO_USER;
		String data = String.format("{\"uname\":\"%s\",\"nick\":\"%s\",\"utype\":%d,\"func\":%s,\"photo\":\"%s\"}",
				ssn.getUname(),ssn.getNick(),ssn.getUtype(),ssn.getFuncs(),url);
		return XmlCodeParser.formatResultData(true,"S000",data);
    }
    /**
     * 用户注销
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String userLogout(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	// A caller that isn't logged in still gets a success result, with tip S302, rather than a
    	// failure.
    	if(SessionTool.getUid(sid)<1) return XmlCodeParser.formatResultTips(true, "S302");
    	// The server session is cleared before the cookies, so the old SAID can't be matched
    	// again.
    	SessionTool.invalidSession(sid);
    	CookieTool.clearLoginCookie(resp);
    	return XmlCodeParser.formatResultTips(true, "S000");
    }
    /**
     * 用户获取自身可以访问的菜单，需要在session中获取用户可以访问的菜单清单，之后进行过滤
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String getUserMenu(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	//获取session信息
    	int uid = SessionTool.getUid(sid);
    	if(uid<=0) return XmlCodeParser.formatResultTips(false, "S302");
    	// The permission list comes from the session that was filled in at login, or refreshed by
    	// setUserRole.
    	String funcs = SessionTool.getSession(sid).getFuncs();
       	//用户没有任何权限时返回空菜单
    	if(StrTool.isBlankStr(funcs)) return XmlCodeParser.formatResultData(true,"S000","[]");
    	SysUserUtils utls = new SysUserUtils();
    	// The permission string is matched against the function table, and the matching functions
    	// are returned as the menu list.
    	List<SysFuncBean> rets = utls.filterUserFunc(funcs);
    	String err = utls.getErrCode();
    	utls.dispose();
    	if(!err.equals("S000")) return XmlCodeParser.formatResultTips(false,err);
		return XmlCodeParser.formatResultData(true,err, JsonTool.listBeanToJson(rets));
    }
    /**
     * 创建新用户
     * 用户数据来源于数据传输，前台输入存在不规范的情况，需要检查其中的内容范围匹配度...
     * 这里仅仅是简单匹配，系统没有进行复杂处理，需要更加友好的数据修复
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String newUser(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	String uname = JsonTool.getStrValue(p, "uname", null);
    	String pass  = JsonTool.getStrValue(p, "password", null);
    	String nick  = JsonTool.getStrValue(p, "nick", null);
    	String email = JsonTool.getStrValue(p, "email", null);
    	String mobile= JsonTool.getStrValue(p, "mobile", null);
    	// utype defaults to 0 when it is absent, and only a negative value is rejected.
    	int utype    = JsonTool.getIntValue(p, "utype", 0);
    	//非空简单检查
    	if(StrTool.isBlankStr(uname)||StrTool.isBlankStr(pass)||utype<0) {
    		log("invalid new user parameter");
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	SysUserBean u = new SysUserBean();
    	u.setUserName(uname);
    	u.setPassword(pass);
    	u.setNick(nick);
    	u.setEmail(email);
    	u.setMobile(mobile);
    	u.setUtype(utype);
    	// New users start in state 1 with the fixed salt from Consts; hashing, if any, happens
    	// inside SysUserUtils.addUser.
    	u.setState(1);
    	u.setSalt(Consts.KEY_SALT);
    	SysUserUtils obj = new SysUserUtils();
    	// A count of zero or less means the insert failed, and the SysUserUtils error code is
    	// passed on.
    	int ret = obj.addUser(u);
    	String err = obj.getErrCode();
    	obj.dispose();
    	if(ret<=0) return XmlCodeParser.formatResultTips(false, err);
		return XmlCodeParser.formatResultTips(true,err);
    }
    /**
     * 删除用户，通过编号和用户编号来删除
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String delUser(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	int id = JsonTool.getIntValue(p, "id", 0);
    	if(id<1) return XmlCodeParser.formatResultTips(false, "S005");
    	// uid defaults to -1 and is passed along with id, which is required.
    	int uid = JsonTool.getIntValue(p, "uid", -1);
		SysUserUtils utls = new SysUserUtils();
		int ret = utls.delUser(id, uid);
		String err = utls.getErrCode();
		utls.dispose();
		return XmlCodeParser.formatResultTips(ret>0,err);
    }
    /**
     * 通用用户修改
     * @param forSelf
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    private String updateUser(boolean forSelf,HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	// In self mode the record is found by the session's user id and any id in the parameters
    	// is ignored. In admin mode it is found by the id parameter, and uid is set to -1.
    	int id = JsonTool.getIntValue(p, "id", 0);
    	int uid = 0;
    	if(forSelf) {
    		id = -1;
    		uid = SessionTool.getUid(sid);
       		if(uid<1) return XmlCodeParser.formatResultTips(false, "S302");
    	}else {
    		uid = -1;
        	if(id<1) return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	String nick  = JsonTool.getStrValue(p, "nick", null);
    	String email = JsonTool.getStrValue(p, "email", null);
    	String mobile= JsonTool.getStrValue(p, "mobile", null);
    	//也需要进行必要检查，这里检查昵称，电子邮件地址
    	if(StrTool.isBlankStr(nick)||StrTool.isBlankStr(email)) {
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	//修改用户信息，这里不包含用户密码
    	SysUserUtils obj = new SysUserUtils();
    	Map<String, Object> cdt = new HashMap<String,Object>();
    	// Only positive keys enter the condition map, so exactly one of id or userId selects the
    	// row that gets updated.
    	if(id>0) cdt.put("id", id);
    	if(uid>0) cdt.put("userId", uid);
    	Map<String, Object> values = new HashMap<String,Object>();
    	values.put("nick", nick);
    	values.put("email", email);
    	values.put("mobile", mobile);
    	int ret = obj.modUser(values,cdt);
    	String code = obj.getErrCode();
    	obj.dispose();
    	// The update succeeds only when at least one row changed; the password is never touched
    	// here.
    	boolean result = ret>0;
    	return XmlCodeParser.formatResultTips(result, code);
    }
    /**
     * 此处传入的id用户编号
     * 用户信息修改包括用户昵称、电子邮件、手机号码
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String modUser(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	// Admin edit: the target comes from the id parameter, and the caller's own login isn't
    	// checked here.
    	return updateUser(false, req, resp, p, sid);
    }
    /**
     * 修改登录用户的基本信息，用户编号从session中获取
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String modSelf(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	// Self edit: the target comes from the session's user id.
    	return updateUser(true, req, resp, p, sid);
    }
    /**
     * 设置用户的角色信息
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String setUserRole(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	//判断用户是否存在...
    	if(SessionTool.getUid(sid)<1) {
    		return XmlCodeParser.formatResultTips(false, "S302");
    	}
    	//获取用户参数
    	int id = JsonTool.getIntValue(p, "id", 0);
    	// roles is a comma-separated list of role ids in the parameters.
    	String tmp = JsonTool.getStrValue(p, "roles", null);
    	if(id<1 || StrTool.isBlankStr(tmp)) {
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	//1.编号查询用户是否存在
    	SysUserUtils obj = new SysUserUtils();
    	// The user must exist first (S305 if not), because its userId is needed below to refresh
    	// the cached session.
    	SysUserBean u = obj.queryUser(id, -1);
    	if(u==null) {
    		obj.dispose();
    		return XmlCodeParser.formatResultTips(false, "S305");
    	}
    	Map<String, Object> cdt = new HashMap<String,Object>();
    	cdt.put("id", id);
    	Map<String, Object> values = new HashMap<String,Object>();
    	// The list is rewritten as a JSON array of id objects; for example "1,3" becomes
    	// [{"id":"1"},{"id":"3"}].
    	String roles = "[";
    	List<String> lst = StrTool.spilitString(tmp, ",");
    	for(int i=0;i<lst.size();i++) {
    		roles+=String.format("{\"id\":\"%s\"}", lst.get(i));
    		if(i<lst.size()-1) roles+=",";
    	}
    	roles+="]";
    	values.put("roles", roles);
    	int ret = obj.modUser(values, cdt);
    	String err = obj.getErrCode();
    	obj.dispose();
    	//设置成功后判断缓存之中是否有该用户需要更新权限信息，这是需要的
    	if(ret>0) {
    		// If that user has a session, its permission list is rebuilt from the new roles at
    		// once, so menus change without logging in again.
    		Session ssn = SessionTool.getSession(u.getUserId());
    		if(ssn!=null) {
    			ssn.setFuncs(queryRoleFunc(roles));
    		}
    	}
    	return XmlCodeParser.formatResultTips(ret>0, err);
    }
    /**
     * 修改用户的登录密码信息，修改之前首先需要进行旧密码验证，
     * 旧密码验证通过之后则可以进行密码的修改
     * 密码修改只能自己进行密码修改，所以我们直接这样获取用户编号...
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String setPassword(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	int uid = SessionTool.getUid(sid);
    	if(uid<1) return XmlCodeParser.formatResultTips(false, "S302");
    	// Both passwords default to "" so that the blank check covers missing keys.
    	String oldPass = JsonTool.getStrValue(p, "oldpass", "");
    	String newPass = JsonTool.getStrValue(p, "newpass", "");
    	if(StrTool.isBlankStr(oldPass)||StrTool.isBlankStr(newPass)) {
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	SysUserUtils obj = new SysUserUtils();
    	// The row is chosen by user id alone (-1 for id); SysUserUtils checks the old password
    	// before saving the new one.
    	int ret = obj.setPassword(-1,uid, oldPass, newPass);
    	String code = obj.getErrCode();
    	obj.dispose();
    	return XmlCodeParser.formatResultTips(ret>0, code);
    }
    /**
     * 重置用户密码
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String resetPassword(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
       	int id = JsonTool.getIntValue(p, "id", 0);
       	String newPass = JsonTool.getStrValue(p, "newpass","");
       	if(id<1 || StrTool.isBlankStr(newPass)) {
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
       	SysUserUtils obj = new SysUserUtils();
       	// The admin reset is keyed by the record id and needs no old password.
       	int ret = obj.resetPassword(id, newPass);
        String code = obj.getErrCode();
        obj.dispose();
    	return XmlCodeParser.formatResultTips(ret>0, code);
    }
    /**
     * 修改登录密码，采用的是随机验证码
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String resetPasswordEx(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	int uid = JsonTool.getIntValue(p, "uid", 0);
    	String code = JsonTool.getStrValue(p, "code", null);
    	String pass = JsonTool.getStrValue(p, "password", null);
    	//随机验证码的匹配由resetPassword完成
    	if(StrTool.isBlankStr(code)||uid<1||StrTool.isBlankStr(pass)) {
    		// Missing input here answers S30F, the same code checkRandCode gives for a wrong
    		// random code.
    		return XmlCodeParser.formatResultTips(false, "S30F");
    	}
    	SysUserUtils obj = new SysUserUtils();
    	// This overload checks the emailed random code against the user's record before it sets
    	// the password.
    	int ret = obj.resetPassword(uid,code,pass);
    	String err = obj.getErrCode();
    	obj.dispose();
    	return XmlCodeParser.formatResultTips(ret>0, err);
    }
    /**
     * 找回密码邮件发送
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String sendFindPasswordMail(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	//这里传入的第一个参数是登录名称，之后只能通过登录名称查询用户，然后发送电子邮件...
    	String uname = JsonTool.getStrValue(p, "uname", null);
    	// code is the captcha from the session, not the random code sent by email.
    	String code  = JsonTool.getStrValue(p, "code", null); //简单验证码
    	if(StrTool.isBlankStr(code)||StrTool.isBlankStr(uname)) {
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	//简单登录验证码校验
    	if(!code.equalsIgnoreCase(SessionTool.getCheckCode(sid))) {
    		return XmlCodeParser.formatResultTips(false, "S004");
    	}
    	//简单验证码用完之后就失效，以表明每一次的验证码都不同
    	SessionTool.setCheckCode(sid, SysTool.makeUUID(""));
    	//对于昵称不能认为是唯一编码，所以不能用来作为传输参数
    	SysUserUtils utls = new SysUserUtils();
    	// Users are looked up by login name, since nicknames need not be unique.
    	SysUserBean user = utls.queryUser(uname);
    	String err = utls.getErrCode();
    	if(!err.equals("S000")) {
    		utls.dispose();
    		return XmlCodeParser.formatResultTips(false, err);
    	}
    	if(user==null) {
    		utls.dispose();
    		return XmlCodeParser.formatResultTips(false, "S305");
    	}
    	if(StrTool.isBlankStr(user.getEmail())) {
    		utls.dispose();
    		return XmlCodeParser.formatResultTips(false, "S30G");
    	}
    	// These tags fill the findPassword mail template: user id, nick, site URL and name, and
    	// the random code.
    	List<NameValuePair> tags = new ArrayList<NameValuePair>();
    	//生成当前用户的随机数验证码
    	String randcode = SysTool.makeUUID("");
    	//随机数验证码的信息不存放在session中，存放在用户信息中
    	//封装模板需要的标签
    	tags.add(new BasicNameValuePair("uid",String.format("%d", user.getUserId())));
    	tags.add(new BasicNameValuePair("nick",user.getNick()));
    	tags.add(new BasicNameValuePair("weburl", SysParamUtils.codeOfValue("weburl")));
    	tags.add(new BasicNameValuePair("webname", SysParamUtils.codeOfValue("webname")));
    	tags.add(new BasicNameValuePair("code", randcode));
    	//发送电子邮件
    	MailSendResult ret = SendMailUtils.sendEMail("findPassword", user.getEmail(), tags);
    	System.out.println(ret.getMmsg());
    	// The random code is saved to the user's record only after the mail is sent, so a failed
    	// send leaves any earlier code in place.
    	if("S000".equals(ret.getMcode())) {
    		//发送邮件成功之后将验证码信息存放到当前用户信息中
    		Map<String, Object> values = new HashMap<String,Object>();
    		values.put("randcode", randcode);
    		Map<String, Object> cdt = new HashMap<String,Object>();
    		cdt.put("id", user.getId());
    		utls.modUser(values, cdt);
    		utls.dispose();
    		//返回邮箱信息给客户端，如果成功则用户进入下一步
    		String email = user.getEmail().replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
    		String data = JsonTool.addNode("{}", "email", email);
    		return XmlCodeParser.formatResultData(true, ret.getMcode(), data);
    	}else {
    		utls.dispose();
        	return XmlCodeParser.formatResultTips(false, ret.getMcode());
    	}
    }
    /**
     * 电子邮件找回密码过程中客户端向服务器提交随机数验证码
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String checkRandCode(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	int uid = JsonTool.getIntValue(p, "uid", -1);
    	String code = JsonTool.getStrValue(p, "code", null);
    	if(StrTool.isBlankStr(code)||uid<1) {
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	SysUserUtils utls = new SysUserUtils();
    	// The user is looked up by user id (-1 for the record id), the uid that was placed in the
    	// recovery mail.
    	SysUserBean user = utls.queryUser(-1,uid);
    	String err = utls.getErrCode();
    	utls.dispose();
    	if(!err.equals("S000")) {
    		return XmlCodeParser.formatResultTips(false, err);
    	}
    	if(user==null) {
    		return XmlCodeParser.formatResultTips(false, "S305");
    	}
    	// The comparison is exact and case-sensitive. Success leaves the stored code in place, and
    	// the password itself is set later by resetPasswordEx.
    	if(!code.equals(user.getRandcode())) {
    		return XmlCodeParser.formatResultTips(false, "S30F");
    	}
    	return XmlCodeParser.formatResultTips(true, "S000");
    }
    /**
     * 密码校验，用于进行用户操作必须的身份验证
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String checkPassword(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	int uid = SessionTool.getUid(sid);
    	if(uid<1) return XmlCodeParser.formatResultTips(false, "S302");
    	String password = JsonTool.getStrValue(p, "password", "");
    	if(StrTool.isBlankStr(password)) {
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	SysUserUtils obj = new SysUserUtils();
    	// The user id comes from the session, so only the logged-in user's own password can be
    	// checked.
    	int ret = obj.checkPassword(uid, password);
    	String code = obj.getErrCode();
    	obj.dispose();
    	return XmlCodeParser.formatResultTips(ret>0, code);
    }

    /**
     * 修改用户的状态--激活、锁定和冻结
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String setUserState(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	//判断用户是否存在...
    	if(SessionTool.getUid(sid)<1) {
    		return XmlCodeParser.formatResultTips(false, "S302");
    	}
    	//获取用户参数
    	int id = JsonTool.getIntValue(p, "id", -1);
    	int state = JsonTool.getIntValue(p, "state", -1);
    	// State must be 0, 1 or 2; anything else, or a missing id, gives S005.
    	if(id<1||state<0||state>2) {
    		return XmlCodeParser.formatResultTips(false, "S005");
    	}
    	SysUserUtils utls = new SysUserUtils();
    	Map<String, Object> values = new HashMap<String,Object>();
    	values.put("state", state);
    	Map<String, Object> cdt = new HashMap<String,Object>();
    	cdt.put("id", id);
    	int ret = utls.modUser(values, cdt);
    	String err = utls.getErrCode();
    	utls.dispose();
    	// A database error code takes priority; with S000, success still needs a changed row.
    	if(!err.equals("S000")) {
    		return XmlCodeParser.formatResultTips(false, err);
    	}
    	return XmlCodeParser.formatResultTips(ret>0, err);
    }
    /**
     * 查询用户
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String getUser(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	if(SessionTool.getUid(sid)<1) {
    		return XmlCodeParser.formatResultTips(false, "S302");
    	}
    	int id = JsonTool.getIntValue(p, "id", 0);
    	if(id<1) return XmlCodeParser.formatResultTips(false, "S005");
    	// uid is optional (-1) and is passed with the required record id.
    	int uid = JsonTool.getIntValue(p, "uid", -1);
    	SysUserUtils utls = new SysUserUtils();
    	SysUserBean ret = utls.queryUser(id,uid);
    	String err = utls.getErrCode();
    	utls.dispose();
    	if(!err.equals("S000")) {
    		return XmlCodeParser.formatResultTips(false, err);
    	}
    	if(ret==null) {
    		return XmlCodeParser.formatResultTips(false, "S305");
    	}
    	String data = formatUser(ret);
		return XmlCodeParser.formatResultData(true,err,data);
    }
    /**
     * 查询自己的信息
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String getSelf(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	int uid = SessionTool.getUid(sid);
    	if(uid<1) {
    		return XmlCodeParser.formatResultTips(false, "S302");
    	}
    	SysUserUtils utls = new SysUserUtils();
    	// The record is chosen by the session's user id (-1 for the record id), so no id parameter
    	// is needed.
    	SysUserBean ret = utls.queryUser(-1,uid);
    	String err = utls.getErrCode();
    	utls.dispose();
    	if(!err.equals("S000")) {
    		return XmlCodeParser.formatResultTips(false, err);
    	}
    	if(ret==null) {
    		return XmlCodeParser.formatResultTips(false, "S305");
    	}
    	String data = formatUser(ret);
		return XmlCodeParser.formatResultData(true,err,data);
    }
    /**
     * 查询系统中的用户列表，在用户进行查询的时候可以进行其他条件的选择
     * @param req
     * @param resp
     * @param p
     * @param sid
     * @return
     */
    public String queryUser(HttpServletRequest req,HttpServletResponse resp,String p,String sid) {
    	//获取检索参数
    	int state = JsonTool.getIntValue(p, "state", -1);
    	int utype = JsonTool.getIntValue(p, "utype", -1);
    	// Paging is on unless pageQuery is given as something other than "Y". When it is on, page
    	// defaults to 1 and pagesize to Consts.PAGE_SIZE.
    	String pageQuery = JsonTool.getStrValue(p, "pageQuery", "Y");
    	boolean isPage = "Y".equals(pageQuery);
    	int page = JsonTool.getIntValue(p, "page", -1);
    	if(page<=0&&isPage) page = 1;
    	int pagesize = JsonTool.getIntValue(p, "pagesize", -1);
    	if(pagesize<=0&&isPage) pagesize = Consts.PAGE_SIZE;
    	String uname = JsonTool.getStrValue(p, "uname", null);
    	String mobile = JsonTool.getStrValue(p, "mobile", null);
    	String email = JsonTool.getStrValue(p, "email", null);
    	//获取检索必要参数
    	Map<String, Object> cdt = new HashMap<String,Object>();
    	if(!StrTool.isBlankStr(uname)) {
    		cdt.put("userName", uname);
    	}
    	// The state filter is applied only for 0 to 2; utype applies for any value of zero or
    	// more, and blank text filters are left out.
    	if(state>=0&&state<=2)
    		cdt.put("state", state);
    	if(utype>=0)
    		cdt.put("utype", utype);
    	if(!StrTool.isBlankStr(mobile))
    		cdt.put("mobile", mobile);
    	if(!StrTool.isBlankStr(email))
    		cdt.put("email", email);
    	//执行查询
    	SysUserUtils utls = new SysUserUtils();
    	int count = 0;
    	int pages = 0;
    	if(isPage) {
    		// The count and page total are worked out only when paging; otherwise count and pages
    		// stay 0, and page and pagesize keep what was passed in, -1 when absent.
    		count = utls.queryUser(cdt);
    		pages = calculatePages(count,pagesize);
    		// A page past the computed total is refused with S006 before the list query runs.
    		if(page>pages) {
	    		utls.dispose();
	    		return XmlCodeParser.formatResultTips(false, "S006");
    		}
    	}
		List<SysUserBean> users = utls.queryUser(cdt, page, pagesize);
		String err = utls.getErrCode();
		utls.dispose();
		if(!err.equals("S000")) {
    		return XmlCodeParser.formatResultTips(false, err);
		}
    	// The formatted list is returned with the page number, page total, page size and row
    	// count, as the paged result that XmlCodeParser builds.
    	return XmlCodeParser.formatResultTitlePageData(err, "S004", page, pages, pagesize, count, formatUser(users));
    }
}
