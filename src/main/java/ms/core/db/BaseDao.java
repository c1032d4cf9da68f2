package ms.core.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ms.core.object.CObject;
import ms.core.tool.StrTool;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

/**
 * <pre>
 * 数据库通用访问层
 * 
 * </pre>
 */
public class BaseDao extends CObject implements IDbDrv {

  /** 数据库配置标识 */
  private String dbId;
  
  /** 数据库连接 */
  private Connection conn = null;
  
  /** 构造函数 */
  public BaseDao(final String dbId) {
    this.dbId = dbId;
    this.openConnection();
  }
  
  /**
   * 建立数据库连接
   * @return boolean 是否成功
   */
  public boolean openConnection() {
    try {
      //如果连接不为空，且正常打开，就不再重新打开
      if (this.conn != null && ConnectionHelper.isUsable(this.conn)){
        return true;
      }
      conn = ConnectionContext.getConnection(dbId);
      setErrCode("S000");
      return true;
    } catch (SQLException e) {
      setErrCode("S201", e.getMessage()); //数据库连接失败
      logErr(e);
      return false;
    }
  }
  
  /**
   * <pre>
   * 获取数据库连接对象
   * 
   * </pre>
   * @return Connection
   */
  public Connection getConnection() {
    this.openConnection();
    return this.conn;
  }
  /**
   * 关闭数据库连接
   */
  public void closeConnection() {
   //连接不再关闭，由连接池管理关闭
  }
  
  /**
   * 开启数据库事务
   * @return boolean 是否成功
   */
  public boolean startTran() {
    try {
      this.conn.setAutoCommit(false);
      setErrCode("S000");
      return true;
    } catch (SQLException e) {
      logErr(e);
      setErrCode("S204"); // 开启事务失败
      return false;
    }
  }
  
  /**
   * 数据库事务回滚
   */
  public void rollTran() {
    try {
      conn.rollback();
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S206", e.getMessage());  //事务回滚失败
      logErr(e);
    }finally{
      try {
        conn.setAutoCommit(true);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * 提交数据库修改
   * @return boolean 是否成功 
   */
  public boolean commitTran() {
    try {
      conn.commit();
      setErrCode("S000");
      return true;
    } catch (SQLException e) {
      setErrCode("S205"); // 事务提交失败
      logErr(e);
      return false;
    }finally{
      try {
        conn.setAutoCommit(true);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * <pre>
   * 执行其它带Sql语句
   * (如用alter添加列，drop列；用create条件索引、建表等)
   * 
   * </pre>
   * @param sql String
   * @return 影响的行数
   */
  public int executeSql(String sql) {
    int ret = -1;
    QueryRunner qr = null;
    try {
      qr = new QueryRunner();
      ret = qr.update(conn, sql);
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203",e.getMessage()); //数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;
  }
  
  /**
   * 可以传递参数执行sql语句
   * @param sql 执行sql语句
   * @param params 传递的参数
   * @return 影响行数
   */
  public int executeSql(String sql, Object... params) {
    int ret = -1;
    QueryRunner qr = null;
    try {
      qr = new QueryRunner();
      ret = qr.update(conn, sql, params);
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203", e.getMessage());//数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;
  }
  
  /**
   * 可以传递参数执行sql语句
   * @param sql 执行sql语句
   * @param params 传递的参数
   * @return 影响行数
   */
  public int executeSql(String sql, List<Object> params) {
    if(params==null){
         params= new ArrayList<Object>();
    }
    return executeSql(sql,params.toArray());
  }
  
  /**
   * 执行Sql语句，获取满足条件的字段值
   * 注意：sql语句只能返回一个记录(一行一列)
   * @param sql 查询语句
   * @param cls 字段类型
   * @param col 字段序号
   * @return 字段值
   */
  public Object queryFieldValue(String sql, Class<?> cls, int col) {
    Object ret = null;
    QueryRunner qr = null;
    try {
      qr = new QueryRunner();
      ret = qr.query(conn, sql, new ScalarHandler(col));
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203",e.getMessage());//数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;
  }
  
  /**
   * 执行Sql语句，获取满足条件的字段值
   * 注意：sql语句只能返回一个记录(一行一列)
   * @param sql 查询语句
   * @param cls 字段类型
   * @param params 传递的参数
   * @param col 字段序号
   * @return 字段值
   */
  public Object queryFieldValue(String sql, Class<?> cls, Object[] params, final int col) {
    Object ret = null;
    QueryRunner qr = null;
    try {
      qr = new QueryRunner();
      ret = qr.query(conn, sql, params, new ScalarHandler(col));
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203",e.getMessage());//数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;	
  }
  
  /**
   * 执行Sql语句，获取满足条件的字段值
   * 注意：sql语句只能返回一个记录(一行一列)
   * @param sql 查询语句
   * @param cls 字段类型
   * @param params 传递的参数
   * @param col 字段序号
   * @return 字段值
   */
  public Object queryFieldValue(String sql, Class<?> cls, List<Object> params, final int col) {
    if(params==null){
      params= new ArrayList<Object>();
    }
    return queryFieldValue(sql,cls,params.toArray(),col);
  }
  
  
  /**
   * 执行Sql语句，只能返回符合条件的第一条记录
   * @param sql 查询语句
   * @param cls 查询对象类型
   * @return 查询对象
   */
  public <T> T queryForBean(String sql, Class<T> cls) {
    QueryRunner qr = null;
    T ret = null;
    try {
      qr = new QueryRunner();
      ret = (T)qr.query(conn, sql, new BeanHandler(cls));
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203",e.getMessage());//数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;
  }
  
  /**
   * 执行Sql语句，只能返回符合条件的第一条记录
   * @param sql 查询语句
   * @param cls 查询对象类型
   * @param params 传递的参数
   * @return 查询对象
   */
  public <T> T queryForBean(String sql, Class<T> cls, Object... params) {
    QueryRunner qr = null;
    T ret = null;
    try {
      qr = new QueryRunner();
      ret = (T)qr.query(conn, sql, new BeanHandler(cls), params);
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203",e.getMessage());//数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;
  }	
  
  /**
   * 执行Sql语句，只能返回符合条件的第一条记录
   * @param sql 查询语句
   * @param cls 查询对象类型
   * @param params 传递的参数
   * @return 查询对象
   */
  public <T> T queryForBean(String sql, Class<T> cls, List<Object> params) {
    if(params==null){
         params= new ArrayList<Object>();
    }
    return queryForBean(sql,cls,params.toArray());
  }
  
  /**
   * 根据字段条件，查询满足条件的第一条记录
   * @param table 查询表名
   * @param fields 查询字段
   * @param cls 查询对象类型
   * @param cdt 查询字段条件
   * @return 查询对象
   */
  public <T> T queryForBean(String table, String fields, Class<T> cls, Map<String,Object> cdt) {
    Object[] params=new Object[cdt.size()];
    String sql="select "+fields+" from "+table+" where 1=1";
    int i=0;
    for(Entry<String, Object> c:cdt.entrySet()){
      sql+=(" and "+c.getKey()+"=?");
      params[i] = c.getValue();
      i++;
    }
    return queryForBean(sql,cls,params);
  }
  
  /**
   * 执行Sql语句，查询满足条件的记录
   * @param sql 查询语句
   * @param cls 查询对象类型
   * @return 查询对象链表
   */
  public <T> List<T> queryForBeans(String sql, Class<T> cls) {
    QueryRunner qr = null;
    List<T> ret = null;
    try {
      qr = new QueryRunner();
      ret = (List<T>) qr.query(conn, sql, new BeanListHandler(cls));
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203", e.getMessage());//数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;
  }
  
  /**
   * 执行Sql语句，查询满足条件的记录
   * @param sql 查询语句
   * @param cls 查询对象类型
   * @param params 传递的参数
   * @return 查询对象链表
   */
  public <T> List<T> queryForBeans(String sql, Class<T> cls, Object... params) {
    QueryRunner qr = null;
    List<T> ret = null;
    try {
      qr = new QueryRunner();
      ret = (List<T>) qr.query(conn, sql, new BeanListHandler(cls), params);
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203",e.getMessage());//数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;
  }
  
  /**
   * 执行Sql语句，查询满足条件的记录
   * @param sql 查询语句
   * @param cls 查询对象类型
   * @param params 传递的参数
   * @return 查询对象链表
   */
  public <T> List<T> queryForBeans(String sql, Class<T> cls, List<Object> params) {
    if(params==null){
      params= new ArrayList<Object>();
    }
    return queryForBeans(sql,cls,params.toArray());
  }
  
  /**
   * 根据字段条件，查询满足条件的纪录
   * @param table 查询表名
   * @param fields 查询字段
   * @param orderBy 排序
   * @param cls 查询对象类型
   * @param cdt 查询字段条件
   * @param page 页码
   * @param pagesize 页大小
   * @return 查询对象链表
   */
  public <T> List<T> queryForBeans(String table, String fields, String orderBy,
          Class<T> cls, Map<String, Object> cdt, int page, int pagesize) {
    Object[] params = new Object[cdt.size()];
    String sql = "select " + fields + " from " + table + " where 1=1";
    int i = 0;
    for (Entry<String, Object> c : cdt.entrySet()) {
      sql += " and " + c.getKey() + "=?";
      params[i] = c.getValue();
      i++;
    }
    if(!StrTool.isBlankStr(orderBy))
      sql += " order by " + orderBy;
    if (page > 0 && pagesize > 0)
      sql += String.format(" limit %d,%d", (page-1) * pagesize, pagesize);
    return queryForBeans(sql, cls, params);
  }
  
  
  /**
   * 执行sql语句，查询满足条件的高维数组
   * @param sql 查询语句
   * @return 多维数组链表，第一维是行号，第二维是变量值
   */
  public List<Object[]> queryForArrayList(String sql) {
    QueryRunner qr = null;
    List<Object[]> ret = null;
    try {
      qr = new QueryRunner();
      ret = (List<Object[]>) qr.query(conn, sql, new ArrayListHandler());
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203",e.getMessage());//数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;
  }
  
  /**
   * 执行sql语句，查询满足条件的高维数组
   * @param sql 查询语句
   * @param params 传递的参数
   * @return 多维数组链表，第一维是行号，第二维是变量值
   */
  public List<Object[]> queryForArrayList(String sql, Object[] params) {
    QueryRunner qr = null;
    List<Object[]> ret = null;
    try {
      qr = new QueryRunner();
      ret = (List<Object[]>) qr.query(conn, sql, new ArrayListHandler(), params);
      setErrCode("S000");
    } catch (SQLException e) {
      setErrCode("S203",e.getMessage());//数据库访问错误
      logErr(e);
      throw new RuntimeException(e);
    }
    qr = null;
    return ret;
  }
  
  /**
   * 执行sql语句，查询满足条件的高维数组
   * @param sql 查询语句
   * @param params 传递的参数
   * @return 多维数组链表，第一维是行号，第二维是变量值
   */
  public List<Object[]> queryForArrayList(String sql, List<Object> params) {
    if(params==null){
         params= new ArrayList<Object>();
    }
    return queryForArrayList(sql,params.toArray());
  }
  
  /**
   * 检查表是否存在
   * @param table 表名
   * @return 是否存在
   */
  public boolean tableExists(String table) {
    boolean ret = false;
    QueryRunner qr = null;
    try {
      String sql=String.format("select * from %s where 1<0",table);
      qr = new QueryRunner();
      qr.query(conn, sql, new ArrayListHandler());
      setErrCode("S000");
      ret = true;
    }catch (SQLException e) {
      setErrCode("S203",e.getMessage());//数据库访问错误
      logErr(e);
    }
    qr = null;
    return ret;
  }
  
  /**
   * 查询符合条件的记录数量
   * @param table 表名
   * @param cdt 查询字段条件
   * @return 查询结果数量
   */
  public int queryRecordCount(String table, Map<String, Object> cdt) {
    Object[] params=new Object[cdt.size()];
    String sql="select count(*) from "+table+" where 1=1";
    int i=0;
    for(Entry<String, Object> c:cdt.entrySet()){
      sql+=(" and "+c.getKey()+"=?");
      params[i] = c.getValue();
      i++;
    }
    Long ret = (Long)queryFieldValue(sql, Long.class, params,1);
    return ret == null ? -1 : ret.intValue();
  }

  /**
   * 添加新纪录
   * @param table 表名
   * @param map 字段数值
   * @return 影响行数
   */
  public int insertRecord(String table, Map<String, Object> map) {
    return newOrInsertRecord(table, map, false);
  }
  
  /**
   * 添加新纪录
   * @param table 表名
   * @param map 字段数值
   * @param replace 是否替换
   * @return 影响行数
   */
  private int newOrInsertRecord(String table, Map<String, Object> map, boolean replace) {
    String sql, values;
    Object[] params=new Object[map.size()];
    String oper = replace ? "replace" : "insert";
    sql = oper + " into "+table+"(";
    values="";
    int i=0;
    for(Entry<String, Object> v:map.entrySet()){
      sql+=("`"+v.getKey()+"`,");
      values+="?,";
      params[i] = v.getValue();
      i++;
    }
    sql =StrTool.deleteCharAt(sql,sql.length()-1)+ ") values(";
    values= StrTool.deleteCharAt(values,values.length()-1)+");";
    sql+=values;
    return executeSql(sql,params);
  }
  
  /**
   * 替换或添加新纪录
   * @param table 表名
   * @param map 字段数值
   * @return 影响行数
   */
  public int replaceIntoRecord(String table, Map<String, Object> map) {
    return newOrInsertRecord(table, map, true);
  }

  /**
   * 根据字段条件，更新符合条件的纪录
   * @param table 表名
   * @param values 字段数值
   * @param cdt 查询字段条件
   * @return 影响记录数
   */
  public int modifyRecord(String table, Map<String, Object> values, Map<String, Object> cdt) {
    Object[] params=new Object[cdt.size()+values.size()];
    String sql="update "+table+" set ";
    int i=0;
    for(Entry<String, Object> v:values.entrySet()){
      sql+=(v.getKey()+"=?,");
      params[i] = v.getValue();
      i++;
    }
    sql=StrTool.deleteCharAt(sql,sql.length()-1);
    sql+=" where 1=1";
    for(Entry<String, Object> c:cdt.entrySet()){
      sql+=(" and "+c.getKey()+"=?");
      params[i] = c.getValue();
      i++;
    }
    return executeSql(sql,params);
  }
  
  /**
   * 根据字段条件，删除符合条件的纪录
   * @param table 表名
   * @param cdt 查询字段条件
   * @return 影响记录数
   */
  public int deleteRecord(String table, Map<String, Object> cdt) {
    Object[] params=new Object[cdt.size()];
    String sql="delete from "+table+" where 1=1";
    int i=0;
    for(Entry<String, Object> c:cdt.entrySet()){
      sql+=(" and "+c.getKey()+"=?");
      params[i] = c.getValue();
      i++;
    }
    return executeSql(sql,params);
  }
  
  /**
   * 输出错误记录
   * @param e 异常记录
   */
  private void logErr(Exception e) {
    error(getClass(), e.toString(), e);
  }
}
