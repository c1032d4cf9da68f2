/*
 * Wraps a parameter data-access object and keeps one static cache of parameter beans, keyed by
 * parameter code and shared by every instance. Instance methods pass reads and writes to the dao
 * and copy its error code into this object. Writes evict the affected cache entry, so the next
 * codeOfValue call reloads that parameter from storage. codeOfValue is the static read path: on a
 * cache hit it returns the stored value, and on a miss it builds a temporary instance, queries,
 * disposes it and caches the bean it found.
 */
package ms.core.utils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ms.core.bean.SysParamBean;
import ms.core.dao.SysParamDao;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;

/**
 * 系统参数业务辅助类
 * 
 */
public class SysParamUtils extends CObject {

	/** 数据接口 */
	private SysParamDao dao = null;

	/** 缓存参数值 */
	private static ConcurrentHashMap<String, SysParamBean> cacheMap = new ConcurrentHashMap<String, SysParamBean>();

	/**
	 * 构造方法
	 */
	public SysParamUtils() {
		dao = new SysParamDao();
	}

	/**
	 * 对象的销毁
	 */
	@Override
	public void dispose() {
		if (dao != null)
			dao.dispose();
		// Nulling the field after disposing means a second dispose call skips the dao instead of
		// disposing it twice.
		dao = null;
		super.dispose();
	}

	/**
	 * 修改参数信息
	 * 
	 * @param id   参数标识
	 * @param pval 参数新值
	 * @return 1 成功 0 失败 -1对象已被销毁
	 */
	public int modSysParam(int id, String pval) {
		int ret = dao.modParam(id, pval);
		// The cache entry is evicted whether or not the update succeeded, so the worst case is one
		// extra reload on the next read.
		clearCacheById(id);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 读取指定参数信息
	 * 
	 * @param pcode 参数代码
	 * @return SysParamBean对象，如果不存在则为null
	 */
	public SysParamBean querySysParam(String pcode) {
		SysParamBean ret = dao.queryParam(pcode);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 读取指定参数信息
	 * 
	 * @param id 参数标识
	 * @return SysParamBean对象，如果不存在则为null
	 */
	public SysParamBean querySysParam(int id) {
		SysParamBean ret = dao.queryParam(id);
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	public List<SysParamBean> querySysParam(String pcode, int ptype, int ctl) {
		List<SysParamBean> rets = dao.queryParam(ptype, pcode, ctl);
		this.setErrCode(dao.getErrCode());
		return rets;
	}

	public int updateImages(String sid, String p, String uploadFiles) {
		SysParamBean oldParam = dao.queryParam("images");
		if (null == oldParam) {
			this.setErrCode("S006");
			return 0;
		}
		// A missing "tid" defaults to -1, which fails the check below, as does an "images" value
		// with no array rows.
		int tid = JsonTool.getIntValue(p, "tid", -1);
		String urls = oldParam.getPvalue();
		if (tid < 0 || JsonTool.sizeOfArray(urls) < 1) {
			this.setErrCode("S006");
			return 0;
		}
		// Picks the row of the stored array whose "tid" matches; its "list" field is itself a JSON
		// array whose entries carry a "key" field.
		String item = JsonTool.valueOfArrayRow(urls, "tid", tid);
		String list = JsonTool.getStrValue(item, "list", null);
		if (StrTool.isBlankStr(list)) {
			this.setErrCode("S006");
			return 0;
		}
		int rows = JsonTool.sizeOfArray(uploadFiles);
		// Each uploaded row replaces the list entry with the same "key" value, e.g. an upload row
		// {"key":"a",...} overwrites the list entry whose key is "a".
		for (int i = 0; i < rows; i++) {
			String v = JsonTool.getArrayRowStrValue(uploadFiles, i, "key", null);
			String row = JsonTool.getArrayRow(uploadFiles, i);
			list = JsonTool.replaceRowByKey(list, "key", v, row);
		}
		// Writes the edited list back into its row and the row back into the whole array, then
		// stores the full "images" value again.
		item = JsonTool.addNode(item, "list", list);
		urls = JsonTool.replaceRowByKey(urls, "tid", tid, item);
		int ret = dao.modParam("images", urls);
		clearCacheByCode("images");
		this.setErrCode(dao.getErrCode());
		return ret;
	}

	/**
	 * 取参数值
	 * 
	 * @param pcode 参数代码
	 * @return 参数值，不存在则为空串
	 */
	public static String codeOfValue(String pcode) {
		SysParamBean bean = cacheMap.get(pcode);
		// A code with no stored parameter yields the empty string, and such misses are not cached,
		// so each later call queries again.
		String pValue = "";
		if (null == bean) {
			SysParamUtils utls = new SysParamUtils();
			SysParamBean ret = utls.querySysParam(pcode);
			utls.dispose();
			if (null != ret) {
				pValue = ret.getPvalue();
				cacheMap.put(pcode, ret);
			}
		} else {
			pValue = bean.getPvalue();
		}
		return pValue;
	}

	/**
	 * 根据参数标识清除缓存
	 * 
	 * @param id 参数标识
	 */
	public synchronized static void clearCacheById(int id) {
		// The cache is keyed by code, so finding an entry by id means scanning the values; the
		// scan stops at the first match.
		for (SysParamBean bean : cacheMap.values()) {
			if (bean.getId() == id) {
				cacheMap.remove(bean.getPcode());
				break;
			}
		}
	}

	/**
	 * 根据参数代码清除缓存
	 * 
	 * @param pcode 参数代码
	 */
	public static void clearCacheByCode(String pcode) {
		cacheMap.remove(pcode);
	}
}
