package com.cyvotor.pawankalyanlivewallpaper1;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BitmapUtil {
	private static final String TAG = "LWP_BitmapUtil";
	
	/**
	 * Lists the entries of dir that the filter accepts, going into sub-folders when
	 * recursive is set. Returns null when dir does not exist.
	 */
	public static File[] listFiles(File dir, boolean recursive, FileFilter filter) {
		File[] entries = dir.listFiles();
		if (entries == null) {
			return null;
		}
		List<File> result = new ArrayList<File>();
		for (File entry : entries) {
			if (filter.accept(entry)) {
				result.add(entry);
			}
			if (recursive && entry.isDirectory()) {
				result.addAll(Arrays.asList(listFiles(entry, true, filter)));
			}
		}
		return result.toArray(new File[result.size()]);
	}
	
	/**
	 * Decodes an asset at a power-of-two sample size: the sample doubles while the image
	 * has more than maxNumOfPixels and the next step keeps its shorter side at least
	 * minSideLength. Returns null when the asset can't be read.
	 */
	public static Bitmap makeBitmapFromAsset(int minSideLength, int maxNumOfPixels, AssetManager assetManager, String path, BitmapFactory.Options options) {
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		try {
			options.inJustDecodeBounds = true;
			decodeAsset(assetManager, path, options);
			int width = options.outWidth;
			int height = options.outHeight;
			if (width <= 0 || height <= 0) {
				return null;
			}
			
			int sampleSize = 1;
			while ((long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels
					&& Math.min(width, height) / (sampleSize * 2) >= minSideLength) {
				sampleSize *= 2;
			}
			
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			return decodeAsset(assetManager, path, options);
		} catch (IOException e) {
			Log.w(TAG, "Can't read asset " + path);
			return null;
		}
	}
	
	private static Bitmap decodeAsset(AssetManager assetManager, String path, BitmapFactory.Options options) throws IOException {
		InputStream in = assetManager.open(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Returns a targetWidth x targetHeight bitmap of the source, scaled to cover it (upwards
	 * only when scaleUp) and centre-cropped. The source is recycled when recycle is set.
	 */
	public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp, boolean recycle) {
		float scale = Math.max((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
		if (scale > 1f && !scaleUp) {
			scale = 1f;
		}
		scaler.setScale(scale, scale);
		scaler.postTranslate((targetWidth - source.getWidth() * scale) / 2f, (targetHeight - source.getHeight() * scale) / 2f);
		
		Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(source, scaler, new Paint(Paint.FILTER_BITMAP_FLAG));
		
		if (recycle) {
			source.recycle();
		}
		return target;
	}
}
