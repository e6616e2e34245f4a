/*
 * Static helpers that format epoch-millisecond timestamps with SimpleDateFormat and compare them
 * field by field through Calendar in the default time zone. The distance helpers measure the gap
 * from System.currentTimeMillis() back to a given time and choose a short label for it, falling
 * back to the formatters for older times. No state is shared: each call builds its own formatter
 * and calendars.
 */
package larry.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * @description 获取格式化时间
	 * @return yyyyMMddHHmmss 格式的时间
	 */
	public static String getFormatDate() {
		Date current = new Date();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);

		return sdf.format(current);
	}

	/**
	 * Compares only hour, minute and second, ignoring the date and milliseconds. For example,
	 * 23:00 yesterday against 08:00 today returns 1, and equal clock times return 0.
	 */
	public static int compareTime(long date1, long date2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(date1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(date2);

		int hour1 = calendar1.get(Calendar.HOUR_OF_DAY);
		int hour2 = calendar2.get(Calendar.HOUR_OF_DAY);

		if (hour1 > hour2) {
			return 1;
		} else if (hour1 < hour2) {
			return -1;
		}

		int minute1 = calendar1.get(Calendar.MINUTE);
		int minute2 = calendar2.get(Calendar.MINUTE);

		if (minute1 > minute2) {
			return 1;
		} else if (minute1 < minute2) {
			return -1;
		}

		int second1 = calendar1.get(Calendar.SECOND);
		int second2 = calendar2.get(Calendar.SECOND);

		if (second1 > second2) {
			return 1;
		} else if (second1 < second2) {
			return -1;
		}

		return 0;
	}

	/**
	 * True only when year, month and day of month all match in the default time zone.
	 */
	public static boolean isSameDate(long date1, long date2) {
		boolean isSameDate = true;

		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(date1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(date2);

		if (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {
			isSameDate = false;
		}

		if (calendar1.get(Calendar.MONTH) != calendar2.get(Calendar.MONTH)) {
			isSameDate = false;
		}

		if (calendar1.get(Calendar.DATE) != calendar2.get(Calendar.DATE)) {
			isSameDate = false;
		}

		return isSameDate;
	}

	/**
	 * Each parserTime method creates a new formatter per call in the default locale, and HH gives
	 * a 24-hour clock.
	 */
	public static String parserTimeFull(long Time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date date = new Date(Time);
		return formatter.format(date);
	}

	public static String parserTimeYMD(long Time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = new Date(Time);
		return formatter.format(date);
	}

	public static String parserTimeMMDD(long Time) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日",
				Locale.getDefault());
		Date date = new Date(Time);
		return formatter.format(date);
	}

	public static String parserTimeYear(long Time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年",
				Locale.getDefault());
		Date date = new Date(Time);
		return formatter.format(date);
	}

	public static String parserTimeHour(long Time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH小时",
				Locale.getDefault());
		Date date = new Date(Time);
		return formatter.format(date);
	}

	public static String parserTimeHHMM(long Time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		Date date = new Date(Time);
		return formatter.format(date);
	}

	/**
	 * day is the number of whole days elapsed, and hour and min are the remainders within the day
	 * and the hour. A diff of 3 h 20 min gives day 0, hour 3, min 20 and returns the clock time. A
	 * future date gives a negative diff; division truncates toward zero, leaving day, hour and min
	 * at most 0, so the result is 1分钟内.
	 */
	public static String getDistanceTime(long date1) {
		Date one = new Date(date1);
		Date two = new Date(System.currentTimeMillis());
		long diff;
		long min = 0,l;
		long time1 = one.getTime();
		long time2 = two.getTime();
		diff = time2 - time1;
		long day = diff / (24 * 60 * 60 * 1000);
		long hour = (diff / (60 * 60 * 1000) - day * 24);
		min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		l = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;

		// One to seven days back shows a day count, and older dates show month and day.
		if (day > 0) {
			if (day <= 7) {
				return (day + "天前");
			} else if (day > 7) {
				return parserTimeMMDD(date1);
			}
		} else if (hour > 0) {
			if (hour < 24) {
				return parserTimeHHMM(date1);
			}
		}  else if ( min > 0){
			return min + "分钟前";
		}
		return "1分钟内";
	}
	
	/**
	 * Reports only the largest nonzero unit. 30 hours back gives 1天 and 90 minutes gives 1小时,
	 * while anything under an hour, or in the future, also gives 1小时.
	 */
	public static String getDistanceTimeForButton(long date1) {
		Date one = new Date(date1);
		Date two = new Date(System.currentTimeMillis());
		long diff;
		long min = 0,l;
		long time1 = one.getTime();
		long time2 = two.getTime();
		diff = time2 - time1;
		long day = diff / (24 * 60 * 60 * 1000);
		long hour = (diff / (60 * 60 * 1000) - day * 24);
		min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		l = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;

		if (day > 0) {
			return day + "天";
		} else if (hour > 0) {
			return hour + "小时";
		} 
		
		return "1小时";
	}

	/**
	 * True once at least 86,400,000 ms have passed; a future time gives a negative day and returns
	 * false.
	 */
	public static boolean isOverOneDay(long date1) {
		long diff;
		diff = System.currentTimeMillis() - date1;
		long day = diff / (24 * 60 * 60 * 1000);
		if(day >= 1){
			return true;
		}
		return false;
	}
	
	/**
	 * hour is the remainder after whole days, so 26 hours back returns 2. Under an hour, an exact
	 * multiple of a day, or a future time returns 1.
	 */
	public static int getHourTime(long date1) {
		Date one = new Date(date1);
		Date two = new Date(System.currentTimeMillis());
		long diff;
		long time1 = one.getTime();
		long time2 = two.getTime();
		diff = time2 - time1;
		long day = diff / (24 * 60 * 60 * 1000);
		long hour = (diff / (60 * 60 * 1000) - day * 24);

		if (hour > 0) {
				return (int)hour;
		}
		return 1;
	}
}
