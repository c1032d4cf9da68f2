/*
 * Lists system function records through an instance-owned DAO and copies its error code after the
 * query; dispose releases the DAO before the parent's cleanup.
 */
package ms.core.utils;

import java.util.List;

import ms.core.bean.SysFuncBean;
import ms.core.dao.SysFuncDao;
import ms.core.object.CObject;

/**
 * 系统资源函数库
 *
 *
 */
public class SysFuncUtils extends CObject {

    private SysFuncDao dao = null;

    public SysFuncUtils() {
        dao = new SysFuncDao();
    }

    @Override
    public void dispose() {
        if (dao != null) {
            dao.dispose();
        }
        dao = null;
        super.dispose();
    }

    public List<SysFuncBean> querySysFunc() {
        List<SysFuncBean> funs = dao.querySysFunc();
        setErrCode(dao.getErrCode());
        return funs;
    }

    public static void main(String[] args) {

    }

}
