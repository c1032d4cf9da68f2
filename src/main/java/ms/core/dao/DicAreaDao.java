/*
 * Reads and writes the dic_area table through one IDbDrv that the constructor opens and dispose
 * closes, so each instance must be disposed after its last call. After each query the driver's
 * error code is copied into this object's own error code, and most methods also log the driver
 * message when that code is not S000. getAreaFullName finds an area and its parent codes, which it
 * derives from the code's characters, and joins their names. queryDicArea lists sub-areas with a
 * LIKE pattern that getAreaSubCode builds from the code and a depth.
 */
package ms.core.dao;

import java.util.ArrayList;
import java.util.List;

import ms.core.bean.DicAreaBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;

public class DicAreaDao extends CObject {

	/**
	 * Set to null by dispose, so no query method may be called after dispose.
	 */
	private IDbDrv db = null;

	public DicAreaDao() {
		this.db = new DbUtilsDrv();
	}

	@Override
	public void dispose() {
		// The null check lets dispose run more than once without closing the connection twice.
		if (this.db != null)
			this.db.closeConnection();
		this.db = null;
		super.dispose();
	}

	public int addDicArea(DicAreaBean obj) {
		String sql = "insert into dic_area(areaCode,areaName) values (?,?);";
		Object[] params = new Object[] { obj.getAreaCode(), obj.getAreaName() };
		int ret = this.db.executeSql(sql, params);
		// The error code is read right after executeSql, before any other driver call can replace
		// it.
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	public int delDicArea(int id) {
		String sql = "delete from dic_area where id=?";
		int ret = this.db.executeSql(sql, new Object[] { id });
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return ret;
	}

	// Concatenates the names of the area and its parent areas, ordered by area code
	public String getAreaFullName(String areaCode) {
		String sql = "select * from dic_area where areaCode=?";
		DicAreaBean bean = this.db.queryForBean(sql, DicAreaBean.class, new Object[] { areaCode });
		String code = this.db.getErrCode();
		setErrCode(code);
		// On a failed lookup the driver's code is kept. A missing row sets S006 instead, so
		// callers can tell the two null results apart.
		if (!code.equals("S000"))
			return null;
		if (bean == null) {
			setErrCode("S006");
			return null;
		}
		// Parent codes are built from leading characters: 420102001 adds 420102, 420100 and
		// 420000, and 511302 adds 511300 and 510000. Ordering by areaCode then lists the shortest
		// zero-padded prefix first.
		int len = areaCode.length();
		String cdt = "";
		List<Object> list = new ArrayList<Object>();
		// Any nine-character code takes this branch and gets four candidates, whatever its
		// trailing digits.
		if (len == 9) {
			cdt = " and (areaCode=? or  areaCode=? or  areaCode=? or  areaCode=?)";
			list.add(areaCode);
			list.add(StrTool.leftSubString(areaCode, 0, 6));
			list.add(StrTool.leftSubString(areaCode, 0, 4) + "00");
			list.add(StrTool.leftSubString(areaCode, 0, 2) + "0000");
		} else if (StrTool.rightSubString(areaCode, 4).equals("0000")) {
			cdt = " and (areaCode=?)";
			list.add(areaCode);
		} else if (StrTool.rightSubString(areaCode, 2).equals("00")) {
			cdt = " and (areaCode=? or  areaCode=?)";
			list.add(areaCode);
			list.add(StrTool.leftSubString(areaCode, 0, 2) + "0000");
		} else {
			cdt = " and (areaCode=? or  areaCode=? or  areaCode=?)";
			list.add(areaCode);
			list.add(StrTool.leftSubString(areaCode, 0, 4) + "00");
			list.add(StrTool.leftSubString(areaCode, 0, 2) + "0000");
		}
		// The always-true 1>0 lets every chosen condition start with " and".
		sql = "select * from dic_area where 1>0" + cdt + " order by areaCode";
		List<DicAreaBean> tmp = this.db.queryForBeans(sql, DicAreaBean.class, list.toArray());
		setErrCode(this.db.getErrCode());
		// Null here means the second query failed or found nothing. The error code then holds the
		// driver's code, not S006.
		if (tmp == null || tmp.size() == 0)
			return null;
		String ret = "";
		// Names are joined with no separator, in the areaCode order from the query.
		for (DicAreaBean area : tmp)
			ret += area.getAreaName();
		return ret;
	}

	/**
	 * Returns the whole matching row as a bean, or whatever queryForBean gives when nothing
	 * matches.
	 */
	public DicAreaBean getAreaName(String areaCode) {
		String sql = "select * from dic_area where areaCode=?";
		DicAreaBean bean = this.db.queryForBean(sql, DicAreaBean.class, new Object[] { areaCode });
		String code = this.db.getErrCode();
		setErrCode(code);
		return bean;
	}

	// Builds the LIKE pattern matching the sub areas of areaCode for the given depth
	private String getAreaSubCode(String areaCode, int depth) {
		// Codes longer than six characters match any longer code with that prefix at every depth,
		// e.g. 420102001 becomes 420102001%.
		if (areaCode != null && areaCode.length() > 6)
			return areaCode + "%";
		// With a blank code, depth 1 gives "__0000", which matches six-character codes ending in
		// 0000. Depth 2 gives "____00", and depth 3 matches any six characters.
		if (StrTool.isBlankStr(areaCode))
			switch (depth) {
			case 0:
			case 4:
				return "%";
			case 1:
				return "__0000";
			case 2:
				return "____00";
			case 3:
				return "______";
			}
		// For a code like 420000, depth 1 gives "42__00" and depth 2 gives "42____". Depths 0, 3
		// and 4 give "42%".
		if (StrTool.rightSubString(areaCode, 4).equals("0000"))
			switch (depth) {
			case 0:
			case 3:
			case 4:
				return StrTool.leftSubString(areaCode, 0, 2) + "%";
			case 1:
				return StrTool.leftSubString(areaCode, 0, 2) + "__00";
			case 2:
				return StrTool.leftSubString(areaCode, 0, 2) + "____";
			}
		// For a code like 420100, depth 1 gives "4201__". Other listed depths give "4201%".
		if (StrTool.rightSubString(areaCode, 2).endsWith("00"))
			switch (depth) {
			case 0:
			case 2:
			case 3:
			case 4:
				return StrTool.leftSubString(areaCode, 0, 4) + "%";
			case 1:
				return StrTool.leftSubString(areaCode, 0, 4) + "__";
			}
		// Any other code gets three single-character wildcards, so 420102 becomes "420102___",
		// which matches nine-character codes under it.
		return areaCode + "___";
	}

	public List<DicAreaBean> queryDicArea(String areaCode, int depth) {
		// The areaCode!=? test drops the parent itself, which patterns such as "42%" would also
		// match. A null code is passed as "".
		String sql = "select * from dic_area where areaCode like ? and areaCode!=? order by areaCode";
		List<DicAreaBean> rets = this.db.queryForBeans(sql, DicAreaBean.class, new Object[] { this.getAreaSubCode(areaCode, depth), StrTool.getDefaultValue(areaCode, "") });
		String code = this.db.getErrCode();
		if (!code.equals("S000"))
			log(this.db.getMsg());
		setErrCode(code);
		return rets;
	}

	/**
	 * A sample run lists the depth-1 areas under 420000 and prints them as JSON. Disposing first
	 * is possible because the results are already in the list.
	 */
	public static void main(String[] args) {
		DicAreaDao dao = new DicAreaDao();
		List<DicAreaBean> rets = dao.queryDicArea("420000", 1);
		dao.dispose();
		System.out.println(JsonTool.listBeanToJson(rets));
	}

}
