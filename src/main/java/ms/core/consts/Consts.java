/*
 * Holds config paths, JSON response templates and settings from /config/system.properties. The
 * settings are public, static and not final, and the static block fills them once when the class
 * initializes.
 */
package ms.core.consts;

import ms.core.tool.PropTool;
import ms.core.tool.StrTool;

public class Consts {
    // 项目配置文件
    public static String PROP_SYSTEM = "/config/system.properties";
    // 配置文件
    public static String XML_ERRTABLE = "/config/errortable.xml";
    public static String XML_SYSAPI = "/config/sysApi.xml";
    public static String XML_APPAPI = "/config/appApi.xml";
    public static String XML_FILTER = "/config/filter.xml";

    // 返回值
    public static final String RET_SUCCESS = "success";
    public static final String RET_FAILURE = "failure";
    // 返回notify
    public static final String RET_CUSTOM = "{\"result\":\"%s\",\"msg\":\"%s\"}";
    /**
     * String.format inserts each value as it is, so data must already be JSON text and is not
     * quoted.
     */
    public static final String RET_CUSTOM_DATA = "{\"result\":\"%s\",\"msg\":\"%s\",\"data\":%s}";
    // 简单跳转/提示信息
    public static final String RET_TIPS = "{\"result\":\"%s\",\"code\":\"%s\",\"msg\":\"%s\"}";
    public static final String RET_DATA = "{\"result\":\"%s\",\"code\":\"%s\",\"msg\":\"%s\",\"data\":%s}";
    /**
     * The %d slots need integer arguments, or String.format throws
     * IllegalFormatConversionException.
     */
    public static final String RET_PAGE_DATA =
            "{\"result\":\"%s\",\"code\":\"%s\",\"msg\":\"%s\",\"page\":%d,\"pages\":%d,\"pagesize\":%d,\"rows\":%d,\"data\":%s}";

    // 每页显示记录数量
    public static int PAGE_SIZE = 20;
    // 验证码长度
    public static int CHECKCODE_LEN = 4;
    // 系统名称
    public static String APP_NAME;
    // 系统key salt
    public static String KEY_SALT;
    // 用户默认图片
    public static String PHOTO_USER;
    // 登录跳转地址
    public static String LOGIN_DELEGATE;
    // 404/500页面
    public static String PAGE404;
    public static String PAGE500;
    // 调试模式
    public static boolean DEBUG;
    // 事务记录
    public static boolean LOGEVENT;
    // 运行记录
    public static boolean LOGRUNTIME;
    // 静态资源处理信息
    public static String STATIC_PATH;
    public static String STATIC_CONTEXT;

    // 加载系统配置信息
    static {
        // Runs after the field initializers above, in text order, so PROP_SYSTEM is set before use
        // and the initial PAGE_SIZE and CHECKCODE_LEN values are replaced here.
        PropTool cfg = new PropTool(PROP_SYSTEM);
        String tmp = cfg.getValue("pageSize", "20");
        PAGE_SIZE = StrTool.strToIntDef(tmp, 20);
        tmp = cfg.getValue("codeLen", "4");
        CHECKCODE_LEN = StrTool.strToIntDef(tmp, 4);
        APP_NAME = cfg.getValue("appName", "");
        KEY_SALT = cfg.getValue("keySalt", "");
        // These keys have a null default, so code that reads them must allow for null.
        PHOTO_USER = cfg.getValue("userPhoto", null);
        LOGIN_DELEGATE = cfg.getValue("loginDelegate", null);
        PAGE404 = cfg.getValue("page404", null);
        PAGE500 = cfg.getValue("page500", null);

        tmp = cfg.getValue("debug", "true");
        // Only the exact text true turns a flag on, so True or a value with spaces gives false.
        // The default given is true.
        DEBUG = tmp.equals("true");
        tmp = cfg.getValue("logEvent", "true");
        LOGEVENT = tmp.equals("true");
        tmp = cfg.getValue("logRuntime", "true");
        LOGRUNTIME = tmp.equals("true");

        STATIC_PATH = cfg.getValue("staticPath", null);
        STATIC_CONTEXT = cfg.getValue("staticContext", "");

        // Disposed only after every value has been read.
        cfg.dispose();
    }
}
