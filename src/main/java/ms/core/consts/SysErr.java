/*
 * Lists result and error codes as strings, grouped by the second character: 0 system, 1 file, 2
 * database, 3 user and 4 template. Within a group the last characters count up, and after 9 they
 * go on with letters.
 */
package ms.core.consts;

public class SysErr {
    // 系统错误
    public static final String CODE_SUCCESS = "S000";
    /**
     * Success has a code of its own, S000, next to the general failure code S001.
     */
    public static final String CODE_FAILURE = "S001";
    public static final String SYS_CRASH = "S002";
    public static final String SYS_UNKNOWN_FUNC = "S003";
    public static final String SYS_CHECKCODE_ERR = "S004";
    public static final String SYS_PARAM_ERR = "S005";
    public static final String SYS_DATA_NOT_FOUND = "S006";
    public static final String SYS_DATA_EXISTS = "S007";
    public static final String SYS_MAIL_PARAM_ERR = "S008";
    public static final String SYS_MAIL_SEND_ERR = "S009";
    /**
     * After S009 the sequence goes on with letters, S00A to S00E, so the codes are text and not
     * numbers.
     */
    public static final String SYS_ILLEGAL_ACCESS = "S00A";
    public static final String SYS_NULL_FUNC = "S00B";
    public static final String SYS_NULL_CLASSNAME = "S00C";
    public static final String SYS_COOKIE_ERROR = "S00D";
    public static final String SYS_COOKIE_CLEAR = "S00E";

    // 文件操作错误
    public static final String FILE_NOT_FOUND = "S100";
    public static final String FILE_UNKNOW_UPLOAD = "S101";
    public static final String FILE_UPLOAD_FORM_ERR = "S102";
    public static final String FILE_UPLOAD_FAILURE = "S103";
    public static final String FILE_NUM_OVER = "S104";
    public static final String FILE_SIZE_OVER = "S105";
    public static final String FILE_SUFFIX_ERR = "S106";

    // 数据库操作错误
    public static final String DB_UNKNOWN_ERR = "S200";
    /**
     * Database codes start at S200 with the general unknown error.
     */
    public static final String DB_CONNECT_ERR = "S201";
    public static final String DB_TABLE_NOT_FOUND = "S202";
    public static final String DB_SQL_ERR = "S203";
    public static final String DB_STARTTRAN_ERR = "S204";
    public static final String DB_COMMITTRAN_ERR = "S205";
    public static final String DB_ROLLTRAN_ERR = "S206";

    // 后台用户错误
    public static final String USER_LOGIN_SUCCESS = "S300";
    /**
     * The user group holds outcomes that are not errors, such as USER_LOGIN_SUCCESS, in the same
     * range as its errors.
     */
    public static final String USER_RELOGIN = "S301";
    public static final String USER_NOT_LOGIN = "S302";
    public static final String USER_PASSWORD_ERR = "S303";
    public static final String USER_OLD_PASSWORD_ERR = "S304";
    public static final String USER_NOT_EXISTS = "S305";
    public static final String USER_EXISTS = "S306";
    public static final String USER_LOGIN_EXPIRY = "S307";
    public static final String USER_NO_RIGHT = "S308";
    public static final String USER_INACTIVE = "S309";
    public static final String USER_FROZEN = "S30A";
    public static final String USER_DEFAULT_ACCOUNT = "S30B";
    public static final String USER_ROLE_EXISTS = "S30C"; // 角色名称存在
    public static final String USER_ROLE_NOT_EXISTS = "S30D";
    public static final String USER_DEFAULT_ROLE = "S30E"; // 默认角色, 禁止操作
    public static final String USER_INVALID_FINDKEY = "S30F";
    /**
     * S30G goes past F, so these suffixes are not hexadecimal.
     */
    public static final String USER_NO_EMAIL_FOUND = "S30G"; // 用户未设置邮件

    // 模板错误
    public static final String TEMPLATE_EXISTS = "S400";
    /**
     * Template codes run from S400 to S402.
     */
    public static final String TEMPLATE_NOT_FOUND = "S401";
    public static final String TEMPLATE_SYSTEM = "S402";

}
