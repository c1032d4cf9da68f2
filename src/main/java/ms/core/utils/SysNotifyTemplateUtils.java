/*
 * Manages notification templates through a DAO owned by the instance: create with a name check,
 * update, delete with guards, look up by id or name, and count or page through them. Each path
 * leaves an error code here, and SendMailUtils reads templates by name and relies on that code
 * when the result is null.
 */
package ms.core.utils;

import java.util.List;
import java.util.Map;

import ms.core.bean.SysNotifyTemplateBean;
import ms.core.dao.SysNotifyTemplateDao;
import ms.core.object.CObject;

/**
 * 通知模板
 */
public class SysNotifyTemplateUtils extends CObject {

    private SysNotifyTemplateDao dao = null;

    public SysNotifyTemplateUtils() {
        super();
        dao = new SysNotifyTemplateDao();
    }

    @Override
    public void dispose() {
        if (dao != null) {
            dao.dispose();
        }
        dao = null;
        super.dispose();
    }

    public int newNotifyTemplate(Map<String, Object> values) {
        // The name must be a String under the key tempName; an existing template with that name
        // stops the insert with S400 and returns 0.
        String tempName = (String) values.get("tempName");
        SysNotifyTemplateBean tmp = dao.querySysNotifyTemplate(tempName);
        if (tmp != null) {
            setErrCode("S400");
            return 0;
        }
        int ret = dao.newSysNotifyTemplate(values);
        setErrCode(dao.getErrCode());
        return ret;
    }

    public int modNotifyTemplate(Map<String, Object> values, Map<String, Object> cdt) {
        int ret = dao.modSysNotifytemplate(values, cdt);
        setErrCode(dao.getErrCode());
        return ret;
    }

    public int delNotifyTemplate(int id) {
        SysNotifyTemplateBean tmp = dao.querySysNotifyTemplate(id);
        if (tmp == null) {
            setErrCode("S401");
            return 0;
        }
        // A template of type 0 cannot be deleted and gives S402, while a missing one gives S401;
        // both return 0 before the DAO delete runs.
        if (tmp.getType() == 0) {
            setErrCode("S402");
            return 0;
        }
        int ret = dao.delSysNotifyTemplate(tmp.getId());
        setErrCode(dao.getErrCode());
        return ret;
    }

    public SysNotifyTemplateBean getNotifyTemplate(int id) {
        SysNotifyTemplateBean ret = dao.querySysNotifyTemplate(id);
        String err = dao.getErrCode();
        setErrCode(err);
        // A DAO error returns null and keeps its code, while a clean query that finds nothing
        // returns null with S401.
        if (!err.equals("S000")) {
            return null;
        }
        if (ret == null) {
            setErrCode("S401");
        }
        return ret;
    }

    public SysNotifyTemplateBean getNotifyTemplate(String tempName) {
        SysNotifyTemplateBean ret = dao.querySysNotifyTemplate(tempName);
        String err = dao.getErrCode();
        setErrCode(err);
        // Same outcome rules as the id lookup: a DAO error keeps its own code, and a missing name
        // gives S401.
        if (!err.equals("S000")) {
            return null;
        }
        if (ret == null) {
            setErrCode("S401");
        }
        return ret;
    }

    public int queryNotifyTemplate(int msgType, String title) {
        int ret = dao.querySysNotifytemplate(msgType, title);
        setErrCode(dao.getErrCode());
        return ret;
    }

    public List<SysNotifyTemplateBean> queryNotifyTemplate(int msgType, String title, int page, int pagesize) {
        List<SysNotifyTemplateBean> rets = dao.querySysNotifytemplateList(msgType, title, page, pagesize);
        setErrCode(dao.getErrCode());
        return rets;
    }

}
