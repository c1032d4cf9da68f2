/*
 * Binds BaseDao to one c3p0 pool registered under the id default. The static block reads settings
 * from /config/system.properties, builds the pool and registers it with ConnectionContext before
 * any constructor opens a connection through super, so all instances share that pool.
 */
package ms.core.db;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import ms.core.consts.Consts;
import ms.core.tool.AuthCodeTool;
import ms.core.tool.PropTool;
import ms.core.tool.StrTool;

/**
 * DbUtils数据库访问器
 * 
 * 
 */
public class DbUtilsDrv extends BaseDao implements IDbDrv {
  private static final String DB_ID = "default";
  
  /** 加载数据库参数文件 */
  private static String configFile = "/config/system.properties";
  
  /** 数据库连接地址参数 */
  private static String url = "jdbc:mysql://127.0.0.1:3306/test?characterEncoding=utf-8";

  /** 数据库驱动程序 */
  private static String driver = "com.mysql.jdbc.Driver";

  /** 数据库登录账号 */
  private static String account = "root";

  /** 数据库登录密码 */
  private static String password = "<password>";  
  
  /** 数据库连接池 */
  private static ComboPooledDataSource poolDataSource;
  /** 初始连接数量 */
  private static int initPoolSize = 10;
  /** 最小连接数量 */
  private static int minPoolSize = 5;
  /** 最大连接数量 */
  private static int maxPoolSize = 10;
  /** 最大Statement数量 */
  private static int maxStatement = 100;
  /** 最长空闲时间 */
  private static int maxIdleTime = 60;

  /**
   * 类初始化，加载参数文件
   */
  static {
    // Runs after the static field initializers above, which Java applies first in text order, and
    // before initParam, which reads the fields loadParam sets.
    loadParam();
    initParam();
  }
  
  /*
   * 装载数据库参数
   */
  private static void loadParam() {
    PropTool cfg = new PropTool(configFile);
    // A missing key yields null, replacing the inline default rather than keeping it.
    url = cfg.getValue("url", null);
    driver = cfg.getValue("driver", null);
    account = cfg.getValue("account", null);
    password = cfg.getValue("password", null);
    // Each pool setting passes its default both as the fallback text and as the strToIntDef
    // fallback.
    initPoolSize = StrTool.strToIntDef(cfg.getValue("initPoolSize", "10"),10);
    minPoolSize = StrTool.strToIntDef(cfg.getValue("minPoolSize", "5"), 5);
    maxPoolSize = StrTool.strToIntDef(cfg.getValue("maxPoolSize", "10"), 10);
    maxStatement = StrTool.strToIntDef(cfg.getValue("maxStatement", "100"), 100);
    maxIdleTime = StrTool.strToIntDef(cfg.getValue("maxIdleTime", "60"), 60);
    cfg.dispose();
  }

  private static void initParam() {
    try {
      poolDataSource = new ComboPooledDataSource();
      poolDataSource.setUser(account); // 设置连接数据库的用户名
      poolDataSource.setPassword(password); // 设置连接数据库的密码
      poolDataSource.setJdbcUrl(url); // 设置连接数据库的URL
      poolDataSource.setDriverClass(driver); // 设置连接数据库的驱动
      poolDataSource.setInitialPoolSize(initPoolSize); // 设置连接池的初始连接池个数
      poolDataSource.setMinPoolSize(minPoolSize); // 设置连接池中最小连接池个数
      poolDataSource.setMaxPoolSize(maxPoolSize); // 设置连接池中最多的连接池个数
      poolDataSource.setMaxStatements(maxStatement); // 设置连接池中的最大Statement数量
      poolDataSource.setMaxIdleTime(maxIdleTime); // 设置最大的空闲时间，多少秒后未使用的连接将被释放
      // Connections are tested on checkout and checkin, and idle ones every 60 seconds.
      poolDataSource.setTestConnectionOnCheckout(true);
      poolDataSource.setTestConnectionOnCheckin(true);
      poolDataSource.setIdleConnectionTestPeriod(60);
      // Reached only if every setter succeeds; otherwise no pool exists for default and
      // ConnectionContext.getConnection throws NullPointerException.
      ConnectionContext.registDataSource(DB_ID, poolDataSource);
    } catch (Exception e) {
      if (Consts.DEBUG)
        e.printStackTrace();
    }
  }

  /**
   * 构造函数
   */
  public DbUtilsDrv() {
    super(DB_ID);
  }

  
  /**
   * Inserts 500 users rows with uid 1 to 500 and a name from generateCheckCode(10), printing each
   * affected-row count.
   */
  public static void main(String[] args) {
    IDbDrv drv = new DbUtilsDrv();
    for(int i=1;i<=500;i++){
      int ret=drv.executeSql("insert into users(uid,uname) values("+i+",'"+AuthCodeTool.generateCheckCode(10)+"')");
      System.out.println("execute to:"+i+",state:"+ret);
    }
    // Needed because BaseDao.closeConnection does nothing; this closes the thread's cached
    // connections.
    ConnectionContext.closeAllConnection();
  }
}
