package com.cyvotor.pawankalyanlivewallpaper1;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import feeds.FeedServer;

/**
 * The start (see README): Android's part when a person picks this wallpaper, with PNGs of
 * what it shows written under target/. With -Dfeed.dir=DIR the feeds come from the feed
 * stand-in serving DIR, and the feed refresh that the wallpaper starts runs first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class StartWallpaper {
	@Test
	public void start() throws Exception {
		String feedDir = System.getProperty("feed.dir");
		FeedServer server = feedDir == null ? null : WallpaperHost.serveFeeds(new File(feedDir).getAbsoluteFile());
		WallpaperHost host = new WallpaperHost();
		System.out.println("Live wallpaper found: " + host.info.getServiceName());
		if (server != null) {
			host.runStartedService();
			int images = Math.min(new File(feedDir).listFiles().length, LWPService.MAX_NO_TOTAL_IMAGES);
			System.out.println("Feed images cached: " + host.awaitCached(images, 30000).length);
		}
		host.show();
		host.run(200);
		System.out.println(host.snapshot("start-1-fading-in"));
		host.run(1000);
		System.out.println(host.snapshot("start-2-shown"));
		host.run(9000);
		System.out.println(host.snapshot("start-3-after-9s"));
		host.doubleTap(host.surface.getWidth() / 2, host.surface.getHeight() / 2);
		host.run(1200);
		System.out.println(host.snapshot("start-4-after-double-tap"));
		if (server != null) {
			server.stop();
		}
	}
}
