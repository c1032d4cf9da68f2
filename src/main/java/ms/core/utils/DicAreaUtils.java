/*
 * Wraps one area-dictionary DAO created in the constructor. Each instance method forwards to it
 * and copies the DAO's error code into this object, so a caller checks getErrCode after each call
 * and calls dispose when done, which leaves the DAO field null.
 */
package ms.core.utils;

import java.util.List;

import ms.core.bean.DicAreaBean;
import ms.core.dao.DicAreaDao;
import ms.core.object.CObject;

public class DicAreaUtils extends CObject {

    private DicAreaDao dao = null;

    public DicAreaUtils() {
        dao = new DicAreaDao();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (dao != null) {
            dao.dispose();
        }
        dao = null;
    }

    public String getAreaName(String areaCode) {
        DicAreaBean ret = dao.getAreaName(areaCode);
        setErrCode(dao.getErrCode());
        // A lookup that finds nothing yields null, while the error code still comes from the DAO.
        if (ret == null) {
            return null;
        }
        return ret.getAreaName();
    }

    public String getAreaFullName(String areaCode) {
        String ret = dao.getAreaFullName(areaCode);
        setErrCode(dao.getErrCode());
        return ret;
    }

    public List<DicAreaBean> queryDicArea(String areaCode, int depth) {
        List<DicAreaBean> rets = dao.queryDicArea(areaCode, depth);
        setErrCode(dao.getErrCode());
        return rets;
    }

    /**
     * 获取指定代码的地区名称
     *
     * @param code
     * @return
     */
    public static String codeOfArea(String code) {
        DicAreaUtils utls = new DicAreaUtils();
        String ret = utls.getAreaName(code);
        utls.dispose();
        return ret;
    }

}
