/*
 * Loads images by URL into ImageViews, looking first in an in-memory LRU cache, then in a disk
 * cache of files named by the MD5 of the URL, then over HTTP. The memory cache, cache directory
 * and one worker HandlerThread are static, so all instances share them. download binds a view to
 * its pending BitmapTask through a transparent DownloadedDrawable, posts the task to the worker,
 * and the task posts the result back through the UI handler. Progress goes out as broadcasts with
 * the URL and a 0–100 value.
 */
package larry.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import larry.widget.R;

/**
 * This helper class download images from the Internet and binds those with the
 * provided ImageView.
 * 
 * <p>
 * It requires the INTERNET permission, which should be added to your
 * application's manifest file.
 * </p>
 * A local cache of downloaded images is maintained internally to improve
 * performance.
 */
public class ImageDownloader {
	/**
	 * Keys for the optional args Bundle: fit is read by download, and reflection, samplesize and
	 * round by BitmapTask.
	 */
	public static final String ARGS_HEIGHT = "height";
	public static final String ARGS_WIDTH = "width";
	public static final String ARGS_FIT_SCREEN = "fit";
	public static final String ARGS_REFLECTION = "reflection";
	public static final String ARGS_SAMPLESIZE = "samplesize";
	public static final String ARGS_ROUND = "round";
	/**
	 * The single worker shared by all instances is created by the first constructor, so queued
	 * tasks run one at a time in the order they were posted.
	 */
	private static Handler sHandler;
	private static HandlerThread sHandlerThread;

	/** memory cache size marker: derive the size from the device memory class */
	public static final int DEFAULT_MEMORY_CACHE_CAPACITY = -1;

	private Context mContext;

	private boolean fitScreen;

	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();

	/** application's directory to store downloaded images */
	private static File sCacheDirectory;
	/**
	 * Keyed by URL and created once, so the capacity asked for by any later instance has no
	 * effect.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;

	private static final String TAG = ImageDownloader.class.getName();

	/**
	 * Broadcasts carry "imageurl" and "progress": 10 once the response is OK, 10–99 while reading,
	 * 99 for unknown-length bodies, and 100 when finished or on a memory hit.
	 */
	private static final String ACTION_NOTIFY_IMAGE_PROGRESS = "action_image_download";

	/**
	 * Returns false only when the view is already bound to a task for this same URL, so the caller
	 * starts no duplicate. A task for another or a null URL is only flagged; the worker checks the
	 * flag before running and before delivering.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.getUrl();
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel();
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * @param imageView
	 *            Any imageView
	 * @return Retrieve the currently active download task (if any) associated
	 *         with this imageView. null if there is no such task.
	 */
	public static BitmapTask getBitmapDownloaderTask(ImageView imageView) {
		// Non-null only while the placeholder is still on the view and the weakly held task has
		// not been collected; setting a real bitmap replaces the placeholder and breaks the link.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * Instantiate a new ImageDownloader with a memory cache sized from the
	 * device memory class.
	 * 
	 * @param cacheDir
	 *            cache directory
	 */
	public ImageDownloader(Context context, File cacheDir) {
		this(context, cacheDir, DEFAULT_MEMORY_CACHE_CAPACITY);
	}

	private ImageDownloader(Context context, File cacheDir,
			int memoryCacheCapacity) {
		// Every new instance overwrites this static, so the most recently constructed instance
		// decides the directory for all disk-cache calls.
		sCacheDirectory = cacheDir;
		mContext = context;
		initMemoryCache(context, memoryCacheCapacity);
		if (sHandlerThread == null) {
			sHandlerThread = new HandlerThread("ImageWorker");
			sHandlerThread.start();
			sHandler = new Handler(sHandlerThread.getLooper());
		}

		// A no-argument Handler binds to the calling thread's Looper, so construct this on the UI
		// thread for results to land there.
		mUIHandler = new Handler();
	}

	/**
	 * Decodes at full size. A caught Error, such as running out of memory, is logged and gives
	 * null, as do a missing directory or file.
	 */
	public static Bitmap getBitmapFromCacheFile(String imageKey) {
		Bitmap bitmap = null;
		if (null != sCacheDirectory) {
			String filename = MD5.md5(imageKey);
			File imageFile = new File(sCacheDirectory, filename);
			if (imageFile.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(imageFile
							.getAbsolutePath());
				} catch (Error e) {
					Log.e(TAG, e);
				}
			}
		}
		return bitmap;
	}

	public static synchronized void saveImageCacheFile(String imageKey,
			byte[] imageFileBytes) {
		// Files that are missing or empty report length 0, so an existing non-empty cache file is
		// never overwritten: the first write for a key wins. Both overloads synchronize on the
		// class.
		if (sCacheDirectory != null) {
			String filename = MD5.md5(imageKey);
			File file = new File(sCacheDirectory, filename);

			long size = file.length();

			if (0 == size) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					fos.write(imageFileBytes);
					fos.flush();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							Log.e(TAG, e);
						}
					}
				}
			}
		}
	}

	public static synchronized void saveImageCacheFile(String imageKey,
			Bitmap imageFileBitmap) {
		if (sCacheDirectory != null) {
			String filename = MD5.md5(imageKey);
			File file = new File(sCacheDirectory, filename);

			long size = file.length();

			if (0 == size) {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					// PNG is lossless, so the quality argument of 90 does not change the output.
					imageFileBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							Log.e(TAG, e);
						}
					}
				}
			}
		}
	}

	private void initMemoryCache(Context context, int memoryCacheCapacity) {
		if (mMemoryCache == null) {

			// Uses half the per-app memory class: for a class of 64 MB, 1024*1024*64/2 =
			// 33,554,432 bytes.
			if (memoryCacheCapacity == DEFAULT_MEMORY_CACHE_CAPACITY) {
				ActivityManager am = ((ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE));
				int memClass = am.getMemoryClass();

				memoryCacheCapacity = 1024 * 1024 * memClass / 2;
			}

			// Get the memory class of this device, and use 1/2 as memory cache
			mMemoryCache = new LruCache<String, Bitmap>(memoryCacheCapacity) {
				// Counts 4 bytes per pixel, so a 320×240 bitmap weighs 307,200 bytes against the
				// capacity.
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in bytes rather than
					// number of items.
					return bitmap.getWidth() * bitmap.getHeight() * 4;
				}
			};
		}
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps an existing entry rather than replacing it. Unlike updateCache, the first bitmap
		// stored for a URL stays until evicted.
		if (getBitmapFromMemCache(key) == null) {

			mMemoryCache.put(key, bitmap);
		}
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		if (key == null) { 
			return null;
		}
		return mMemoryCache.get(key);
	}

	public void updateCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	private Handler mUIHandler;

	@SuppressLint("NewApi")
	private void forceDownload(String url, ImageView imageView, Bundle args) {
		// The placeholder goes on the view before posting, so a later call for this view finds the
		// pending task and can cancel it or skip a duplicate.
		if (cancelPotentialDownload(url, imageView)) {

			BitmapTask bitmapTask = new BitmapTask(mContext, imageView, args,
					url, mUIHandler);

			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(
					bitmapTask);
			imageView.setImageDrawable(downloadedDrawable);
			sHandler.post(bitmapTask);

		}
	}

	public Bitmap download(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		if (url.startsWith("http://")) {

			Bitmap localBitmap = getBitmapFromCacheFile(url);
			if (localBitmap != null) {
				return localBitmap;
			}

			HttpURLConnection httpConn = null;
			InputStream inputStream = null;

			Bitmap bitmap = null;

			try {
				httpConn = NetHelper.getHttpConnection(mContext, url);
				int code = httpConn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					inputStream = httpConn.getInputStream();
					byte[] bytes = FileUtil.readInputStream(inputStream,
							httpConn.getContentLength());
					if (bytes != null) {
						bitmap = BitmapFactory.decodeByteArray(bytes, 0,
								bytes.length);
						// The raw response bytes are stored, not the decoded bitmap, so the file
						// is kept even if decoding returned null.
						saveImageCacheFile(url, bytes);
						return bitmap;
					}
				} else {
					Log.w(TAG, "错误 " + code + " 图片地址： " + url);
				}

			} catch (IOException e) {
				Log.e(TAG, e);
			} catch (IllegalStateException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.e(TAG, e);
					}
				}

				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
		}

		return null;
	}

	/**
	 * 获取图片(原始大小)
	 * 
	 * @param url
	 * @param imageView
	 */
	public void download(String url, ImageView imageView) {
		download(url, imageView, null);
	}

	/**
	 * 获取图片
	 * 
	 * @param url
	 * @param imageView
	 * @param args
	 *            options such as round, reflection and sample size
	 */
	public void download(final String url, ImageView imageView, Bundle args) {
		// A memory hit is shown at once. A miss posts a BitmapTask that fills the view later.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		if (imageView == null) {
			return;
		}

		Bitmap bitmap = getBitmapFromMemCache(url);
		if (args != null) {
			fitScreen = args.getBoolean(ARGS_FIT_SCREEN, false);
		}
		if (bitmap == null) {
			forceDownload(url, imageView, args);
		} else {
			// Cancels a pending task for a different URL so it cannot overwrite this image. A
			// same-URL task is left running, but setImageBitmap removes its placeholder, so its
			// delayed delivery finds the view no longer bound to it and skips.
			cancelPotentialDownload(url, imageView);
			setImageBitmap(imageView, bitmap);

			if (mUIHandler != null) {
				Intent intent = new Intent();
				intent.putExtra("imageurl", url);
				intent.putExtra("progress", 100);
				intent.setAction(ACTION_NOTIFY_IMAGE_PROGRESS);
				mContext.sendBroadcast(intent);
			}
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Transparent placeholder that links a view to its task. The task is held weakly, so the
	 * placeholder alone does not keep it alive.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);

			bitmapDownloaderTaskReference = new WeakReference<BitmapTask>(
					bitmapDownloaderTask);
		}

		public BitmapTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * The Runnable that downloads the image on the worker thread.
	 */
	private static class BitmapTask implements Runnable {
		private static final String TAG = BitmapTask.class.getName();

		/**
		 * Held weakly so a queued task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String url;
		/**
		 * Set from the UI thread and read on both threads, hence volatile.
		 */
		private volatile boolean cancel = false;
		/**
		 * 0 when args lack the key; BitmapFactory treats values of 1 or less as no subsampling.
		 */
		private int sampleSize;
		private boolean createReflection = false;
		/**
		 * Both fields point to the same handler; the strong mUiHandler keeps the weak one from
		 * clearing while the task lives. A null handler means no progress broadcasts and no
		 * delivery to the view.
		 */
		private final WeakReference<Handler> mUIHandlerReference;
		private Handler mUiHandler;
		private Context mContext;
		private Bundle mArgs;

		public BitmapTask(Context context, ImageView imageView, Bundle args,
				String url, Handler uiHandler) {
			mContext = context;
			mUIHandlerReference = new WeakReference<Handler>(uiHandler);
			imageViewReference = new WeakReference<ImageView>(imageView);
			mUiHandler = uiHandler;
			this.url = url;

			if (args != null) {
				this.createReflection = args.getBoolean(ARGS_REFLECTION);
				this.sampleSize = args.getInt(ARGS_SAMPLESIZE);
				mArgs = args;
			}
		}

		public BitmapTask(Context context, ImageView imageView, Bundle args,
				String url) {
			this(context, imageView, args, url, null);
		}

		@Override
		public void run() {
			// Cancellation is checked only before starting; one arriving during the download takes
			// effect in finishDownload.
			if (!cancel) {
				try {
					downloadBitmap();
				} catch (Exception e) {
					// Failures are logged here so no exception leaves the shared worker's loop.
					Log.e(TAG, "err" + e.toString());
				}
			}
		}

		public String getUrl() {
			return url;
		}

		public void cancel() {
			cancel = true;
		}

		protected void finishDownload(Bitmap bitmap) {
			if (cancel) {
				return;
			}

			if (null == bitmap) {
				return;
			}

			// Rounding happens before caching, so the memory cache holds the rounded variant under
			// the plain URL, while the disk holds the unrounded one. A later request for the same
			// URL with other args gets whatever was cached first.
			if (null != mArgs) {
				boolean isRound = mArgs.getBoolean(ARGS_ROUND);

				if (isRound) {
					bitmap = BitmapUtil.getRoundBitmap(bitmap);
				}
			}

			addBitmapToMemoryCache(url, bitmap);

			ImageView imageView = imageViewReference.get();
			final Bitmap bm = bitmap;
			if (imageView != null && mUiHandler != null) {
				// The view is set 500 ms later on the UI handler, then faded in. This is skipped
				// when the view is gone or no UI handler was given, and when by then the task is
				// cancelled or the view no longer bound to it.
				mUiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (cancel || getBitmapDownloaderTask(imageView) != BitmapTask.this) {
							return;
						}
						setImageBitmap(imageView, bm);

						Animation anim = AnimationUtils.loadAnimation(mContext,
								R.anim.fade_in);
						imageView.startAnimation(anim);
					}
				}, 500);
			}
		}

		private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}

		private void downloadBitmap() {
			// Nothing to do once the target view is gone
			ImageView imageView = imageViewReference.get();
			if (imageView == null) {
				return;
			}

			Bitmap bitmap = null;
			if (url.startsWith("file://")) { // 读取本地文件
				String filepath = url.substring(7, url.length());

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath, opts);

				Log.d(TAG, url + "bitmap = " + opts.outWidth + " x "
						+ opts.outHeight);
				if (opts.outWidth > 2048 || opts.outHeight > 2048) {
					// Sampling depends on width only. A 3000×2000 file gives 3000/320 = 9, which
					// the decoder rounds down to a power of two, 8, for a 375×250 bitmap.
					opts.inSampleSize = opts.outWidth / 320;
				}
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(filepath, opts);
				// A local file that fails to decode ends the task without any HTTP attempt.
				if (bitmap == null) {
					return;
				}
			} else if (url.startsWith("http://")) {
				// Disk files already hold the processed image (reflected or subsampled) when those
				// options were used, so they are decoded as-is.
				bitmap = getBitmapFromCacheFile(url);
			}

			if (bitmap != null) {
				finishDownload(bitmap);
			} else {
				finishDownload(getBitmapFromHttp());
			}
		}

		/**
		 * Returns null on a non-200 status, a short read or any exception.
		 */
		private Bitmap getBitmapFromHttp() {

			Handler uiHandler = mUIHandlerReference.get();

			HttpURLConnection httpConn = null;
			InputStream inputStream = null;

			Bitmap bitmap = null;

			try {
				long start = System.currentTimeMillis();
				long end = System.currentTimeMillis();

				httpConn = NetHelper.getHttpConnection(mContext, url);
				int code = httpConn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					Log.d(TAG, httpConn.getContentLength() + "===" + url);
					if (uiHandler != null) {
						Intent intent = new Intent();
						intent.putExtra("imageurl", url);
						intent.putExtra("progress", 10);
						intent.setAction(ACTION_NOTIFY_IMAGE_PROGRESS);
						mContext.sendBroadcast(intent);
					}

					inputStream = httpConn.getInputStream();
					byte[] bytes = readBytes(inputStream,
							httpConn.getContentLength());
					if (bytes != null) {
						end = System.currentTimeMillis();

						// This branch saves the reflected bitmap as PNG and sends no 100 of its
						// own; only readBytes' final broadcast marks completion.
						if (createReflection) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = sampleSize;
							Bitmap originBitmap = BitmapFactory.decodeByteArray(
									bytes, 0, bytes.length, options);

							end = System.currentTimeMillis();
							bitmap = BitmapUtil
									.createReflectedImages(originBitmap);
							end = System.currentTimeMillis();

							saveImageCacheFile(url, bitmap);
						} else {

							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inSampleSize = sampleSize;
							bitmap = BitmapFactory.decodeByteArray(bytes, 0,
									bytes.length, options);

							end = System.currentTimeMillis();

							// A subsampled bitmap is re-encoded because the raw bytes would decode
							// at full size; otherwise the original bytes are stored untouched.
							if (sampleSize > 1) {
								saveImageCacheFile(url, bitmap);
							} else {
								saveImageCacheFile(url, bytes);
							}

							if (uiHandler != null) {
								Intent intent = new Intent();
								intent.putExtra("imageurl", url);
								intent.putExtra("progress", 100);
								intent.setAction(ACTION_NOTIFY_IMAGE_PROGRESS);
								mContext.sendBroadcast(intent);
							}

						}

					}
				} else {
					Log.w(TAG, "错误 " + code + " 图片地址： " + url);
				}

			} catch (IOException e) {
				Log.e(TAG, e);
				bitmap = null;
			} catch (IllegalStateException e) {
				Log.e(TAG, e);
				bitmap = null;
			} catch (Exception e) {
				Log.e(TAG, e);
				bitmap = null;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.e(TAG, e);
					}
				}

				if (httpConn != null) {
					httpConn.disconnect();
				}
			}

			return bitmap;
		}

		/**
		 * With no usable length, reads to end of stream in 4 KB chunks and reports 99 once. With a
		 * length, fills an exact buffer and reports after each read.
		 */
		private byte[] readBytes(InputStream inputStream, int contentLength)
				throws IOException {
			if (null != inputStream) {
				Handler uiHandler = mUIHandlerReference.get();
				if (contentLength <= 0) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] data = new byte[4096];
					int count = -1;
					while ((count = inputStream.read(data, 0, data.length)) != -1) {
						bos.write(data, 0, count);
					}

					if (uiHandler != null) {
						Intent intent = new Intent();
						intent.putExtra("imageurl", url);
						intent.putExtra("progress", 99);
						intent.setAction(ACTION_NOTIFY_IMAGE_PROGRESS);
						mContext.sendBroadcast(intent);
					}
					return bos.toByteArray();
				} else {
					byte[] buffer = new byte[contentLength];
					int offset = 0;
					int numRead = 0;

					// Stops when the buffer is full, so bytes beyond the announced length are not
					// read.
					while (offset < buffer.length
							&& (numRead = inputStream.read(buffer, offset,
									buffer.length - offset)) != -1) {
						offset += numRead;

						if (uiHandler != null) {
							Intent intent = new Intent();
							intent.putExtra("imageurl", url);
							intent.putExtra(
									"progress",
									(int) (10 + ((float) offset * 89)
											/ contentLength));
							intent.setAction(ACTION_NOTIFY_IMAGE_PROGRESS);
							mContext.sendBroadcast(intent);
						}

					}

					// stream ended before the announced length
					if (offset != contentLength) {
						return null;
					}

					if (uiHandler != null) {
						Intent intent = new Intent();
						intent.putExtra("imageurl", url);
						intent.putExtra("progress", 100);
						intent.setAction(ACTION_NOTIFY_IMAGE_PROGRESS);
						mContext.sendBroadcast(intent);
					}
					return buffer;
				}
			} else {
				return null;
			}
		}
	}
}
