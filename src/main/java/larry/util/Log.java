/*
 * Static logging front end: sLog sends messages to logcat and sToFile also passes them to
 * FileUtil's log writer. The Object overloads turn null into "null".
 */
package larry.util;

public class Log {

	private static boolean sToFile = false;
	private static boolean sLog = true;

	public final static void d(String tag, Object object) {
		d(tag, object == null ? "null" : object.toString());
	}

	public final static void d(String tag, String content) {
		if (sLog) {
			// d writes at the platform's error level, same as e; concatenating with "" turns a
			// null message into "null".
			android.util.Log.e(tag, "" + content);
		}

		if (sToFile) {
			FileUtil.instance().writeLog(tag, content);
		}
	}

	public final static void e(String tag, String content) {
		if (sLog) {
			android.util.Log.e(tag, "" + content);
		}

		if (sToFile) {
			FileUtil.instance().writeLog(tag, content);
		}
	}

	public final static void e(String tag, Object object) {
		e(tag, object == null ? "null" : object.toString());
	}

	public final static void i(String tag, String content) {
		if (sLog) {
			android.util.Log.i(tag, content);
		}

		if (sToFile) {
			FileUtil.instance().writeLog(tag, content);
		}
	}

	public static void v(String tag, String string) {
		if (sLog) {
			android.util.Log.v(tag, string);
		}

		if (sToFile) {
			FileUtil.instance().writeLog(tag, string);
		}
	}

	public static void w(String tag, String string) {
		if (sLog) {
			android.util.Log.w(tag, string);
		}

		if (sToFile) {
			FileUtil.instance().writeLog(tag, string);
		}
	}

}
