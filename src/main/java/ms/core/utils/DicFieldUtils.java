/*
 * Gives access to table-field dictionary records through a DAO owned by each instance; every
 * method copies the DAO's error code into this object, and dispose releases the DAO.
 */
package ms.core.utils;

import java.util.List;
import java.util.Map;

import ms.core.bean.DicFieldBean;
import ms.core.dao.DicFieldDao;
import ms.core.object.CObject;

public class DicFieldUtils extends CObject {

    private DicFieldDao dao = null;

    public DicFieldUtils() {
        dao = new DicFieldDao();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (dao != null) {
            dao.dispose();
        }
        dao = null;
    }

    public List<DicFieldBean> queryField(String code) {
        List<DicFieldBean> rets = dao.queryField(code);
        setErrCode(dao.getErrCode());
        return rets;
    }

    public DicFieldBean queryField(int id) {
        DicFieldBean ret = dao.queryField(id);
        setErrCode(dao.getErrCode());
        return ret;
    }

    public int modField(Map<String, Object> values, Map<String, Object> cdt) {
        // The change is handed to the DAO's lockField with the same values and condition maps, and
        // the count it returns comes back unchanged.
        int n = dao.lockField(values, cdt);
        setErrCode(dao.getErrCode());
        return n;
    }

    /**
     * 获取数据库表的字段信息，不分页
     *
     * @param code
     * @return
     */
    public static List<DicFieldBean> getTableField(String code) {
        // The temporary instance is disposed before returning, so the caller gets only the list
        // and never the error code.
        DicFieldUtils utls = new DicFieldUtils();
        List<DicFieldBean> rets = utls.queryField(code);
        utls.dispose();
        return rets;
    }

}
