package larry.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders on external storage (ygdj/image, ygdj/voice, ygdj/log.txt), made when first
 * asked for, and stream reading.
 */
public class FileUtil {
	private static FileUtil sInstance;

	private final File mBaseDir;

	private FileUtil() {
		mBaseDir = new File(Environment.getExternalStorageDirectory(), "ygdj");
	}

	public static synchronized FileUtil instance() {
		if (sInstance == null) {
			sInstance = new FileUtil();
		}
		return sInstance;
	}

	private File getDir(String name) {
		File dir = new File(mBaseDir, name);
		dir.mkdirs();
		return dir;
	}

	public File getCacheImageDir() {
		return getDir("image");
	}

	public File getCacheVoiceDir() {
		return getDir("voice");
	}

	/** Appends "time tag: content" to log.txt; a failed write is dropped. */
	public synchronized void writeLog(String tag, String content) {
		mBaseDir.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		try {
			FileWriter writer = new FileWriter(new File(mBaseDir, "log.txt"), true);
			writer.write(time + " " + tag + ": " + content + "\n");
			writer.close();
		} catch (IOException e) {
			android.util.Log.e("FileUtil", "writeLog " + e);
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readInputStream(InputStream in) throws IOException {
		return readInputStream(in, -1);
	}

	/**
	 * Reads length bytes, or to the end when length is not positive (e.g. an unknown
	 * Content-Length). Returns null when the stream ends before length bytes.
	 */
	public static byte[] readInputStream(InputStream in, int length) throws IOException {
		try {
			if (length > 0) {
				byte[] data = new byte[length];
				int offset = 0;
				int count;
				while (offset < length && (count = in.read(data, offset, length - offset)) != -1) {
					offset += count;
				}
				return offset == length ? data : null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
