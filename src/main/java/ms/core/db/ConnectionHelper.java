/*
 * Tests a connection by querying one row from c3p0testtable; any exception, including a closed
 * connection or missing table, yields false, otherwise true.
 */
package ms.core.db;

import java.sql.Connection;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;

/**
 * 数据库连接辅助类
 *
 */

public class ConnectionHelper {
	/**
	 * 判断连接是否可以使用
	 * @param conn 数据库连接
	 * @return Boolean
	 */
	public static Boolean isUsable(Connection conn){
		try {
			QueryRunner qr = new QueryRunner();
			qr.query(conn, "select * from c3p0testtable limit 1", new BeanHandler(Map.class));
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
