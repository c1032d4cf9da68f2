/*
 * Stores and reads login log entries and turns them into JSON text. Instance methods query through
 * an owned DAO and copy its error code, while the static methods stand alone: addUserLogin uses a
 * temporary DAO, and the formatters touch no database.
 */
package ms.core.utils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import ms.core.bean.SysLoginBean;
import ms.core.dao.SysLoginDao;
import ms.core.object.CObject;
import ms.core.support.IpEntry;
import ms.core.tool.DateTimeTool;
import ms.core.tool.IpTableTool;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;

/**
 * 系统登录日志
 *
 *
 */
public class SysLoginUtils extends CObject {

    private SysLoginDao dao = null;

    public SysLoginUtils() {
        dao = new SysLoginDao();
    }

    @Override
    public void dispose() {
        if (dao != null) {
            dao.dispose();
        }
        dao = null;
        super.dispose();
    }

    public SysLoginBean querySysLogin(int id, int uid) {
        SysLoginBean ret = dao.querySysLogin(id, uid);
        setErrCode(dao.getErrCode());
        return ret;
    }

    public int querySysLogin(Map<String, Object> cdt) {
        // Returns the DAO's int result for the condition map; the list overload below takes the
        // same map plus page and page size.
        int ret = dao.querySysLogin(cdt);
        setErrCode(dao.getErrCode());
        return ret;
    }

    public List<SysLoginBean> querySysLogin(Map<String, Object> cdt, int page, int pagesize) {
        List<SysLoginBean> rets = dao.querySysLogin(cdt, page, pagesize);
        setErrCode(dao.getErrCode());
        return rets;
    }

    public static String formatUserLogin(SysLoginBean obj) {
        String ret = JsonTool.beanToJson(obj);
        // The loginTime node is added as DateTimeTool's date-time string, so the time appears in
        // that text form.
        ret = JsonTool.addNode(ret, "loginTime", DateTimeTool.dateToDateTimeString(obj.getLoginTime()));
        return ret;
    }

    public static String formatUserLogin(List<SysLoginBean> objs) {
        String ret = "[";
        for (int i = 0; i < objs.size(); i++) {
            ret += formatUserLogin(objs.get(i)) + ",";
        }
        // Each item is followed by a comma, so the last comma is dropped when there is at least
        // one item; two items give [a,b] and an empty list gives [].
        if (objs.size() > 0) {
            ret = StrTool.deleteCharAt(ret, ret.length() - 1);
        }
        ret += "]";
        return ret;
    }

    /**
     * 添加系统登录日志
     *
     * @param uid
     * @param uname
     * @param unick
     * @param ip
     * @return
     */
    public static int addUserLogin(int uid, String uname, String unick, String ip) {
        SysLoginBean bean = new SysLoginBean();
        bean.setLoginIp(ip);
        bean.setLoginTime(new Date());
        bean.setUserId(uid);
        bean.setUserName(uname);
        bean.setUserNick(unick);
        // The login area comes from looking up the IP in IpTableTool before the row is written.
        IpEntry entry = IpTableTool.queryIp(ip);
        bean.setLoginArea(entry.getArea());
        SysLoginDao tmp = new SysLoginDao();
        int ret = tmp.addSysLogin(bean);
        tmp.dispose();
        return ret;
    }

}
