/*
 * Generates Java source files for a layered data-access stack from live database metadata: for
 * each table it writes a bean, a DAO, a utils wrapper and a service class under savePath. Class
 * names come from the table name through tableToObjectName followed by StrTool.upperCaseTitle, and
 * each make* method joins the text of its generate* helpers and writes it with
 * SysTool.writeTextFile. Of the four outputs only the bean reads column metadata; the others
 * depend on the table name alone, but their method names must match across layers because the
 * generated service calls the utils class, which calls the DAO. The shared driver is created in
 * the constructor and should be released with dispose once generation is done. getTableField
 * separately describes a table's columns as Field objects from result-set metadata.
 */
package ms.core.db;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import ms.core.tool.StrTool;
import ms.core.tool.SysTool;

/**
 * Holds one database driver for its whole lifetime, shared by every method. Column metadata is
 * never cached: makeBean queries it afresh on each call, once for the field declarations and once
 * again for the accessors.
 */
public class CodeHelp
{
	/**
	 * Driver whose connection supplies all metadata and queries. dispose sets it to null; after
	 * that, the metadata-reading methods hit an exception inside their try blocks, print it and
	 * return header-only text or null.
	 */
	IDbDrv db = null;
	/**
	 * Passed as the JDBC catalog argument to getColumns and getTables, so it limits metadata to
	 * that database. getTableField does not use it: its unqualified table name is resolved by the
	 * connection itself.
	 */
	String dbName;
	/**
	 * Root directory for output. Files go into its bean, dao, utils and service subdirectories,
	 * joined with '/'. The static getTableField passes an empty string because it writes nothing.
	 */
	String savePath;
	
	/**
	 * Creates the driver at once; nothing is read or written until a make* or getTableField method
	 * is called.
	 */
	public CodeHelp(String database, String savePath)
	{
		db = new DbUtilsDrv();
		this.dbName = database;
		this.savePath = savePath;
	}
	
	/**
	 * Closes the driver connection and drops the reference; a second call finds db null and does
	 * nothing.
	 */
	public void dispose()
	{
		if (db!=null) db.closeConnection();
		db = null;
	}
	
	/**
	 * Removes underscores one at a time. Each pass hands position i+1, the character just after
	 * the first underscore, to StrTool.upperCasePositionTitle, then deletes that underscore with
	 * replaceFirst and searches again. For "sys_role", indexOf gives 3, position 4 is passed, and
	 * the underscore is removed; the loop ends when no underscore is left. Callers then apply
	 * StrTool.upperCaseTitle to the result.
	 */
	private String tableToObjectName(String table)
	{
		int i = table.indexOf("_");
		while (i>=0)
		{
			table = StrTool.upperCasePositionTitle(table, i+1);
			table = table.replaceFirst("_","");
			i = table.indexOf("_");
		}
		return table;
	}
	/**
	 * Builds the bean's field declarations from DatabaseMetaData.getColumns for dbName and table,
	 * one per column whose JDBC type has a case below. Columns of any other type, such as BLOB or
	 * BINARY, produce nothing. generateFieldGetAndSet skips exactly the same set, so both switches
	 * must be kept identical or the bean gets accessors for fields it lacks. On an exception the
	 * trace is printed and whatever was collected so far is still returned under the header.
	 */
	private String generateFieldDeclare(String table)
	{
		String ret = "";
		try
		{
			DatabaseMetaData metadata = db.getConnection().getMetaData();
			ResultSet rsColumns = metadata.getColumns(dbName, null, table, null);
	        String desc;
	        // getColumns results are ordered by catalog, schema, table and then ordinal position,
	        // so the fields appear in the table's column order.
	        while(rsColumns.next())
	        { 
	            desc = "";
	            // column 5 is the JDBC data type of the column
	            switch (rsColumns.getInt(5))
	            {
		            case Types.LONGNVARCHAR:
		            case Types.NVARCHAR:
		            case Types.LONGVARCHAR:
		            case Types.VARCHAR:
		            	desc = "\tprivate String ";
		            	break;
		            case Types.NCHAR:
		            case Types.CHAR:
		            	desc = "\tprivate char ";
		            	break;
		            // BIT maps to byte; only columns the driver reports as BOOLEAN become boolean
		            // fields.
		            case Types.BIT:
		            	desc = "\tprivate byte ";
		            	break;
		            case Types.TINYINT:
		            case Types.SMALLINT:
		            	desc = "\tprivate short ";
		            	break;
		            case Types.BIGINT:
		            	desc = "\tprivate long ";
		            	break;
		            // All exact and floating numeric types map to double.
		            case Types.DECIMAL:
		            case Types.NUMERIC:
		            case Types.FLOAT:
		            case Types.REAL:
		            case Types.DOUBLE:
		            	desc = "\tprivate double ";
		            	break;
		            case Types.INTEGER:
		            	desc = "\tprivate int ";
		            	break;
		            case Types.BOOLEAN:
		            	desc = "\tprivate boolean ";
		            	break;
		            // DATE, TIME and TIMESTAMP all map to java.util.Date, which the generated bean
		            // imports.
		            case Types.DATE:
		            case Types.TIME:
		            case Types.TIMESTAMP:
		            	desc = "\tprivate Date ";
		            	break;
		            default:
		            	desc = "";
	            }
	            // Column 4 is COLUMN_NAME and column 12 is REMARKS. A VARCHAR column "name" with
	            // remark "login" becomes a tab, "private String name;", five tabs and "//login". A
	            // column without a remark gets the text "null" after the slashes, because a null
	            // String is concatenated.
	            if (desc.length()>0)
	            	ret += desc + rsColumns.getString(4) + ";\t\t\t\t\t//" + rsColumns.getString(12)+'\n';
	        }
	        rsColumns.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The header is added even when no column matched, so the returned text is never empty.
		ret = "\t//private declarations\n" + ret + "\n";
		return ret;
	}
	
	/**
	 * Builds a getter and setter pair for each column, using a second getColumns query and the
	 * same type mapping as generateFieldDeclare. Column 4 is used unchanged as the field and
	 * parameter name. The accessor suffix is StrTool.upperCaseTitle of that raw column name;
	 * tableToObjectName is not applied to column names.
	 */
	private String generateFieldGetAndSet(String table)
	{
		String ret = "";
		try
		{
			DatabaseMetaData metadata = db.getConnection().getMetaData();
			ResultSet rsColumns = metadata.getColumns(dbName, null, table, null);
	        String desc;
	        String field;
	        while(rsColumns.next())
	        { 
	            desc = "";
	            field = rsColumns.getString(4);
	            switch (rsColumns.getInt(5))
	            {
		            case Types.LONGNVARCHAR:
		            case Types.NVARCHAR:
		            case Types.LONGVARCHAR:
		            case Types.VARCHAR:
		            	// Getter and setter for a string column. The cases below repeat this
		            	// template with only the Java type changed.
		            	desc = "\tpublic String get" + StrTool.upperCaseTitle(field) + "(){ return this." + field + ";}\n"
		            	 + "\tpublic void set" + StrTool.upperCaseTitle(field) + "(String " + field + "){ this." + field + "=" + field + ";}\n";
		            	break;
		            case Types.NCHAR:
		            case Types.CHAR:
		            	desc = "\tpublic char get" + StrTool.upperCaseTitle(field) + "(){ return this." + field + ";}\n"
		            	 + "\tpublic void set" + StrTool.upperCaseTitle(field) + "(char " + field + "){ this." + field + "=" + field + ";}\n";
		            	break;
		            case Types.BIT:
		            	desc = "\tpublic byte get" + StrTool.upperCaseTitle(field) + "(){ return this." + field + ";}\n"
		            	 + "\tpublic void set" + StrTool.upperCaseTitle(field) + "(byte " + field + "){ this." + field + "=" + field + ";}\n";
		            	break;
		            case Types.TINYINT:
		            case Types.SMALLINT:
		            	desc = "\tpublic short get" + StrTool.upperCaseTitle(field) + "(){ return this." + field + ";}\n"
			            	 + "\tpublic void set" + StrTool.upperCaseTitle(field) + "(short " + field + "){ this." + field + "=" + field + ";}\n";
		            	break;
		            case Types.BIGINT:
		            	desc = "\tpublic long get" + StrTool.upperCaseTitle(field) + "(){ return this." + field + ";}\n"
		            	 + "\tpublic void set" + StrTool.upperCaseTitle(field) + "(long " + field + "){ this." + field + "=" + field + ";}\n";
		            	break;
		            case Types.DECIMAL:
		            case Types.NUMERIC:
		            case Types.FLOAT:
		            case Types.REAL:
		            case Types.DOUBLE:
		            	desc = "\tpublic double get" + StrTool.upperCaseTitle(field) + "(){ return this." + field + ";}\n"
			            	 + "\tpublic void set" + StrTool.upperCaseTitle(field) + "(double " + field + "){ this." + field + "=" + field + ";}\n";
		            	break;
		            case Types.INTEGER:
		            	desc = "\tpublic int get" + StrTool.upperCaseTitle(field) + "(){ return this." + field + ";}\n"
			            	 + "\tpublic void set" + StrTool.upperCaseTitle(field) + "(int " + field + "){ this." + field + "=" + field + ";}\n";
		            	break;
		            case Types.BOOLEAN:
		            	desc = "\tpublic boolean get" + StrTool.upperCaseTitle(field) + "(){ return this." + field + ";}\n"
		            	 + "\tpublic void set" + StrTool.upperCaseTitle(field) + "(boolean " + field + "){ this." + field + "=" + field + ";}\n";
		            	break;
		            case Types.DATE:
		            case Types.TIME:
		            case Types.TIMESTAMP:
		            	desc = "\tpublic Date get" + StrTool.upperCaseTitle(field) + "(){ return this." + field + ";}\n"
				            	 + "\tpublic void set" + StrTool.upperCaseTitle(field) + "(Date " + field + "){ this." + field + "=" + field + ";}\n";
		            	break;
		            default:
		            	desc = "";
	            }
	            // Pairs are separated by a blank line; unmapped types add nothing.
	            if (desc.length()>0)
	            	ret += desc + "\n";
	        }
	        rsColumns.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		ret = "\t//field get and set segments\n" + ret;
		return ret;
	}
	
	/**
	 * Writes <Obj>Bean.java into savePath/bean under package bean, with the field declarations
	 * first and the accessors after them. The class name is the converted table name with "Bean"
	 * appended. Success or failure is only printed, never returned, so makeCode goes on to the
	 * next file either way.
	 */
	public void makeBean(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "package bean;\n\n"
					   + "import java.util.Date;\n\n"
					   + "public class " + objName + "Bean{\n"
					   + this.generateFieldDeclare(table)
					   + this.generateFieldGetAndSet(table)
					   + "}";
		
		if(SysTool.writeTextFile(savePath + "/bean/" + objName + "Bean.java", content))
			System.out.println("table " + table + " bean created!");
		else
			System.out.println("table " + table + " bean create failure!");
	}
	
	/**
	 * Emits the DAO insert method. It passes the values map to db.insertRecord for this table,
	 * logs the driver message when the error code is not SysErr.CODE_SUCCESS, and stores the code
	 * with setErrCode so the utils layer can read it through getErrCode. The other DAO generators
	 * below follow the same call, check, log and store pattern, except the count query, which
	 * stores the code without logging.
	 */
	public String generateNewDaoFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//new record to database by map\n"
			+ "\tpublic int new" + objName + "(Map<String, Object> values){\n"
			+ "\t\tint ret = db.insertRecord(\"" + table + "\",values);\n"
			+ "\t\tString err = db.getErrCode();\n"
			+ "\t\tif (!err.equals(SysErr.CODE_SUCCESS))\n"
			+ "\t\t\tthis.log(db.getMsg());\n"
			+ "\t\t\n"
			+ "\t\tthis.setErrCode(err);\n"
			+ "\t\treturn ret;\n"
			+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits two del<Obj> overloads: one deletes by integer id through a delete statement with a
	 * placeholder, the other by a condition map through db.deleteRecord. The table name is written
	 * into the generated SQL text as given, and only the id is bound as a parameter.
	 */
	private String generateDelDaoFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//to delete table record by id\n"
			+ "\tpublic int del" + objName + "(int id){\n"
			+ "\t\tString sql=\"delete from " + table + " where id=?\";\n"
			+ "\t\tint ret = db.executeSql(sql,new Object[]{id});\n"
			+ "\t\tString err = db.getErrCode();\n"
			+ "\t\tif (!err.equals(SysErr.CODE_SUCCESS))\n"
			+ "\t\t\tthis.log(db.getMsg());\n"
			+ "\t\t\n"
			+ "\t\tthis.setErrCode(err);\n"
			+ "\t\treturn ret;\n"
			+ "\t}\n\n"
			+ "\t//to delete table record by cdt\n"
			+ "\tpublic int del" + objName + "(Map<String, Object> cdt){\n"
			+ "\t\tint ret = db.deleteRecord(\"" + table + "\",cdt);\n"
			+ "\t\tString err = db.getErrCode();\n"
			+ "\t\tif (!err.equals(SysErr.CODE_SUCCESS))\n"
			+ "\t\t\tthis.log(db.getMsg());\n"
			+ "\t\t\n"
			+ "\t\tthis.setErrCode(err);\n"
			+ "\t\treturn ret;\n"
			+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits mod<Obj>, which updates the rows matching cdt with values through db.modifyRecord and
	 * returns its count. The generated utils layer treats a count of 0 as data not found.
	 */
	private String generateModDaoFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//to modify table record by values and condition\n"
				+ "\tpublic int mod" + objName + "(Map<String, Object> values, Map<String, Object> cdt){\n"
				+ "\t\tint ret = db.modifyRecord(\"" + table + "\", values, cdt);\n"
				+ "\t\tString err = db.getErrCode();\n"
				+ "\t\tthis.setErrCode(err);\n"
				+ "\t\tif (!err.equals(SysErr.CODE_SUCCESS))\n"
				+ "\t\t\tthis.log(db.getMsg());\n\n"
				+ "\t\treturn ret;\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits three query<Obj> overloads that the utils generators call by signature. They return a
	 * bean by id through queryForBean with the id bound, a row count for a condition map, and a
	 * bean list for a condition, order, page and page size. The generated code refers to
	 * <Obj>Bean, so it needs the class that makeBean writes for the same table.
	 */
	private String generateQueryDaoFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//to query " + table + " item for detail\n"
				+ "\tpublic " + objName + "Bean query" + objName + "(int id){\n"
				+ "\t\tString sql=\"select * from " + table + " where id=?\";\n"
				+ "\t\t" + objName + "Bean ret = db.queryForBean(sql," + objName + "Bean.class,new Object[]{id});\n"
				+ "\t\tString err=db.getErrCode();\n"
				+ "\t\tif (!err.equals(SysErr.CODE_SUCCESS)){\n"
				+ "\t\t\tthis.log(db.getMsg());\n"
				+ "\t\t}\n"
				+ "\t\tthis.setErrCode(err);\n"
				+ "\t\treturn ret;\n"
				+ "\t}\n\n"
				+ "\t//to query " + objName + " record count\n"
				+ "\tpublic int query" + objName + "(Map<String, Object> cdt){\n"
				+ "\t\tint ret = db.queryRecordCount(\"" + table + "\", cdt);\n"
				+ "\t\tthis.setErrCode(db.getErrCode());\n"
				+ "\t\treturn ret;\n"
				+ "\t}\n\n"
				+ "\t//to query " + objName + "Bean for record list with condition,if page or pagesize less than 0, means without page\n"
				+ "\tpublic List<" + objName + "Bean> query" + objName + "(Map<String,Object> cdt,String orderby,int page,int pagesize){\n"
				+ "\t\tList<" + objName + "Bean> rets = db.queryForBeans(\"" + table + "\",\"*\",orderby," + objName + "Bean.class,cdt,page,pagesize);\n"
				+ "\t\tString err=db.getErrCode();\n"
				+ "\t\tif (!err.equals(SysErr.CODE_SUCCESS))\n"
				+ "\t\t\tthis.log(db.getMsg());\n"
				+ "\t\t\n"
				+ "\t\tthis.setErrCode(err);\n"
				+ "\t\treturn rets;\n"
				+ "\t}\n";
		return content;
	}
	
	/**
	 * Writes <Obj>Dao.java into savePath/dao. The generated class owns its own driver, created in
	 * its constructor and closed in its dispose before super.dispose. It imports bean.<Obj>Bean,
	 * so it compiles only alongside the output of makeBean.
	 */
	public void makeDao(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "package dao;\n\n"
				+ "import java.util.List;\n"
				+ "import java.util.Map;\n\n"
				+ "import bean." + objName + "Bean;\n"
				+ "import ms.core.consts.SysErr;\n"
				+ "import ms.core.db.DbUtilsDrv;\n"
				+ "import ms.core.db.IDbDrv;\n"
				+ "import ms.core.object.CObject;\n\n"
				+ "public class " + objName + "Dao extends CObject{\n"
				+ "\t//private declarations\n"
				+ "\tprivate IDbDrv db=null;\n\n"
				+ "\t//constructor function to initialize database access object\n"
				+ "\tpublic " + objName + "Dao(){ db=new DbUtilsDrv(); }\n\n"
				+ "\t//to free resource\n"
				+ "\t@Override\n"
				+ "\tpublic void dispose(){\n"
				+ "\t\tif (db!=null) db.closeConnection();\n"
				+ "\t\tdb = null;\n"
				+ "\t\tsuper.dispose();\n"
				+ "\t}\n\n"
				+ this.generateNewDaoFun(table)
				+ this.generateDelDaoFun(table)
				+ this.generateModDaoFun(table)
				+ this.generateQueryDaoFun(table)
				+ "}";
		
		if(SysTool.writeTextFile(savePath + "/dao/" + objName + "Dao.java", content))
			System.out.println("table " + table + " dao created!");
		else
			System.out.println("table " + table + " dao create failure!");
	}
	
	/**
	 * Emits the utils insert method, which passes values through to the DAO and copies the DAO's
	 * error code onto the utils object.
	 */
	public String generateNewUtilsFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//new record by map\n"
				+ "\tpublic int new" + objName + "(Map<String, Object> values){\n"
				+ "\t\tint ret = dao.new" + objName + "(values);\n"
				+ "\t\tthis.setErrCode(dao.getErrCode());\n"
				+ "\t\treturn ret;\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits del<Obj>(int id). After the DAO error code is copied, a return of 0 replaces it with
	 * SysErr.SYS_DATA_NOT_FOUND, so deleting an id that does not exist reports not found rather
	 * than success.
	 */
	public String generateDelUtilsFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//delete record by id\n"
				+ "\tpublic int del" + objName + "(int id){\n"
				+ "\t\tint ret = dao.del" + objName + "(id);\n"
				+ "\t\tthis.setErrCode(dao.getErrCode());\n"
				+ "\t\tif (ret==0) this.setErrCode(SysErr.SYS_DATA_NOT_FOUND);\n"
				+ "\t\treturn ret;\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Applies the same rule as the delete wrapper, where 0 means not found. values and cdt are
	 * passed through untouched.
	 */
	public String generateModUtilsFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//modify record by map\n"
				+ "\tpublic int mod" + objName + "(Map<String,Object> values, Map<String,Object> cdt){\n"
				+ "\t\tint ret = dao.mod" + objName + "(values, cdt);\n"
				+ "\t\tthis.setErrCode(dao.getErrCode());\n"
				+ "\t\tif (ret==0) this.setErrCode(SysErr.SYS_DATA_NOT_FOUND);\n"
				+ "\t\treturn ret;\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits query<Obj>(int id). Not found is set only when the DAO succeeded and returned null, so
	 * a DAO failure code is kept as it is.
	 */
	public String generateDetailUtilsFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//query record by id\n"
				+ "\tpublic " + objName + "Bean query" + objName + "(int id){\n"
			    + "\t    " + objName + "Bean ret = dao.query" + objName + "(id);\n"
			    + "\t\tString err = dao.getErrCode();\n"
			    + "\t\tthis.setErrCode(err);\n"
			    + "\t\tif (err.equals(SysErr.CODE_SUCCESS) && ret==null) this.setErrCode(SysErr.SYS_DATA_NOT_FOUND);\n"
			    + "\t\treturn ret;\n"
			    + "\t}\n\n";
		return content;
	}
	
	public String generateCountUtilsFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//query record count by cdt\n"
				+ "\tpublic int query" + objName + "(Map<String,Object> cdt){\n"
				+ "\t\tint ret = dao.query" + objName + "(cdt);\n"
				+ "\t\tthis.setErrCode(dao.getErrCode());\n"
				+ "\t\treturn ret;\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits two query<Obj> overloads: the count for a condition and the paged list. After a
	 * successful DAO call, a null or empty list turns the code into SysErr.SYS_DATA_NOT_FOUND, yet
	 * the list is still returned.
	 */
	public String generateQueryUtilsFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t//query record count by cdt\n"
				+ "\tpublic int query" + objName + "(Map<String,Object> cdt){\n"
				+ "\t\tint ret = dao.query" + objName + "(cdt);\n"
				+ "\t\tthis.setErrCode(dao.getErrCode());\n"
				+ "\t\treturn ret;\n"
				+ "\t}\n\n"
				+ "\t//query record list by cdt\n"
				+ "\tpublic List<" + objName + "Bean> query" + objName + "(Map<String,Object> cdt,String orderby, int page,int pagesize){\n"
				+ "\t\tList<" + objName + "Bean> rets = dao.query" + objName + "(cdt,orderby,page,pagesize);\n"
				+ "\t\tString err = dao.getErrCode();\n"
				+ "\t\tthis.setErrCode(err);\n"
				+ "\t\tif (err.equals(SysErr.CODE_SUCCESS) && (rets==null || rets.size()==0)){\n"
				+ "\t\t\tthis.setErrCode(SysErr.SYS_DATA_NOT_FOUND);\n"
				+ "\t\t}\n"
				+ "\t\treturn rets;\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Writes <Obj>Utils.java into savePath/utils. The generated class wraps one <Obj>Dao created
	 * in its constructor and disposes it in its own dispose, so disposing the utils object also
	 * closes the DAO's connection. Its methods call the DAO methods by the names the DAO
	 * generators above emit.
	 */
	public void makeUtils(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "package utils;\n\n"
				+ "import java.util.Map;\n"
				+ "import java.util.List;\n\n"
				+ "import bean." + objName + "Bean;\n"
				+ "import dao." + objName + "Dao;\n"
				+ "import ms.core.object.CObject;\n"
				+ "import ms.core.consts.SysErr;\n\n"
				+ "public class " + objName + "Utils extends CObject{\n"
				+ "\t//private declarations\n"
				+ "\tprivate " + objName + "Dao dao=null;\n\n"
				+ "\t//constructor function to initialize database access object\n"
				+ "\tpublic " + objName + "Utils(){ dao=new " + objName + "Dao(); }\n\n"
				+ "\t//to free resource\n"
				+ "\t@Override\n"
				+ "\tpublic void dispose(){\n"
				+ "\t\tif (dao!=null) dao.dispose();\n"
				+ "\t\tdao = null;\n"
				+ "\t\tsuper.dispose();\n"
				+ "\t}\n\n"
				+ this.generateNewUtilsFun(table)
				+ this.generateDelUtilsFun(table)
				+ this.generateModUtilsFun(table)
				+ this.generateDetailUtilsFun(table)
				+ this.generateQueryUtilsFun(table)
				+ "}";
		
		if(SysTool.writeTextFile(savePath + "/utils/" + objName + "Utils.java", content))
			System.out.println("table " + table + " utils created!");
		else
			System.out.println("table " + table + " utils create failure!");
	}
	
	/**
	 * Emits new<Obj> for the service layer, taking the request, the response, a parameter string p
	 * and sid. The values map starts empty for the caller to fill. The utils object is disposed
	 * before the result, ret>0 together with the utils error code, is formatted by
	 * XmlCodeParser.formatResultTips.
	 */
	public String generateNewServiceFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t/**code generated by pallas frame work\n"
				+ "\t * @param req\n"
				+ "\t * @param resp\n"
				+ "\t * @param p={}\n"
				+ "\t * @param sid\n"
				+ "\t * @return\n"
				+ "\t */\n"
				+ "\tpublic String new" + objName + "(HttpServletRequest req, HttpServletResponse resp, String p, String sid){\n"
				+ "\t\t//TODO put your code here\n"
				+ "\t\tMap<String, Object> values = new HashMap<String, Object>();\n\n"
				+ "\t\t" + objName + "Utils utls = new " + objName + "Utils();\n"
				+ "\t\tint ret = utls.new" + objName + "(values);\n"
				+ "\t\tString err = utls.getErrCode();\n"
				+ "\t\tutls.dispose();\n"
				+ "\t\treturn XmlCodeParser.formatResultTips(ret>0, err);\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits del<Obj>, which accepts either a single positive id or a comma-separated ids string; a
	 * positive id takes precedence. Blank input returns SYS_PARAM_ERR. List entries whose parsed
	 * value (default -1) is below 1 are skipped, and n counts the deletes that returned more than
	 * 0. For ids "3,0,5" where only 3 exists, 0 is skipped and the deletes of 3 and 5 return 1 and
	 * 0, so n is 1 and the result is success with the count message.
	 */
	public String generateDelServiceFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t/**code generated by pallas frame work\n"
				+ "\t * @param req\n"
				+ "\t * @param resp\n"
				+ "\t * @param p={\"id\":n} or p={\"ids\":\"id1,id2,...\"}\n"
				+ "\t * @param sid\n"
				+ "\t * @return\n"
				+ "\t */\n"
				+ "\tpublic String del" + objName + "(HttpServletRequest req, HttpServletResponse resp, String p, String sid){\n"
				+ "\t\t//TODO put your code here\n"
				+ "\t\tString ids;\n"
				+ "\t\tint id = JsonTool.getIntValue(p,\"id\",-1);\n"
				+ "\t\tif (id>0) ids = String.format(\"%d\",id);\n"
				+ "\t\telse ids = JsonTool.getStrValue(p,\"ids\",null);\n\n"
				+ "\t\tif (StrTool.isBlankStr(ids))\n"
				+ "\t\t\treturn XmlCodeParser.formatResultTips(false, SysErr.SYS_PARAM_ERR);\n\n"
				+ "\t\tint n=0;\n"
				+ "\t\t" + objName + "Utils utls = new " + objName + "Utils();\n"
				+ "\t\tList<String> list = StrTool.spilitString(ids, \",\");\n"
				+ "\t\tfor(int i=0; i<list.size(); i++){\n"
				+ "\t\t\tid = StrTool.strToIntDef(list.get(i),-1);\n"
				+ "\t\t\tif (id<1) continue;\n\n"
				+ "\t\t\t//TODO delete by more condition\n"
				+ "\t\t\tif (utls.del" + objName + "(id)>0) n++;\n"
				+ "\t\t}\n"
				+ "\t\tutls.dispose();\n\n"
				+ "\t\tString code;\n"
				+ "\t\tString msg = String.format(\"共删除记录 %d ！\", n);\n"
				+ "\t\tif (n>0) code = SysErr.CODE_SUCCESS;\n"
				+ "\t\telse code = SysErr.CODE_FAILURE;\n"
				+ "\t\treturn XmlCodeParser.formatResultTips(n>0, code, msg);"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits mod<Obj>. The id from p, defaulting to -1, becomes the only condition, and the values
	 * map starts empty. When p has no id, the condition is id = -1.
	 */
	public String generateModServiceFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t/**code generated by pallas frame work\n"
				+ "\t * @param req\n"
				+ "\t * @param resp\n"
				+ "\t * @param p={\"id\":n,...}\n"
				+ "\t * @param sid\n"
				+ "\t * @return\n"
				+ "\t */\n"
				+ "\tpublic String mod" + objName + "(HttpServletRequest req, HttpServletResponse resp, String p, String sid){\n"
				+ "\t\t//TODO put your code here\n"
				+ "\t\tint id = JsonTool.getIntValue(p, \"id\", -1);\n"
				+ "\t\tMap<String, Object> cdt = new HashMap<String, Object>();\n"
				+ "\t\tcdt.put(\"id\",id);\n\n"
				+ "\t\t//TODO put your code here\n"
				+ "\t\tMap<String, Object> values = new HashMap<String, Object>();\n\n"
				+ "\t\t" + objName + "Utils utls = new " + objName + "Utils();\n"
				+ "\t\tint ret = utls.mod" + objName + "(values,cdt);\n"
				+ "\t\tString err = utls.getErrCode();\n"
				+ "\t\tutls.dispose();\n"
				+ "\t\treturn XmlCodeParser.formatResultTips(ret>0, err);\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits query<Obj>. page defaults to 1 and pagesize to Consts.PAGE_SIZE when they are missing
	 * or below 1. It first counts the matching rows and turns the count into a page count with
	 * calculatePages, returning SYS_DATA_NOT_FOUND without fetching when the requested page is
	 * past the last one. Otherwise it fetches that page ordered by id descending and formats rows,
	 * page figures and the JSON list only on success. Both exit paths dispose the utils object
	 * before returning.
	 */
	public String generateQueryServiceFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t/**code generated by pallas frame work\n"
				+ "\t * @param req\n"
				+ "\t * @param resp\n"
				+ "\t * @param p={\"key\":n,...,\"page\":m,\"pagesize\":n}\n"
				+ "\t * @param sid\n"
				+ "\t * @return\n"
				+ "\t */\n"
				+ "\tpublic String query" + objName + "(HttpServletRequest req, HttpServletResponse resp, String p, String sid){\n"
				+ "\t\t//TODO put your code here,such as get parameter or valid user login state\n"
				+ "\t\tint page = JsonTool.getIntValue(p,\"page\",0);\n"
				+ "\t\tif (page<1) page = 1;\n"
				+ "\t\tint pagesize = JsonTool.getIntValue(p,\"pagesize\",0);\n"
				+ "\t\tif (pagesize<1) pagesize = Consts.PAGE_SIZE;\n\n"
				+ "\t\t//TODO to put your code here\n"
				+ "\t\tMap<String, Object> cdt = new HashMap<String, Object>();\n\n"
				+ "\t\t" + objName + "Utils utls = new " + objName + "Utils();\n"
				+ "\t\tint rows = utls.query" + objName + "(cdt);\n"
				+ "\t\tint pages= this.calculatePages(rows, pagesize);\n"
				+ "\t\tif (pages<page){\n"
				+ "\t\t\tutls.dispose();\n"
				+ "\t\t\treturn XmlCodeParser.formatResultTips(false, SysErr.SYS_DATA_NOT_FOUND);\n"
				+ "\t\t}\n"
				+ "\t\tList<" + objName + "Bean> rets = utls.query" + objName + "(cdt,\"id desc\",page,pagesize);\n"
				+ "\t\tString err = utls.getErrCode();\n"
				+ "\t\tutls.dispose();\n"
				+ "\t\tif (!err.equals(SysErr.CODE_SUCCESS))\n"
				+ "\t\t\treturn XmlCodeParser.formatResultTips(false, err);\n\n"
				+ "\t\t//TODO to replace your table code here\n"
				+ "\t\treturn XmlCodeParser.formatResultTitlePageData(err, \"XXXX\", page, pages, pagesize, rows, JsonTool.listBeanToJson(rets));\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Emits get<Obj>. An id below 1 is rejected with SYS_PARAM_ERR before any database access.
	 * Otherwise the bean is loaded through the utils layer, whose not-found rule turns a missing
	 * row into an error result here.
	 */
	public String generateGetServiceFun(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "\t/**code generated by pallas frame work\n"
				+ "\t * @param req\n"
				+ "\t * @param resp\n"
				+ "\t * @param p={\"id\":n}\n"
				+ "\t * @param sid\n"
				+ "\t * @return\n"
				+ "\t */\n"
				+ "\tpublic String get" + objName + "(HttpServletRequest req, HttpServletResponse resp, String p, String sid){\n"
				+ "\t\t//TODO put your code here\n"
				+ "\t\tint id = JsonTool.getIntValue(p,\"id\",-1);\n"
				+ "\t\tif (id<1)\n"
				+ "\t\t\treturn XmlCodeParser.formatResultTips(false, SysErr.SYS_PARAM_ERR);\n\n"
				+ "\t\t" + objName + "Utils utls = new " + objName + "Utils();\n"
				+ "\t\t" + objName + "Bean ret = utls.query" + objName + "(id);\n"
				+ "\t\tString err = utls.getErrCode();\n"
				+ "\t\tutls.dispose();\n"
				+ "\t\tif (!err.equals(SysErr.CODE_SUCCESS))\n"
				+ "\t\t\treturn XmlCodeParser.formatResultTips(false, err);\n\n"
				+ "\t\t//TODO to replace your code here\n"
				+ "\t\treturn XmlCodeParser.formatResultTitleData(true, err, \"XXXX\", JsonTool.beanToJson(ret));\n"
				+ "\t}\n\n";
		return content;
	}
	
	/**
	 * Writes <Obj>Service.java into savePath/service with servlet and framework imports. The class
	 * extends CObject and declares no fields; each generated method creates and disposes its own
	 * utils object.
	 */
	public void makeService(String table)
	{
		String objName = StrTool.upperCaseTitle(tableToObjectName(table));
		String content = "package service;\n\n"
				+ "import java.util.Map;\n"
				+ "import java.util.HashMap;\n"
				+ "import java.util.List;\n\n"
				+ "import javax.servlet.http.HttpServletRequest;\n"
				+ "import javax.servlet.http.HttpServletResponse;\n\n"
				+ "import bean." + objName + "Bean;\n"
				+ "import utils." + objName + "Utils;\n"
				+ "import ms.core.consts.Consts;\n"
				+ "import ms.core.consts.SysErr;\n"
				+ "import ms.core.tool.JsonTool;\n"
				+ "import ms.core.tool.StrTool;\n"
				+ "import ms.core.object.CObject;\n"
				+ "import ms.core.tool.XmlCodeParser;\n\n"
				+ "public class " + objName + "Service extends CObject{\n"
				+ this.generateNewServiceFun(table)
				+ this.generateDelServiceFun(table)
				+ this.generateModServiceFun(table)
				+ this.generateQueryServiceFun(table)
				+ this.generateGetServiceFun(table)
				+ "}";
		if(SysTool.writeTextFile(savePath + "/service/" + objName + "Service.java", content))
			System.out.println("table " + table + " service created!");
		else
			System.out.println("table " + table + " service create failure!");
	}
	
	/**
	 * Generates all four files for every table in catalog dbName. getTables is given null types,
	 * which in JDBC means every table type, so views are included as well. An exception thrown
	 * inside the loop ends generation, leaving earlier tables' files written and later tables
	 * skipped.
	 */
	public void makeCode()
	{
		try
		{
			DatabaseMetaData metadata = db.getConnection().getMetaData();
			
			// With no metadata there is nothing to enumerate, so generation ends without output.
			if (metadata==null) return;
			ResultSet tables = metadata.getTables(dbName, null, null, null);
			while (tables.next())
			{
				// Column 3 of the getTables result is TABLE_NAME.
				String tbName = tables.getString(3);
				
				// The order matters only when the output is compiled, since each later layer
				// imports the earlier one; generation itself reads nothing the earlier steps
				// wrote.
				this.makeBean(tbName);
				this.makeDao(tbName);
				this.makeUtils(tbName);
				this.makeService(tbName);
			}
			tables.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Describes one result-set column as filled by getTableField. It is a non-static inner class,
	 * so each instance belongs to a CodeHelp object, and the static getTableField goes through a
	 * temporary CodeHelp.
	 */
	public class Field
	{
		private String fieldName;
		/**
		 * JDBC type code from java.sql.Types, as returned by getColumnType.
		 */
		private int fType;
		/**
		 * Database-specific type name from getColumnTypeName.
		 */
		private String fTypeName;
		/**
		 * Column label from getColumnLabel, which can differ from the column name when the query
		 * uses an alias.
		 */
		private String displayName;
		/**
		 * Holds ResultSetMetaData.getPrecision, the column size or number of digits.
		 */
		private int length;
		/**
		 * Holds ResultSetMetaData.getScale, the number of digits after the decimal point.
		 */
		private int precision;
		private boolean allowNull;
		private boolean key;
		private boolean autoInc;
		
		public String getFieldName() {
			return fieldName;
		}
		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}
		public int getfType() {
			return fType;
		}
		public void setfType(int fType) {
			this.fType = fType;
		}
		public String getfTypeName() {
			return fTypeName;
		}
		public void setfTypeName(String fTypeName) {
			this.fTypeName = fTypeName;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public int getLength() {
			return length;
		}
		public void setLength(int length) {
			this.length = length;
		}
		public int getPrecision() {
			return precision;
		}
		public void setPrecision(int precision) {
			this.precision = precision;
		}
		public boolean isAllowNull() {
			return allowNull;
		}
		public void setAllowNull(boolean allowNull) {
			this.allowNull = allowNull;
		}
		public boolean isKey() {
			return key;
		}
		public void setKey(boolean key) {
			this.key = key;
		}
		public boolean isAutoInc() {
			return autoInc;
		}
		public void setAutoInc(boolean autoInc) {
			this.autoInc = autoInc;
		}
	}
	
	/**
	 * Describes the columns of table by running a select whose where clause 1<0 is never true: no
	 * rows come back, but the result-set metadata still lists every column in select order.
	 * Returns null when the statement fails before the metadata is read, and a partly filled list
	 * when a later per-column call fails. The table name is written into the SQL as given.
	 */
	public List<Field> getTableField(String table)
	{
		List<Field> ret = null;
		try
		{
			PreparedStatement ps = db.getConnection().prepareStatement("select * from " + table + " where 1<0");
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			ret = new ArrayList<Field>();
			int count = rsmd.getColumnCount();
			for(int i=1; i<=count; i++)
			{
				Field f = new Field();
				
				f.setFieldName(rsmd.getColumnName(i));
				f.setfType(rsmd.getColumnType(i));
				f.setfTypeName(rsmd.getColumnTypeName(i));
				f.setDisplayName(rsmd.getColumnLabel(i));
				// getPrecision goes into length and getScale into precision, matching the meaning
				// of those two fields.
				f.setLength(rsmd.getPrecision(i));
				f.setPrecision(rsmd.getScale(i));
				// Only columnNullable counts as nullable; columnNullableUnknown and columnNoNulls
				// both give false.
				f.setAllowNull(rsmd.isNullable(i)==ResultSetMetaData.columnNullable);
				f.setAutoInc(rsmd.isAutoIncrement(i));
				ret.add(f);
			}
			rs.close();
			ps.close();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Convenience form that opens a temporary driver for database, reads the columns and disposes
	 * the driver. The inner call catches its own exceptions, so dispose runs even when the result
	 * is null.
	 */
	public static List<Field> getTableField(String database, String table)
	{
		CodeHelp hlp = new CodeHelp(database, "");
		List<Field> ret = hlp.getTableField(table);
		hlp.dispose();
		return ret;
	}
	
	/**
	 * Generates the four layers for one fixed table into a fixed directory, then releases the
	 * connection.
	 */
	public static void main(String[] args)
	{
		CodeHelp db = new CodeHelp("pallas", "d://tmp");
		
		db.makeBean("sys_role");
		db.makeDao("sys_role");
		db.makeUtils("sys_role");
		db.makeService("sys_role");
		db.dispose();
	}

}
