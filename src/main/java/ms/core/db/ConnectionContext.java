/*
 * Keeps one JDBC connection per thread per database id, borrowed from c3p0 pools registered by id.
 * getConnection reuses the thread's cached connection while ConnectionHelper still finds it
 * usable, otherwise closes it and borrows another; closeAllConnection closes all of the thread's
 * connections. A pool must be registered for an id before getConnection is asked for it.
 */
package ms.core.db;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 上下文连接保持
 *
 */
public class ConnectionContext {
  private static Logger logger = LogManager.getLogger(ConnectionContext.class);
  
	private static ThreadLocal<Map<String,Connection>> context = new ThreadLocal<Map<String,Connection>>();
	
	private static Map<String, ComboPooledDataSource> dataSources = new HashMap<String, ComboPooledDataSource>();
	/**
	 * 注册连接池对象
	 * @param dbId 数据库配置标识
	 * @param ds 连接池对象
	 */
	public static void  registDataSource(String dbId, ComboPooledDataSource ds){
		dataSources.put(dbId, ds);
	}
	/**
	 * 获取一个数据库连接
	 * @param dbId 数据库配置标识
	 * @return 数据库连接
	 * @throws SQLException
	 */
	public static Connection getConnection(String dbId) throws SQLException{
		Map<String,Connection> cons = context.get();
		
		if(cons == null) {
			cons = new HashMap<String, Connection>();
			context.set(cons);
		}
		
		Connection con = cons.get(dbId);
		
		// Runs a probe query on every call; an unusable connection is quietly closed (null is
		// ignored) and replaced.
		if(con == null || !ConnectionHelper.isUsable(con)){
			DbUtils.closeQuietly(con);
			con = dataSources.get(dbId).getConnection();
			cons.put(dbId, con);
		}
		return con;
	}
	/**
	 * 关闭某个数据库连接
	 */
	public static void closeConnection(String dbId) {
		Map<String,Connection> cons = context.get();
		if(cons != null) {
			Connection con = cons.get(dbId);
			// The entry stays in the map; the next getConnection finds it unusable and replaces
			// it.
			DbUtils.closeQuietly(con);
		}
	}
	/**
	 * 关闭所有连接
	 */
	public static void closeAllConnection() {
		Map<String,Connection> cons = context.get();
		if(cons != null) {
			Set<Entry<String, Connection>> conset = cons.entrySet();
			for (Entry<String, Connection> entry : conset) {
				Connection con = entry.getValue();
				DbUtils.closeQuietly(con);
			}
			// Drops the thread's map so a reused thread starts empty.
			context.remove();
		}
	}
	
}
