/*
 * Exposes system parameters: listing parameter types from the dictionary, querying parameters by
 * code, type and a ctl value, reading one by id, and changing a parameter's value. Each handler
 * pulls its inputs from the JSON string p, calls DicConstUtils or SysParamUtils, copies the error
 * code before dispose, and builds the response with XmlCodeParser. After a value change, and when
 * publishing is enabled, the configuration is published through a helper class loaded by name.
 */
package ms.core.service;

import hs.plugin.publish.IPublishHelp;
import hs.plugin.publish.XmlPublishParser;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.bean.DicConstBean;
import ms.core.bean.SysParamBean;
import ms.core.object.CObject;
import ms.core.tool.JsonTool;
import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;
import ms.core.utils.DicConstUtils;
import ms.core.utils.SysParamUtils;

public class SysParamService extends CObject {
    /**
     * Maps a dictionary entry to a small object, taking ptype from the constant id and pname from
     * the constant value.
     */
    private String formatParamType(DicConstBean obj){
        String ret = "{}";
        ret = JsonTool.addNode(ret, "ptype", obj.getConstId());
        ret = JsonTool.addNode(ret, "pname", obj.getConstValue());
        
        return ret;
    }
    
    /**
     * Starts from an empty JSON array and appends one row per entry, so an empty list yields [].
     */
    private String formatParamType(List<DicConstBean> list){
        String ret = "[]";
        for(DicConstBean obj : list)
            ret = JsonTool.addRowToArray(ret, formatParamType(obj));
        
        return ret;
    }
    
    public String queryParamType(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
        DicConstUtils utls = new DicConstUtils();
        // Parameter types are the entries of the S001 dictionary group under ptype.
        List<DicConstBean> rets = utls.queryConst("S001", "ptype");
        String err = utls.getErrCode();
        utls.dispose();
        
        if(!err.equals("S000"))
            return XmlCodeParser.formatResultTips(false, err);
        if(rets == null || rets.size() == 0)
            return XmlCodeParser.formatResultTips(false, "S006");
        
        return XmlCodeParser.formatResultData(true, err, formatParamType(rets));
    }
    
    public String queryParam(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
        // pcode is cast from the raw JSON value, while ptype and ctl default to -1; all three go
        // to the utility unchanged.
        String pcode = (String)JsonTool.getValue(p, "pcode");
        int ptype = JsonTool.getIntValue(p, "ptype", -1);
        int ctl = JsonTool.getIntValue(p, "ctl", -1);
        
        SysParamUtils utls = new SysParamUtils();
        List<SysParamBean> rets = utls.querySysParam(pcode, ptype, ctl);
        String err = utls.getErrCode();
        utls.dispose();
        
        if(!err.equals("S000"))
            return XmlCodeParser.formatResultTips(false, err);
        if(rets == null || rets.size() == 0)
            return XmlCodeParser.formatResultTips(false, "S006");
        
        // Parameter beans are serialized directly with listBeanToJson, with no display-name fields
        // added.
        return XmlCodeParser.formatResultTitleData(true, err, "S001", JsonTool.listBeanToJson(rets));
    }
    
    public String getParam(HttpServletRequest req, HttpServletResponse resp, String p, String sid){
        int id = JsonTool.getIntValue(p, "id", -1);
        if(id < 1)
            return XmlCodeParser.formatResultTips(false, "S005");
        
        SysParamUtils utls = new SysParamUtils();
        SysParamBean ret = utls.querySysParam(id);
        String err = utls.getErrCode();
        utls.dispose();
        
        if(!err.equals("S000"))
            return XmlCodeParser.formatResultTips(false, err);
        if(ret == null)
            return XmlCodeParser.formatResultTips(false, "S006");
        
        return XmlCodeParser.formatResultTitleData(true, err, "S001", JsonTool.beanToJson(ret));
    }
    
    public String modParam(HttpServletRequest req, HttpServletResponse resp, String p, String sid) throws Exception{
        int id = JsonTool.getIntValue(p, "id", -1);
        String value = JsonTool.getStrValue(p, "pvalue", null);
        
        if(id < 1 || StrTool.isBlankStr(value))
            return XmlCodeParser.formatResultTips(false, "S005");
        
        SysParamUtils utls = new SysParamUtils();
        int ret = utls.modSysParam(id, value);
        String err = utls.getErrCode();
        utls.dispose();
        
        // publish the system configuration when publishing is enabled
        if(XmlPublishParser.isEnablePublish()) {
            // The helper is loaded by name and built through its no-argument constructor, so this
            // class needs no compile-time link to it; a failure to load or construct it throws out
            // of modParam, which declares Exception.
            Class helpCls = Class.forName("hs.plugin.publish.help.PublishHelp");
            IPublishHelp help = (IPublishHelp)helpCls.newInstance();
            help.sysConfigPublish(req);
        }
        
        if(!err.equals("S000"))
            return XmlCodeParser.formatResultTips(false, err);
        // When there is no storage error, zero changed rows, for example for an unknown id, is
        // reported as S006.
        if(ret == 0)
            return XmlCodeParser.formatResultTips(false, "S006");
        
        return XmlCodeParser.formatResultTips(true, err);
    }
}
