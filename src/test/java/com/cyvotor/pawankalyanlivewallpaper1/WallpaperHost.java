package com.cyvotor.pawankalyanlivewallpaper1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

import feeds.FeedServer;

/**
 * Android's part, as when a person picks the wallpaper: finds LWPService through the
 * manifest, creates it, calls onCreateEngine(), gives the engine a surface of the
 * display's size and drives it. Users run with {@code @Config(shadows = ShadowEngine.class)}.
 */
public class WallpaperHost {
	final WallpaperInfo info;
	final LWPService service;
	final LWPService.WallpaperEngine engine;
	Bitmap surface;

	/** The host's surface for the engine: under Robolectric it has none. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		SurfaceHolder holder;

		@Implementation
		protected SurfaceHolder getSurfaceHolder() {
			return holder;
		}
	}

	private final SurfaceHolder holder = new SurfaceHolder() {
		public Canvas lockCanvas() { return new Canvas(surface); }
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) { }
		public Rect getSurfaceFrame() { return new Rect(0, 0, surface.getWidth(), surface.getHeight()); }
		public Surface getSurface() { return null; }
		public boolean isCreating() { return false; }
		public void addCallback(Callback callback) { }
		public void removeCallback(Callback callback) { }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
	};

	WallpaperHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		info = new WallpaperInfo(app, found.get(0));
		Class<? extends WallpaperService> serviceClass =
				Class.forName(info.getServiceName()).asSubclass(WallpaperService.class);
		service = (LWPService) Robolectric.buildService(serviceClass).create().get();
		engine = (LWPService.WallpaperEngine) service.onCreateEngine();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		surface = Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
				app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
		((ShadowEngine) Shadow.extract(engine)).holder = holder;
	}

	/** Starts a feed stand-in on folder and points the wallpaper's feed settings at it. */
	static FeedServer serveFeeds(File folder) throws IOException {
		FeedServer server = new FeedServer(folder, 0);
		RuntimeEnvironment.getApplication().getSharedPreferences(LWPService.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(RefreshFeeds.PREF_FLICKR_FEED_URL, server.getAddress() + "/flickr")
				.putString(RefreshFeeds.PREF_INSTAGRAM_FEED_URL, server.getAddress() + "/instagram")
				.commit();
		return server;
	}

	/** The wallpaper's database, opened as the test's own. */
	static DaoSession database() {
		return new DaoMaster(SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(LWPService.DB_NAME).getPath(), null, 0)).newSession();
	}

	/** Runs the service that onCreateEngine started, as Android runs a started service. */
	RefreshFeeds runStartedService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(RefreshFeeds.class, started).create().startCommand(0, 1).get();
	}

	/** Runs the main looper, where AQuery delivers, until the cache holds count files. */
	File[] awaitCached(int count, long timeoutMillis) throws InterruptedException {
		File[] files;
		// in steps: this package's System clocks are Robolectric's
		long steps = timeoutMillis / 20;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			files = BitmapUtil.listFiles(AQUtility.getCacheDir(service), false, LWPService.ImageFilter);
		} while ((files == null || files.length < count) && steps-- > 0);
		return files;
	}

	/** Shows the wallpaper: the surface's callbacks, then visible. */
	void show() {
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
		engine.onVisibilityChanged(true);
	}

	/** A new surface size, as when the screen turns. */
	void resize(int width, int height) {
		surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void doubleTap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			long downTime = t + (i / 2) * 100;
			engine.onTouchEvent(MotionEvent.obtain(downTime, downTime + (i % 2) * 50, actions[i], x, y, 0));
		}
	}

	/** The surface's centre pixel. */
	int centre() {
		return surface.getPixel(surface.getWidth() / 2, surface.getHeight() / 2);
	}

	/** Which bundled default image (0 to 7) shows this colour at its centre, or -1. */
	static int defaultImage(int pixel) throws IOException {
		for (int i = 0; i < 8; i++) {
			InputStream in = RuntimeEnvironment.getApplication().getAssets().open("gfx/defaultimage" + (i + 1) + ".jpg");
			Bitmap image = BitmapFactory.decodeStream(in);
			in.close();
			if (near(pixel, image.getPixel(image.getWidth() / 2, image.getHeight() / 2))) {
				return i;
			}
		}
		return -1;
	}

	static boolean near(int colour, int other) {
		return Math.abs(Color.red(colour) - Color.red(other)) + Math.abs(Color.green(colour) - Color.green(other))
				+ Math.abs(Color.blue(colour) - Color.blue(other)) < 24;
	}

	/** Still fading in: far darker than any image shown whole. */
	static boolean dim(int pixel) {
		return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 100;
	}

	/** Writes what the surface shows to target/NAME.png. */
	File snapshot(String name) throws IOException {
		File png = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		surface.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}
}
