package ms.core.db;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import ms.core.object.IObject;

public interface IDbDrv extends IObject {

  /**
   * 建立数据库连接
   * @return boolean 是否成功
   */
  public boolean openConnection();
  
  /**
   * 获取数据库连接
   * @return connection Connection
   */
  public Connection getConnection();
  
  /**
   * 关闭数据库连接
   */
  @Deprecated
  public void closeConnection();
  
  /**
   * 开启数据库事务
   * @return boolean 是否成功
   */
  public boolean startTran();
  
  /**
   * 数据库事务回滚
   */
  public void rollTran();
  
  /**
   * 提交数据库修改
   * @return boolean 是否成功 
   */
  public boolean commitTran();
  
  /**
   * 执行数据库语句
   * @param sql String
   * @return int 影响行数
   */
  public int executeSql(String sql);
  /**
   * 执行数据库语句
   * @param sql String
   * @return int 影响行数
   */
  public int executeSql(String sql, Object... params);
  /**
   * 执行数据库语句
   * @param sql String
   * @return int 影响行数
   */
  public int executeSql(String sql, List<Object> params);
  
  /**
   * 执行数据库查询语句，如果查询结果一行一列，调用此...<br/>
   * 注意：只有第一个有效
   * @param sql String
   * @param ret Class<?>
   * @param col int
   * @return Object 返回对象
   */
  public Object queryFieldValue(String sql, Class<?> ret, int col);
  
  public Object queryFieldValue(String sql, Class<?> ret, Object[] params, final int col);
  public Object queryFieldValue(String sql, Class<?> ret, List<Object> params, final int col);
  
  /**
   * 执行查询语句，并返回实体对象，适用于语句查询结果只能是一条数据
   * @param <T> T
   * @param sql String
   * @param cls Class<T>
   * @return T 实体对象
   */
  public <T> T queryForBean(String sql, Class<T> cls);
  public <T> T queryForBean(String sql, Class<T> cls, Object... params);
  public <T> T queryForBean(String sql, Class<T> cls, List<Object> params);
  public <T> T queryForBean(String table, String fields, Class<T> cls, Map<String,Object> cdt) ;
  
  /**
   * 执行查询语句，并返回实体对象，适用于语句查询结果可能为多条数据<br/>
   * 当传入class参数时，以实体对象的形式返回
   * @param <T> T
   * @param sql String
   * @param cls Class<T>
   * @return List<T> 实体对象链表
   */
  public <T> List<T> queryForBeans(String sql, Class<T> cls);
  public <T> List<T> queryForBeans(String sql, Class<T> cls, Object... params);
  public <T> List<T> queryForBeans(String sql, Class<T> cls, List<Object> params);
  public <T> List<T> queryForBeans(String table, String fields, String orderBy,
          Class<T> cls, Map<String, Object> cdt, int page, int pagesize);
  
  /**
   * 使用此方法查询时，返回结果将以List<Object[]> 二维数组的形式返回，适于动态查询。
   * @param sql String
   * @return List<Object[]> 返回结果
   */
  public List<Object[]> queryForArrayList(String sql) ;
  public List<Object[]> queryForArrayList(String sql,Object[] params) ;
  public List<Object[]> queryForArrayList(String sql,List<Object> params) ;
  
  public boolean tableExists(String table);
  
  /**
   * 查询符合条件的记录数量
   * @param table 表名
   * @param cdt 查询字段条件
   * @return 记录数量
   */
  public int queryRecordCount(String table, Map<String, Object> cdt);

  /**
   * 添加新纪录
   * @param table 表名
   * @param map 字段数值
   * @return 影响行数
   */
  public int insertRecord(String table, Map<String, Object> map);
  
  /**
   * 替换或添加新纪录
   * @param table 表名
   * @param map 字段数值
   * @return 影响行数
   */
  public int replaceIntoRecord(String table, Map<String, Object> map);
  
  /**
   * 根据字段条件，更新符合条件的纪录
   * @param table 表名
   * @param values 字段数值
   * @param cdt 查询字段条件
   * @return 影响记录数
   */
  public int modifyRecord(String table, Map<String, Object> values, Map<String, Object> cdt);
  
  /**
   * 根据字段条件，删除符合条件的纪录
   * @param table 表名
   * @param cdt 查询字段条件
   * @return 影响记录数
   */
  public int deleteRecord(String table, Map<String, Object> cdt);

}
