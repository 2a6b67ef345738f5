package com.cyvotor.pawankalyanlivewallpaper1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class LWPServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void listedAsLiveWallpaper() throws Exception {
		WallpaperHost host = new WallpaperHost();
		assertEquals(LWPService.class.getName(), host.info.getServiceName());
		assertEquals("android.permission.BIND_WALLPAPER", host.info.getServiceInfo().permission);
		assertEquals("Pawan Kalyan Live Wallpaper", host.info.loadLabel(app.getPackageManager()).toString());
		app.getPackageManager().getServiceInfo(new ComponentName(app, RefreshFeeds.class), 0);
	}

	@Test
	public void onCreateEngineOpensDatabaseCacheAndStartsRefresh() throws Exception {
		new WallpaperHost();
		assertEquals(RefreshFeeds.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(new File(Environment.getExternalStorageDirectory(), LWPService.IMG_CACHE_LOCATION), AQUtility.getCacheDir(app));
		DaoSession session = WallpaperHost.database();
		assertEquals(0, session.getImagesourceDao().count());
		assertEquals(0, session.getRssitemDao().count());
	}

	@Test
	public void defaultImagesFadeInFittedAndChangeEvery9s() throws Exception {
		WallpaperHost host = new WallpaperHost();
		host.show();
		assertTrue(WallpaperHost.dim(host.centre()));
		host.run(1100);
		assertTrue(WallpaperHost.defaultImage(host.centre()) >= 0);
		// the image covers the surface: its own dark grey background, not the black behind it
		int corner = host.surface.getPixel(0, host.surface.getHeight() - 1);
		assertTrue(WallpaperHost.near(0xff202020, corner));
		host.snapshot("test-default");

		host.run(7950);
		assertTrue(WallpaperHost.dim(host.centre()));
		host.run(1100);
		assertTrue(WallpaperHost.defaultImage(host.centre()) >= 0);

		// each of the eight comes up
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < 200; i++) {
			host.doubleTap(100, 100);
			shown.add(host.service.mStaticImageArray[host.service.mRandomImageResouce]);
		}
		assertEquals(8, shown.size());
	}

	@Test
	public void doubleTapShowsNextImageAtOnce() throws Exception {
		WallpaperHost host = new WallpaperHost();
		host.show();
		host.run(2000);
		assertFalse(WallpaperHost.dim(host.centre()));
		host.doubleTap(100, 100);
		assertTrue(WallpaperHost.dim(host.centre()));
	}

	@Test
	public void lifecycle() throws Exception {
		WallpaperHost host = new WallpaperHost();
		host.show();
		host.run(5000);
		// offsets move the zoom's pivot: zoomed about the top left the circle has left this
		// point, zoomed about the centre it covers it
		assertEquals(-1, WallpaperHost.defaultImage(host.surface.getPixel(160, 100)));
		host.engine.onOffsetsChanged(1f, 1f, 0f, 0f, 0, 0);
		assertTrue(WallpaperHost.defaultImage(host.surface.getPixel(160, 100)) >= 0);

		// hidden nothing is drawn; visible 6 s after the last load, only a freed bitmap
		// makes it load again and fade in
		host.engine.onVisibilityChanged(false);
		host.surface.eraseColor(0);
		host.run(1000);
		assertEquals(0, host.centre());
		host.engine.onVisibilityChanged(true);
		assertTrue(WallpaperHost.dim(host.centre()));

		// a wider surface: the image, refitted to cover it, reaches right of the old width
		host.run(1100);
		host.resize(470, 320);
		assertTrue(WallpaperHost.defaultImage(host.surface.getPixel(400, 160)) >= 0);

		// a preference change brings a new image on the next frame
		app.getSharedPreferences(LWPService.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("changed", true).commit();
		host.run(50);
		assertTrue(WallpaperHost.dim(host.centre()));
	}
}
