/*
 * Stores and reads notification templates in the sys_notify_template table through one database
 * driver that each instance opens for itself. Every public method runs one statement and copies
 * the driver's error code onto this object with setErrCode, so callers check getErrCode
 * afterwards. Most methods also log the driver's message when that code is not "S000"; the count
 * query does not. The count and list queries build their filters through getCondition, so the same
 * msgType and title give a count that matches the unpaged list. dispose nulls the driver, so it
 * must be the last call on an instance.
 */
package ms.core.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ms.core.bean.SysNotifyTemplateBean;
import ms.core.db.DbUtilsDrv;
import ms.core.db.IDbDrv;
import ms.core.object.CObject;
import ms.core.tool.StrTool;

/**
 * @FileName :
 *           /ms/core/dao/SysNotifyTemplateDao.java
 *
 *           后台系统消息通知模板存储接口
 *
 */
public class SysNotifyTemplateDao extends CObject {
    /**
     * One driver per instance, opened in the constructor and shared by every method until dispose
     * closes it.
     */
    private IDbDrv db = null;

    /**
     * 构造函数
     */
    public SysNotifyTemplateDao() {
        super();
        this.db = new DbUtilsDrv();
    }

    /**
     * 释放资源
     */
    @Override
    public void dispose() {
        // The null check makes a second dispose call skip the close.
        if (this.db != null) {
            this.db.closeConnection();
        }
        this.db = null;
        super.dispose();
    }

    /**
     * 新建系统消息模板
     * 
     * @param values
     *            需要保存的消息模板的Map值
     * @return 表示是否成功的整数
     */
    public int newSysNotifyTemplate(Map<String, Object> values) {
        // The map is handed to insertRecord unchanged; nothing such as a creation time is added
        // here.
        int ret = this.db.insertRecord("sys_notify_template", values);
        String code = this.db.getErrCode();
        // The status is read straight after the statement because the driver reports the outcome
        // of its most recent call.
        if (!code.equals("S000"))
            log(this.db.getMsg());
        this.setErrCode(code);
        return ret;
    }

    /**
     * 删除系统消息模版
     * 
     * @param id
     *            需要删除的系统消息模板的ID
     * @return 表示是否成功的整数
     */
    public int delSysNotifyTemplate(int id) {
        String sql = "delete from sys_notify_template where id=?";
        int ret = this.db.executeSql(sql, id);
        String code = this.db.getErrCode();
        if (!code.equals("S000"))
            log(this.db.getMsg());
        this.setErrCode(code);
        return ret;
    }

    /**
     * 修改系统消息模版
     * 
     * @param values
     *            需要修改的系统消息模板的Map值
     * @param cdt
     *            表示需要修改的系统消息模版的条件的值
     * @return 表示是否成功的整数
     */
    public int modSysNotifytemplate(Map<String, Object> values, Map<String, Object> cdt) {
        // The values map supplies the new column values and cdt selects which rows change; both go
        // to modifyRecord as given.
        int ret = this.db.modifyRecord("sys_notify_template", values, cdt);
        String code = this.db.getErrCode();
        this.setErrCode(code);
        if (!code.equals("S000"))
            log(this.db.getMsg());
        return ret;
    }

    /**
     * The template is looked up by its tempName column; the id overload below follows the same
     * steps.
     */
    public SysNotifyTemplateBean querySysNotifyTemplate(String tempName) {
        String sql = "select * from sys_notify_template where tempName=?";
        SysNotifyTemplateBean ret = this.db.queryForBean(sql, SysNotifyTemplateBean.class, tempName);
        String code = this.db.getErrCode();
        if (!code.equals("S000"))
            log(this.db.getMsg());
        this.setErrCode(code);
        return ret;
    }

    public SysNotifyTemplateBean querySysNotifyTemplate(int id) {
        String sql = "select * from sys_notify_template where id=?";
        SysNotifyTemplateBean ret = this.db.queryForBean(sql, SysNotifyTemplateBean.class, id);
        String code = this.db.getErrCode();
        if (!code.equals("S000"))
            log(this.db.getMsg());
        this.setErrCode(code);
        return ret;
    }

    /**
     * 返回模板的条件
     * 
     * @param msgType
     *            表示模板的类型
     * @param title
     *            表示模板的标题
     * @param list
     *            传入列表
     * @return 返回有关条件的字符串
     */
    private String getCondition(int msgType, String title, List<Object> list) {
        // A negative msgType leaves the type out of the filter, and a blank title leaves the title
        // out. Fragments and parameters are appended in the same order, so each placeholder gets
        // its value. For example, msgType=2 and title="pay" give " and msgType=? and title like ?"
        // with list [2, "%pay%"].
        String ret = "";
        if (msgType >= 0) {
            list.add(msgType);
            ret += " and msgType=?";
        }
        if (!StrTool.isBlankStr(title)) {
            ret = ret + " and title like ?";
            // The title is wrapped in % on both sides, so it matches anywhere in the stored title.
            list.add("%" + title + "%");
        }
        return ret;
    }

    /**
     * 查询模版的数量
     * 
     * @param msgType
     *            表示模板的类型
     * @param title
     *            表示模板的标题
     * @return 模版的数量
     */
    public int querySysNotifytemplate(int msgType, String title) {
        List<Object> list = new ArrayList<Object>();
        // "where 1>0" is always true, which lets every fragment from getCondition begin with "
        // and".
        String sql = "select count(*) from sys_notify_template where 1>0" + getCondition(msgType, title, list);
        // The collected parameters are copied into an array because queryFieldValue takes an
        // Object[].
        Object[] condition = new Object[list.size()];
        for (int i = 0; i < list.size(); i++)
            condition[i] = list.get(i);
        Long v = (Long) this.db.queryFieldValue(sql, Long.class, condition, 1);
        // Unlike the other methods, a failure here is recorded but not logged.
        this.setErrCode(this.db.getErrCode());
        // A null result reads as 0.
        if (v == null)
            return 0;
        else
            return v.intValue();
    }

    /**
     * 根据条件查询出系统消息模版的列表
     * 
     * @param msgType
     *            消息类型
     * @param title
     *            消息模板标题
     * @param page
     *            返回第几页的数据
     * @param pagesize
     *            每页返回条数
     * @return 满足条件的SysNotifytemplate 模版列表
     */
    public List<SysNotifyTemplateBean> querySysNotifytemplateList(int msgType, String title, int page, int pagesize) {
        List<Object> list = new ArrayList<Object>();
        String sql = "select * from sys_notify_template where 1>0" + getCondition(msgType, title, list);
        // Paging is added only when both values are positive; otherwise every matching row is
        // returned. For example, page=3 and pagesize=20 give " limit 40,20", which skips 40 rows
        // and takes 20.
        if (page > 0 && pagesize > 0)
            sql += String.format(" limit %d,%d", (page - 1) * pagesize, pagesize);
        Object[] condition = new Object[list.size()];
        for (int i = 0; i < list.size(); i++)
            condition[i] = list.get(i);
        List<SysNotifyTemplateBean> rets = this.db.queryForBeans(sql, SysNotifyTemplateBean.class, condition);
        String code = this.db.getErrCode();
        if (!code.equals("S000"))
            log(this.db.getMsg());
        this.setErrCode(code);
        return rets;
    }

}
