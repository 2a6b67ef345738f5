/*
 * Runs the RefreshFeeds service under Robolectric against a local FeedServer, which serves feeds
 * built from a folder of generated PNGs. The tests then check the IMAGESOURCE rows, the files in
 * AQuery's cache and what the wallpaper draws from them. Each test starts a WallpaperHost, lets
 * the refresh that it started run, and waits for the expected count of cached files; the server is
 * stopped after every test.
 */
package com.cyvotor.pawankalyanlivewallpaper1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.androidquery.util.AQUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import feeds.FeedServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class RefreshFeedsTest {
	/**
	 * Three distinct solid colours, so the pixel at the centre tells which image is shown: image i
	 * gets COLOURS[i % 3].
	 */
	private static final int[] COLOURS = {0xffff0000, 0xff00ff00, 0xff0000ff};
	private FeedServer server;

	@After
	public void stopServer() {
		// Each test assigns server before it ends, either directly or through refreshedHost, so
		// there is always a server to stop here.
		server.stop();
	}

	/** A folder of count small solid images, img00.png and on, coloured from COLOURS. */
	private static File imageFolder(String name, int count) throws Exception {
		File folder = new File("target/feeds/" + name).getAbsoluteFile();
		// The folder may already exist from an earlier run; images with the same name are written
		// over.
		folder.mkdirs();
		for (int i = 0; i < count; i++) {
			// Each image is one solid colour, so any single pixel of it identifies the image.
			Bitmap image = Bitmap.createBitmap(8, 12, Bitmap.Config.ARGB_8888);
			image.eraseColor(COLOURS[i % COLOURS.length]);
			FileOutputStream out = new FileOutputStream(new File(folder, String.format("img%02d.png", i)));
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return folder;
	}

	private static ImagesourceDao imageDao() {
		return WallpaperHost.database().getImagesourceDao();
	}

	/** A host whose started refresh has run against the feeds of a folder of three images. */
	private WallpaperHost refreshedHost() throws Exception {
		server = WallpaperHost.serveFeeds(imageFolder("three", 3));
		WallpaperHost host = new WallpaperHost();
		host.runStartedService();
		// Waits for all three downloads, up to 10000 ms, so no test looks at the cache before the
		// files are there.
		assertEquals(3, host.awaitCached(3, 10000).length);
		return host;
	}

	private static RefreshFeeds refreshAgain(WallpaperHost host) {
		// Starts a second refresh the way the wallpaper does; runStartedService returns the
		// instance, so a test can check that it stopped itself.
		host.service.startService(new Intent(host.service, RefreshFeeds.class));
		return host.runStartedService();
	}

	@Test
	public void refreshStoresAndCachesImagesThatTheWallpaperShows() throws Exception {
		WallpaperHost host = refreshedHost();
		assertEquals(3, imageDao().count());

		host.show();
		host.run(1100);
		Imagesource row = imageDao().load(host.service.mLastImageId);
		// rows are added in the feeds' order: img00.png first
		assertEquals(COLOURS[row.getId().intValue() - 1], host.centre());
		// RefreshFeeds inserts 0 and null, so these values come from the wallpaper showing the row
		// from AQuery's cache.
		assertEquals(1, row.getCached());
		assertTrue(new File(row.getCachedLocation()).isFile());
		assertEquals(AQUtility.getCacheDir(host.service), new File(row.getCachedLocation()).getParentFile());
	}

	@Test
	public void ignoredRowNeverShownAndLastNotRepeated() throws Exception {
		WallpaperHost host = refreshedHost();
		ImagesourceDao dao = imageDao();
		// Row 1 exists because refreshedHost stored three rows.
		Imagesource ignored = dao.load(1L);
		ignored.setIgnore(1);
		dao.update(ignored);

		host.show();
		long last = host.service.mLastImageId;
		for (int i = 0; i < 20; i++) {
			host.doubleTap(100, 100);
			// Twenty taps with one row ignored and no repeats allowed must alternate between the
			// two rows that are left.
			assertNotEquals(ignored.getId().longValue(), host.service.mLastImageId.longValue());
			assertNotEquals(last, host.service.mLastImageId.longValue());
			last = host.service.mLastImageId;
		}
	}

	@Test
	public void fallsBackToDefaultImages() throws Exception {
		WallpaperHost host = refreshedHost();
		// With storage removed, the test expects default images even though three rows and their
		// files exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		host.show();
		host.run(1100);
		assertTrue(WallpaperHost.defaultImage(host.centre()) >= 0);

		// mounted, files cached, but every row ignored; shown again with its bitmap freed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImagesourceDao dao = imageDao();
		for (Imagesource row : dao.loadAll()) {
			row.setIgnore(1);
			dao.update(row);
		}
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		host.run(1100);
		assertTrue(WallpaperHost.defaultImage(host.centre()) >= 0);
		// or freed by a surface change
		host.resize(470, 320);
		host.run(1100);
		assertTrue(WallpaperHost.defaultImage(host.centre()) >= 0);
	}

	@Test
	public void failedFeedChangesNothingWhileTheOtherAdds() throws Exception {
		// The Flickr preference points to a missing path, so only the Instagram feed adds rows;
		// the failed callback still counts down, which lets the service stop itself.
		server = WallpaperHost.serveFeeds(imageFolder("three", 3));
		WallpaperHost host = new WallpaperHost();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(LWPService.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(RefreshFeeds.PREF_FLICKR_FEED_URL, server.getAddress() + "/missing").commit();
		RefreshFeeds refresh = host.runStartedService();
		assertEquals(3, host.awaitCached(3, 10000).length);
		assertEquals(3, imageDao().count());
		assertTrue(shadowOf(refresh).isStoppedBySelf());

		// again: Flickr's feed as before, Instagram's not JSON; no row is added twice
		app.getSharedPreferences(LWPService.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(RefreshFeeds.PREF_FLICKR_FEED_URL, server.getAddress() + "/flickr")
				.putString(RefreshFeeds.PREF_INSTAGRAM_FEED_URL, server.getAddress() + "/images/img00.png").commit();
		refresh = refreshAgain(host);
		// The wait gives both feed callbacks time to run before the checks.
		host.awaitCached(4, 1000);
		assertTrue(shadowOf(refresh).isStoppedBySelf());
		// Flickr's three addresses are already stored, and the non-JSON Instagram response stores
		// nothing, so the count stays at 3.
		assertEquals(3, imageDao().count());
	}

	@Test
	public void capsKeepNewestRowsAndDropOldFiles() throws Exception {
		WallpaperHost host = refreshedHost();
		// A timeout of 0 is enough because refreshedHost has already waited for these three files.
		File[] firstFiles = host.awaitCached(3, 0);
		server.stop();

		// 31 new images: each feed takes 30, all kept rows are of this refresh
		server = WallpaperHost.serveFeeds(imageFolder("many", 31));
		RefreshFeeds refresh = refreshAgain(host);
		host.awaitCached(30, 20000);
		assertTrue(shadowOf(refresh).isStoppedBySelf());
		List<Imagesource> rows = imageDao().loadAll();
		// storeImages orders the rows by id, newest first, and deletes every row past
		// MAX_NO_TOTAL_IMAGES, so the three oldest ids, from the first refresh, go first.
		assertEquals(LWPService.MAX_NO_TOTAL_IMAGES, rows.size());
		for (Imagesource row : rows) {
			assertTrue(row.getUrl().startsWith(server.getAddress()));
			// img30.png is the 31st image, beyond the 30 that each feed takes, so it never gets a
			// row.
			assertFalse(row.getUrl().endsWith("img30.png"));
		}
		for (File file : firstFiles) {
			// storeImages deletes a dropped row's cached file together with the row.
			assertFalse(file.exists());
		}
	}
}
