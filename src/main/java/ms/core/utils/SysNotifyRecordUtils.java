/*
 * Adds, deletes and queries notification records through a DAO owned by the instance and copies
 * its error code after each call; SendMailUtils writes one record here per send attempt.
 */
package ms.core.utils;

import java.util.List;
import java.util.Map;

import ms.core.bean.SysNotifyRecordBean;
import ms.core.dao.SysNotifyRecordDao;
import ms.core.object.CObject;

/**
 * 系统通知记录
 */
public class SysNotifyRecordUtils extends CObject {

  private SysNotifyRecordDao dao = null;

  public SysNotifyRecordUtils() {
    dao = new SysNotifyRecordDao();
  }

  @Override
  public void dispose() {
    if (dao != null) {
      dao.dispose();
    }
    dao = null;
    super.dispose();
  }

  public int newSysNotifyRecord(SysNotifyRecordBean obj) {
    int ret = dao.addSysNotifyRecord(obj);
    setErrCode(dao.getErrCode());
    return ret;
  }

  public int delSysNotifyRecord(int id) {
    int ret = dao.delSysNotifyRecord(id);
    setErrCode(dao.getErrCode());
    return ret;
  }

  public SysNotifyRecordBean queryNotifyRecord(int id) {
    SysNotifyRecordBean ret = dao.querySysNotifyRecord(id);
    String err = dao.getErrCode();
    setErrCode(err);
    // A DAO error returns null and keeps that code, while a clean query that finds nothing returns
    // null with S006, so the code tells the two apart.
    if (!err.equals("S000")) {
      return null;
    }
    if (ret == null) {
      setErrCode("S006");
    }
    return ret;
  }

  public int queryNotifyRecord(Map<String, Object> cdt) {
    int ret = dao.querySysNotifyRecord(cdt);
    setErrCode(dao.getErrCode());
    return ret;
  }

  public List<SysNotifyRecordBean> queryNotifyRecord(Map<String, Object> cdt, int page, int pagesize) {
    // page and pagesize pass straight to the DAO's list query.
    List<SysNotifyRecordBean> rets = dao.querySysNotifyrecordList(cdt, page, pagesize);
    setErrCode(dao.getErrCode());
    return rets;
  }

}
