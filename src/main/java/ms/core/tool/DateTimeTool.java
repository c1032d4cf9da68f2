/*
 * Static date helpers built on SimpleDateFormat and Calendar, covering formatting, parsing, field
 * arithmetic, differences, and month or day boundaries. Each call builds its own formatter or
 * Calendar, using the default time zone and locale. Most failures are logged and return null
 * rather than throwing, so callers must check for null.
 */
package ms.core.tool;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DateTimeTool {
	private static Logger logger = LogManager.getLogger(DateTimeTool.class);

	public static String formatDateTime(Date dt, String format) {
		if (dt == null) {
			return null;
		}
		String str = null;
		try {
			DateFormat fmt = new SimpleDateFormat(format);
			str = fmt.format(dt);
			// Blanks out old dates only for formats that sort after "yyyy": "yyyy-MM-dd"
			// qualifies, so 1899-12-30 becomes null, while "HH:mm:ss" sorts before it because 'H'
			// < 'y', so times are never blanked.
			if (str.compareTo("1899-12-30") <= 0 && format.compareTo("yyyy") > 0) {
				str = null;
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		return str;
	}

	public static String dateToDateString(Date date) {
		return formatDateTime(date, "yyyy-MM-dd");
	}

	public static String dateToTimeString(Date date) {
		return formatDateTime(date, "HH:mm:ss");
	}

	public static String dateToDateTimeString(Date date) {
		return formatDateTime(date, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static long datetimeToInt(Date date) {
		String value = formatDateTime(date, "yyyyMMddHHmmss");
		// For 2018-06-18 18:00:00 this gives 20180618180000; a null date makes value null and
		// parseLong throws NumberFormatException.
		return Long.parseLong(value);
	}
	
	/**
	 * 1s=1000ms
	 * @param date
	 * @return
	 */
	public static long datetimeToUnixTime(Date date) {
		if(date == null) {
			return 0;
		}
		// Integer division drops milliseconds, so 1500 ms gives 1; a null date gives 0.
		return date.getTime()/1000L;
	}
	
	/**
	 * The long is read as seconds since the epoch, as datetimeToUnixTime(Date) gives them.
	 */
	public static Date datetimeToUnixTime(long unix) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		// Seconds are turned back into milliseconds; formatting then parsing yields a Date at that
		// whole second, or null if parsing fails.
		String d = format.format(unix * 1000L);
		try {
			return format.parse(d);
		} catch (ParseException e) {
			logger.error(e,e);
		}
		return null;
	}

	/**
	 * 处理数字对应为日期的日期类型
	 * 
	 * @param iDate
	 * @return
	 */
	public static String formatNumericDate(int iDate) {
		String tmp = Integer.toString(iDate);
		String ret = null;
		// Only eight digits qualify, so 20180618 gives "2018-06-18"; any other length, including
		// negatives, returns null, and month and day are not checked.
		if (tmp.length() == 8) {
			ret = tmp.substring(0, 4) + "-" + tmp.substring(4, 6) + "-" + tmp.substring(6, 8);
		}
		return ret;
	}

	/**
	 * 格式如170520171437
	 * 
	 * @param sDate
	 * @return
	 */
	public static String formatNumericDatetime(String sDate) {
		String ret = null;
		// For example "170520171437" gives "2017-05-20 17:14:37". Any length other than 12 returns
		// null, and a null argument throws NullPointerException.
		if (sDate.length() == 12) {
			ret = "20" + sDate.substring(0, 2) + "-" + sDate.substring(2, 4) + "-" + sDate.substring(4, 6) + " " + sDate.substring(6, 8)
					+ ":" + sDate.substring(8, 10) + ":" + sDate.substring(10, 12);
		}
		return ret;
	}

	private static Date incTime(Date dt, int field, int amount) {
		if (dt == null) {
			return null;
		}
		try {
			// Calendar held date and time
			Calendar cd = Calendar.getInstance();
			cd.setTime(dt);
			// addition to date, example amount in field year
			cd.add(field, amount);
			return cd.getTime();
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	public static Date incYear(Date dt, int years) {
		return incTime(dt, Calendar.YEAR, years);
	}

	public static Date incMonth(Date dt, int months) {
		return incTime(dt, Calendar.MONTH, months);
	}

	public static Date incDay(Date dt, int days) {
		return incTime(dt, Calendar.DAY_OF_MONTH, days);
	}

	public static Date incHour(Date dt, int hours) {
		return incTime(dt, Calendar.HOUR, hours);
	}

	public static Date incMinute(Date dt, int minutes) {
		return incTime(dt, Calendar.MINUTE, minutes);
	}

	public static Date incSecond(Date dt, int seconds) {
		return incTime(dt, Calendar.SECOND, seconds);
	}

	public static int secondsBetween(Date now, Date then) {
		// Order does not matter because of abs; the result is truncated, and the int cast
		// overflows past about 68 years of seconds.
		return (int) Math.abs((now.getTime() - then.getTime()) / 1000L);
	}

	public static int minutesBetween(Date now, Date then) {
		return secondsBetween(now, then) / 60;
	}

	public static int daysBetween(Date now, Date then) {
		// 1440 minutes per day, so 90000 s gives 1500 minutes, which gives 1 day.
		return minutesBetween(now, then) / 1440;
	}

	/**
	 * 计算从生日到现在的年数
	 * 
	 * @param last
	 *            生日
	 * @param pre
	 *            当前时间
	 * @return
	 */
	public static Integer yearBetween(Date last, Date pre) {
		// Uses 365-day years, so 730 days gives 2.
		return daysBetween(last, pre) / 365;
	}

	public static Date strToDateTime(String str) {
		if (StrTool.isBlankStr(str)) {
			return null;
		}
		// compatible to javascript string and mysql datetime
		str = str.replace("T", " ");
		// date format yyyy-MM-dd HH:mm given possible
		if (str.length() == 16) {
			// After the T replacement, "2018-06-18T18:00" becomes 16 characters, gets ":00", and
			// parses as 18:00:00.
			str += ":00";
		}
		return strToDateTime(str, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date strToDateTime(String str, String fmt) {
		// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
		// into the next year instead of failing; a parse failure is logged and returns null.
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			logger.error(e, e);
		}
		return date;
	}

	public static Date strToDate(String str) {
		if (StrTool.isBlankStr(str)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			logger.error(e, e);
		}
		return date;
	}
	
	/**
	 * 计算本日期的当月第一天
	 * @param date
	 * @return
	 */
	public static Date startOfTheMonth(Date date) {
		Calendar cd = Calendar.getInstance(); 
		cd.setTime(date);
		// Time of day is left unchanged, so the result keeps the input's hours and minutes.
		cd.set(Calendar.DAY_OF_MONTH, 1);	// 一日，设为一号
		return cd.getTime();
	}
	
	public static Date endOfTheMonth(Date date) {
		Calendar cd = Calendar.getInstance(); 
		cd.setTime(date);
		cd.set(Calendar.DAY_OF_MONTH, 1);
		// roll changes only the day field without carrying, so rolling day 1 back by one wraps to
		// the month's last day, such as the 28th for February 2018.
		cd.roll(Calendar.DAY_OF_MONTH, -1);
		return cd.getTime(); 
	}
	
	/**
	 * 清除时间
	 * @param date
	 * @return
	 */
	public static Date truncateTime(Date date) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		cd.set(Calendar.HOUR_OF_DAY, 0);
		cd.set(Calendar.MINUTE, 0);
		cd.set(Calendar.SECOND, 0);
		cd.set(Calendar.MILLISECOND, 0);
		return cd.getTime();
	}
	
	/**
	 * 计算本日期的当月最后一天的天数
	 * @param date
	 * @return
	 */
	public static int daysOfTheMonth(Date date) {
		Calendar cd = Calendar.getInstance(); 
		cd.setTime(date);
		cd.set(Calendar.DAY_OF_MONTH, 1);
		cd.roll(Calendar.DAY_OF_MONTH, -1);
		// Same roll trick returns the day number, such as 30 for any April date.
		return cd.get(Calendar.DATE); 
	}
	
	public static int dayOf(Date date) {
		Calendar cd = Calendar.getInstance(); 
		cd.setTime(date);
		return cd.get(Calendar.DATE);
	}
	
	public static int monthOf(Date date) {
		Calendar cd = Calendar.getInstance(); 
		cd.setTime(date);
		// Calendar.MONTH counts from 0, so January gives 1.
		return cd.get(Calendar.MONTH)+1;
	}
	
	public static int yearOf(Date date) {
		Calendar cd = Calendar.getInstance(); 
		cd.setTime(date);
		return cd.get(Calendar.YEAR);
	}


	/**
	 * 获取N天前零点的时间戳
	 *
	 * @param n
	 * @return long
	 */
	public static long getDayAgoFirstTime(int n){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Based on the current time: n=1 gives yesterday at 00:00 as epoch milliseconds, and a
		// negative n moves forward instead.
		cal.add(Calendar.DAY_OF_MONTH, 0-n);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}


	/**
	 * 获取N(>=0)月前月初的时间戳
	 * @param n int
	 * @return long
	 */
	public static long getMonAgoFirstTime(int n){
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// n of 0 or less stays in the current month; add crosses years, so n=1 in January gives
		// December 1 of the previous year.
		if(n>0){
			// 回退n个月，例如上月传递参数1
			cal.add(Calendar.MONTH, 0-n);
		}
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime().getTime();
	}

	// Local Test
	public static void main(String[] args) {
		String str = "2018-06-18 18:00";
		// Exercises the 16-character path, where ":00" is appended before parsing.
		System.out.println(strToDateTime(str));
	}
}
