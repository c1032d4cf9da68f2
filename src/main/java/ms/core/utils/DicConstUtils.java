/*
 * Forwards constant-dictionary queries to a DAO owned by the instance and mirrors the DAO's error
 * code after every call; dispose releases the DAO before the parent's own cleanup.
 */
package ms.core.utils;

import java.util.List;

import ms.core.bean.DicConstBean;
import ms.core.dao.DicConstDao;
import ms.core.object.CObject;

public class DicConstUtils extends CObject {

    private DicConstDao dao = null;

    public DicConstUtils() {
        dao = new DicConstDao();
    }

    @Override
    public void dispose() {
        if (dao != null) {
            dao.dispose();
        }
        dao = null;
        super.dispose();
    }

    public DicConstBean queryConst(int id) {
        DicConstBean ret = dao.queryConst(id);
        String err = dao.getErrCode();
        setErrCode(err);
        return ret;
    }

    public List<DicConstBean> queryConst(String code, String name) {
        List<DicConstBean> ret = dao.queryConst(code, name);
        setErrCode(dao.getErrCode());
        return ret;
    }

    /**
     * 指定代码值的名称
     *
     * @param code
     * @param name
     * @param constId
     * @return
     */
    public static String codeOfValue(String code, String name, int constId) {
        // Uses a short-lived DAO directly rather than an instance, so no error code survives: a
        // failed lookup and a missing entry both come back as null, and a hit returns the
        // constant's value.
        DicConstDao tmp = new DicConstDao();
        DicConstBean ret = tmp.queryConst(code, name, constId);
        tmp.dispose();
        if (ret == null) {
            return null;
        }
        return ret.getConstValue();
    }

}
