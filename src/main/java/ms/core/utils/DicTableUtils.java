/*
 * Looks up table definitions, either as a list filtered by type and code or singly by id, through
 * an instance-owned DAO whose error code is copied after each call; dispose must follow use.
 */
package ms.core.utils;

import java.util.List;

import ms.core.bean.DicTableBean;
import ms.core.dao.DicTableDao;
import ms.core.object.CObject;

public class DicTableUtils extends CObject {

    private DicTableDao dao = null;

    public DicTableUtils() {
        dao = new DicTableDao();
    }

    @Override
    public void dispose() {
        if (dao != null) {
            dao.dispose();
        }
        dao = null;
        super.dispose();
    }

    public List<DicTableBean> queryTable(int itype, String code) {
        List<DicTableBean> tbs = dao.queryDicTable(itype, code);
        setErrCode(dao.getErrCode());
        return tbs;
    }

    public DicTableBean getTable(int id) {
        DicTableBean ret = dao.getTableDef(id);
        setErrCode(dao.getErrCode());
        return ret;
    }

}
