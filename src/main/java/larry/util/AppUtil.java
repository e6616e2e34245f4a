package larry.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

/** Running tasks in parallel, and the photo pick / capture / crop intents. */
public class AppUtil {

	/** Runs the task on the shared thread pool, so tasks do not wait for each other. */
	@SafeVarargs
	public static <P> void startTask(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/** Picks an image from the gallery, cropped to width x height into output. */
	public static Intent getPhotoPickIntent(Uri output, int width, int height, float aspect) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, output, width, height, aspect);
		return intent;
	}

	/**
	 * Takes a photo that comes back as the small bitmap in the result's "data" extra (the caller
	 * saves it and crops it into output), so no EXTRA_OUTPUT is given to the camera.
	 */
	public static Intent getPhotoCaptureIntent(Uri output, int width, int height, float aspect) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		putCropExtras(intent, null, width, height, aspect);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** Takes a photo written in full to output. */
	public static Intent getPhotoCaptureIntentFile(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return intent;
	}

	/** Crops input into output at width x height. */
	public static Intent getPhotoCropIntent(Uri input, Uri output, int width, int height, float aspect) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		putCropExtras(intent, output, width, height, aspect);
		return intent;
	}

	/** aspect is width / height, sent as aspectX:aspectY = aspect*100:100. */
	private static void putCropExtras(Intent intent, Uri output, int width, int height, float aspect) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", Math.round(aspect * 100));
		intent.putExtra("aspectY", 100);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		if (output != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		}
	}
}
