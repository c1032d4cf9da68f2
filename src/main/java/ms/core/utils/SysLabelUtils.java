/*
 * Reads and updates label records through a DAO owned by the instance and copies the DAO's error
 * code after each call; SendMailUtils uses the full list to fill templates.
 */
package ms.core.utils;

import java.util.List;
import java.util.Map;

import ms.core.bean.SysLabelBean;
import ms.core.dao.SysLabelDao;
import ms.core.object.CObject;

public class SysLabelUtils extends CObject {

    private SysLabelDao dao = null;

    public SysLabelUtils() {
        dao = new SysLabelDao();
    }

    @Override
    public void dispose() {
        if (dao != null) {
            dao.dispose();
        }
        dao = null;
        super.dispose();
    }

    public int updateSysLabels(Map<String, Object> values, Map<String, Object> cdt) {
        // The values and condition maps go to the DAO unchanged, and the count it returns is
        // passed back as is.
        int ret = dao.modSysLabel(values, cdt);
        setErrCode(dao.getErrCode());
        return ret;
    }

    public SysLabelBean querySysLabel(int id) {
        SysLabelBean ret = dao.querySysLabel(id);
        setErrCode(dao.getErrCode());
        return ret;
    }

    public List<SysLabelBean> querySysLabel() {
        List<SysLabelBean> rets = dao.querySysLabel();
        setErrCode(dao.getErrCode());
        return rets;
    }

}
