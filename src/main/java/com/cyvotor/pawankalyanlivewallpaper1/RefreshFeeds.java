package com.cyvotor.pawankalyanlivewallpaper1;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the image feeds, stores new image addresses as Imagesource rows and downloads
 * the images into AQuery's file cache, where LWPService finds them.
 */
public class RefreshFeeds extends Service {
	private static final String TAG = "LWP_RefreshFeeds";
	
	static final String FLICKR_FEED_URL = "https://api.flickr.com/services/feeds/photos_public.gne?tags=pawankalyan&format=json&nojsoncallback=1";
	static final String INSTAGRAM_FEED_URL = "https://api.instagram.com/v1/tags/pawankalyan/media/recent?client_id=YOUR_INSTAGRAM_CLIENT_ID";
	// preference keys that replace the feed addresses above
	static final String PREF_FLICKR_FEED_URL = "flickr_feed_url";
	static final String PREF_INSTAGRAM_FEED_URL = "instagram_feed_url";
	
	private AQuery aq;
	private DaoSession daoSession;
	private ImagesourceDao mImageDao;
	private int mFeedsPending = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, LWPService.DB_NAME, null);
		daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		mImageDao = daoSession.getImagesourceDao();
		aq = new AQuery(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		daoSession.getDatabase().close();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences prefs = getSharedPreferences(LWPService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		mFeedsPending += 2;
		fetchFeed(prefs.getString(PREF_FLICKR_FEED_URL, FLICKR_FEED_URL), LWPService.MAX_NO_FLICKR_IMAGES,
				"items", "media", "m");
		fetchFeed(prefs.getString(PREF_INSTAGRAM_FEED_URL, INSTAGRAM_FEED_URL), LWPService.MAX_NO_INSTAGRAM_IMAGES,
				"data", "images", "standard_resolution", "url");
		return START_NOT_STICKY;
	}
	
	/**
	 * Fetches one JSON feed and takes at most max image addresses from the array named
	 * list, each found in its item by the path of names. A feed that fails changes nothing.
	 */
	private void fetchFeed(String feedUrl, final int max, final String list, final String... path) {
		aq.ajax(feedUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					try {
						JSONArray items = json.getJSONArray(list);
						List<String> imageUrls = new ArrayList<String>();
						for (int i = 0; i < items.length() && imageUrls.size() < max; i++) {
							JSONObject item = items.getJSONObject(i);
							for (int p = 0; p < path.length - 1; p++) {
								item = item.getJSONObject(path[p]);
							}
							imageUrls.add(item.getString(path[path.length - 1]));
						}
						storeImages(imageUrls);
					} catch (JSONException e) {
						Log.w(TAG, "Feed " + url + " not read: " + e.getMessage());
					}
				} else {
					Log.w(TAG, "Feed " + url + " failed: " + status.getCode());
				}
				
				mFeedsPending--;
				if (mFeedsPending == 0) {
					stopSelf();
				}
			}
		});
	}
	
	/**
	 * Adds a row for each address that has none, keeps the newest MAX_NO_TOTAL_IMAGES rows
	 * (deleting older ones with their cached file) and downloads the new images.
	 */
	private void storeImages(List<String> imageUrls) {
		List<String> added = new ArrayList<String>();
		for (String imageUrl : imageUrls) {
			if (mImageDao.queryBuilder().where(ImagesourceDao.Properties.Url.eq(imageUrl)).count() == 0) {
				mImageDao.insert(new Imagesource(null, imageUrl, 0, 0, null, 0));
				added.add(imageUrl);
			}
		}
		
		List<Imagesource> rows = mImageDao.queryBuilder().orderDesc(ImagesourceDao.Properties.Id).list();
		for (int i = LWPService.MAX_NO_TOTAL_IMAGES; i < rows.size(); i++) {
			Imagesource oldRow = rows.get(i);
			File cachedFile = aq.getCachedFile(oldRow.getUrl());
			if (cachedFile != null) {
				cachedFile.delete();
			}
			mImageDao.delete(oldRow);
			added.remove(oldRow.getUrl());
		}
		daoSession.clear();
		
		for (String imageUrl : added) {
			aq.cache(imageUrl, 0);
		}
	}
}
