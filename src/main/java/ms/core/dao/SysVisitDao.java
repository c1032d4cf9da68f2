/*
 * Stores and reads visit rows in sys_visit: adding a visit stamped with the current time, deleting
 * or fetching one by id, and counting or paging rows filtered by time range and visitor. Each
 * method builds parameterized SQL, runs it on the driver made in the constructor, then copies the
 * driver's error code into this object (logging the driver message when it is not S000), so
 * callers check getErrCode after each call.
 */
package ms.core.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ms.core.bean.SysVisitBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;

/**
 * <pre>
 * 访问记录数据库访问层
 * 
 * </pre>
 */
public class SysVisitDao extends CObject {

  /**
   * 默认数据库访问器
   */
  private IDbDrv db = null;
  
  /**
   * 构造函数
   */
  public SysVisitDao() {
    // Through BaseDao this takes the thread's cached connection for the default id from
    // ConnectionContext, so DAOs used on one thread share one connection.
    db = new DbUtilsDrv();
  }
  /**
   * 销毁对象
   */
  public void dispose() {
    super.dispose();
    // BaseDao.closeConnection does nothing, so the connection stays cached for the thread until
    // ConnectionContext.closeAllConnection runs.
    if (this.db != null)
      this.db.closeConnection();
    // Any further call on this DAO now throws NullPointerException.
    this.db = null;
  }
  
  /**
   * 添加新的访问记录
   * @param obj 访问记录数据
   * @return 影响行数
   */
  public int addSysVisit(SysVisitBean obj) {
    // Overwrites any time the caller set, and changes the passed bean itself.
    obj.setVisitTime(new Date()); // 设置访问时间
    String sql = "insert into sys_visit(module,event,visitor,vtype,visitIp,visitTime)values(?,?,?,?,?,?);";
    // Order must match the column list above; id is not supplied.
    Object[] prm = {obj.getModule(),obj.getEvent(),obj.getVisitor(),obj.getVtype(), obj.getVisitIp(),obj.getVisitTime()};
    int ret = db.executeSql(sql,prm);
    String code = db.getErrCode();
    if (!code.equals("S000"))
      log(db.getMsg());
    this.setErrCode(code);
    return ret;
  }
  
  /**
   * 删除指定访问记录
   * @param id 记录序号
   * @return 影响行数
   */
  public int delSysVisit(int id) {
    String sql = "delete from sys_visit where id=?";
    int ret = db.executeSql(sql, new Object[] {id});
    String code = db.getErrCode();
    if (!code.equals("S000"))
      log(db.getMsg());
    this.setErrCode(code);
    return ret;
  }
  
  /**
   * 查询指定访问记录
   * @param id 记录序号
   * @return 访问记录
   */
  public SysVisitBean querySysVisit(int id) {
    String sql = "select * from sys_visit where id=?";
    SysVisitBean ret = db.queryForBean(sql, SysVisitBean.class, new Object[] {id});
    String code = db.getErrCode();
    if (!code.equals("S000"))
      log(db.getMsg());
    this.setErrCode(code);
    return ret;
  }
  
  
  /**
   * 查询满足条件的访问记录数量
   * @param cdt 查询条件
   * @return 记录数量，-1表示出错
   */
  public int querySysVisit(Map<String,Object> cdt) {
    List<Object> tmp = new ArrayList<Object>();
    // The always-true 1>0 lets each filter begin with and. cdt must be non-null, and filters apply
    // in the fixed order fromtime, endtime, visitor, so {fromtime:t, visitor:"u"} adds "and
    // visitTime>=? and visitor=?" with params [t, "u"].
    String sql = "select count(*) from sys_visit where 1>0";
    if(cdt.get("fromtime") != null) {
      sql += " and visitTime>=?";
      tmp.add(cdt.get("fromtime"));
    }
    if(cdt.get("endtime") != null) {
      sql += " and visitTime<=?";
      tmp.add(cdt.get("endtime"));
    }
    if(cdt.get("visitor") != null) {
      sql += " and visitor=?";
      tmp.add(cdt.get("visitor"));
    }
    Long ret = null;
    Object[] params = new Object[tmp.size()];
    for(int i = 0; i < tmp.size(); i++)
      params[i] = tmp.get(i);
    // Reads column 1 of the single result row and casts it to Long.
    ret = (Long)db.queryFieldValue(sql, Long.class, params, 1);
    this.setErrCode(db.getErrCode());
    // A null result becomes -1; intValue keeps only the low 32 bits of larger counts.
    return ret == null ? -1 : ret.intValue();
  }
  
  /**
   * 查询访问记录
   * @param cdt 查询条件
   * @param page 分页页码
   * @param pagesize 分页尺寸
   * @return 访问记录对象链表
   */
  public List<SysVisitBean> querySysVisit(Map<String,Object> cdt, int page, int pagesize) {
    List<Object> tmp = new ArrayList<Object>();
    String sql = "select * from sys_visit where 1>0";
    if(cdt.get("fromtime") != null) {
      sql += " and visitTime>=?";
      tmp.add(cdt.get("fromtime"));
    }
    if(cdt.get("endtime") != null) {
      sql += " and visitTime<=?";
      tmp.add(cdt.get("endtime"));
    }
    if(cdt.get("visitor") != null) {
      sql += " and visitor=?";
      tmp.add(cdt.get("visitor"));
    }
    // page counts from 1: page 3 with pagesize 20 gives limit 40,20, skipping 40 rows. No order by
    // is added.
    sql += String.format(" limit %d,%d", (page - 1) * pagesize,pagesize);
    List<SysVisitBean> ret = null;
    Object[] params = new Object[tmp.size()];
    for(int i = 0; i < tmp.size(); i++)
      params[i] = tmp.get(i);
    ret = db.queryForBeans(sql, SysVisitBean.class, params);
    String code = db.getErrCode();
    this.setErrCode(code);
    if (!code.equals("S000"))
      log(db.getMsg());
    return ret;
  }
}
