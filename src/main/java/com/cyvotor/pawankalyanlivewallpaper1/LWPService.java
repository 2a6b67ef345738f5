/*
 * Runs a live wallpaper that shows a slideshow, taking images either from a local database of
 * cached downloads or, when the cache folder has no files, from eight bundled asset images, with
 * an optional RSS news box drawn on top. onCreateEngine measures the display, opens the database
 * and image cache, starts the feed refresh service and returns a WallpaperEngine. The engine's
 * drawFrame repaints about every 41 ms while visible and picks a new image when the transition
 * interval has passed or mLastDrawTime was reset to 0. It loads images through getFormattedBitmap
 * and news through getNewsItem, and lays the news out with drawRss. drawRss records the box bounds
 * that a double tap tests to open the item's link, and all of these share the outer-class fields
 * for the DAOs, density, display size and box rectangle.
 */
package com.cyvotor.pawankalyanlivewallpaper1;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.jujpwcjwluq.AdController;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LWPService extends WallpaperService {
	private static final String TAG = "LWP_Service";
	
	static final String DB_NAME = "slideshow-lwp-db";
	static final String IMG_CACHE_LOCATION = "Android/data/com.cyvotor.pawankalyanlivewallpaper1";
	static final int MAX_NO_FLICKR_IMAGES = 30;
	static final int MAX_NO_INSTAGRAM_IMAGES = 30;
	static final int MAX_NO_TOTAL_IMAGES = 30;
	
	private Context mContext;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private float mDensity;
	private File mCacheDir;
	public static final String SHARED_PREFS_NAME = "com.cyvotor.pawankalyanlivewallpaper1.preferences";
	private	AQuery aq;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private ImagesourceDao mImageDao;
	private RssitemDao mRssDao;
	private long mMaxRam;
	public BroadcastReceiver mScreenOnReceiver;
	public float mTouchX;
	public float mTouchY;
	private AdController pushAdController;
	
	private boolean mRandom = true;
	private boolean mFadeIn = true;
	private boolean mKenBurns = true;
	private boolean mScroll = false;
	private boolean mTouchEvents = true;
	
	private boolean mHasRssNews = false;
	private String mTextColour = "#ffffffff";
	private String mBgColour = "#aa000000";
	private boolean mHasBorder = true;
	private String mBorderColour = "#ffffffff";
	private float mBorderWidth = 5f;
	private float mBoxWidth = 460f;
	private float mBoxX = 10f;
	private float mBoxY = 50f;
	private float mTextSize = 14f;
	private String mPubDatePosition = "top";
	private Layout.Alignment mRssAlignment = Layout.Alignment.ALIGN_CENTER;
	private int mTransitionFrequency = 9000;
	private boolean mDisplayPubDate = true;
	/**
	 * Filled with eight asset paths in onCreateEngine; its length bounds every random fallback
	 * index.
	 */
	String [] mStaticImageArray = new String[8];
	private TextPaint mRssPaint = new TextPaint();
	private final Handler mHandler = new Handler();
	/**
	 * Id of the last RSS item shown; getNewsItem returns the first item with a larger id, so 0
	 * restarts from the oldest stored item.
	 */
	private Long mLastRssNewsId = 0L;
	public int mRandomImageResouce = 0;
	
	/**
	 * Bounds of the RSS background box in surface pixels, written by drawRss and tested by the
	 * double-tap handler; while all four are 0 no tap can fall inside.
	 */
	private float mRssLeft = 0f;
	private float mRssTop = 0f;
	private float mRssRight = 0f;
	private float mRssBottom = 0f;
	private String mRssLinkUrl = null;
	/**
	 * Id of the last database image used; the next random query excludes it so the same row is not
	 * picked twice running.
	 */
	public Long mLastImageId = 0L;
	
	class MediaNotReadyException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	class NoImagesInFolderException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Accepts every non-directory entry, so drawFrame counts any file in the cache folder as an
	 * image.
	 */
	public static final FileFilter ImageFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return !file.isDirectory();
		}
    };
    
    @Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(db != null){
			db.close();
		}
	}

	@Override
    public void onLowMemory() {
        System.gc();
        super.onLowMemory();
    }

	@Override
	public Engine onCreateEngine() {
		mContext = getApplicationContext();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		mDisplayWidth = displayMetrics.widthPixels;
		mDisplayHeight = displayMetrics.heightPixels;
		mDensity = displayMetrics.density;
		
		// A database opened for an earlier engine is closed before the helper, session and DAO
		// fields are replaced.
		if(db != null){
			db.close();
		}
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, LWPService.DB_NAME, null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		mImageDao = daoSession.getImagesourceDao();
		mRssDao = daoSession.getRssitemDao();
		
		aq = new AQuery(this);
		aq.hardwareAccelerated11();
		
		// Images are cached under the external storage root; drawFrame lists this folder only when
		// storage reports mounted.
		File sdCard = Environment.getExternalStorageDirectory();
		mCacheDir = new File( sdCard, IMG_CACHE_LOCATION);
		
		AQUtility.setCacheDir(mCacheDir);
		Log.w(TAG, mCacheDir.getAbsolutePath());
		
		mStaticImageArray[0] = "gfx/defaultimage1.jpg";
		mStaticImageArray[1] = "gfx/defaultimage2.jpg";
		mStaticImageArray[2] = "gfx/defaultimage3.jpg";
		mStaticImageArray[3] = "gfx/defaultimage4.jpg";
		mStaticImageArray[4] = "gfx/defaultimage5.jpg";
		mStaticImageArray[5] = "gfx/defaultimage6.jpg";
		mStaticImageArray[6] = "gfx/defaultimage7.jpg";
		mStaticImageArray[7] = "gfx/defaultimage8.jpg";
		
		//get some memory info
		mMaxRam = Runtime.getRuntime().maxMemory();
		Log.v(TAG + "_onCreate", "maxMemory:" + Long.toString(mMaxRam));
		
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		Log.v(TAG + "_onCreate", "memoryClass:" + Integer.toString(memoryClass));
		
		//Start the feed refresh service
		Intent refreshIntent = new Intent(this, RefreshFeeds.class);
		startService(refreshIntent);
		
		//Start AdController to load notification ads
		pushAdController = new AdController(mContext,"YOUR_AD_APP_ID");
		pushAdController.loadNotification();
		
		//return the new wallpaper engine
		return new WallpaperEngine();
	}
	
	class WallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		private final Paint mPaint = new Paint();
		private final Matrix mScaler = new Matrix();
		private int mWidth = 0;
		private int mHeight = 0;
		private int mMinWidth = 0;
		/**
		 * mDisplayHeight is already set because onCreateEngine measures the display before
		 * constructing the engine.
		 */
		private int mMinHeight = mDisplayHeight;
		private float mXOffset = 0;
		private float mYOffset = 0;
		private boolean mVisible = false;
		private Bitmap mBitmap = null;
		private String mBitmapPath = null;
		/**
		 * Starts at -1 so sequential mode begins at index 0 after the first increment.
		 */
		private int mIndex = -1;
		private long mLastDrawTime = 0;
		private boolean mMounted = true;
		private SharedPreferences mPrefs = null;
		private String mBitmapSource;
		
		
		/**
		 * Posted by drawFrame to keep redrawing; with a transition frequency of 0 or less the loop
		 * ends after the current frame.
		 */
		private final Runnable mWorker = new Runnable() {
			@Override
			public void run() {
				if (mTransitionFrequency > 0){
					drawFrame();
				}
			}
		};
		
		/**
		 * Fade alpha and zoom factor are reset to 0 and 1 whenever a new image is chosen and
		 * advance once per frame.
		 */
		private int mAlpha = 0;
		private float mZoomScale = 1.0f;
		private JSONObject mRssNewsItem = null;
		
		private final GestureDetector doubleTapDetector;
		
		WallpaperEngine(){
			mPaint.setColor(0xffffffff);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(18);
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			mPaint.setDither(true);
			
			mRssPaint.setColor(Color.parseColor(mTextColour));
			mRssPaint.setAntiAlias(true);
			mRssPaint.setTextSize(mTextSize * mDensity);
			Log.w(TAG, Float.toString(mDensity));
			mRssPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

			mPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Calling the listener once with a null key applies the current state at start, which
			// here sets mLastDrawTime to 0 so the first frame picks an image.
			onSharedPreferenceChanged(mPrefs, null);

			doubleTapDetector = new GestureDetector(LWPService.this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					mTouchX = e.getX();
					mTouchY = e.getY();
					
					Log.w(TAG, String.valueOf(mTouchX));
					// A double tap inside the RSS box opens its link, with FLAG_ACTIVITY_NEW_TASK
					// because the start comes from a non-activity context; a tap elsewhere forces
					// the next image when touch events are on.
					if(mTouchX > mRssLeft && mTouchX < mRssRight && mTouchY > mRssTop && mTouchY < mRssBottom && mRssLinkUrl != null){
						Uri uri = Uri.parse(mRssLinkUrl);
						Intent i = new Intent(android.content.Intent.ACTION_VIEW);
						i.setData(uri);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					} else {
						if(mTouchEvents){
							// reset the timer, so we get an immediate image flip
							mLastDrawTime = 0;
							drawFrame();
							return true;
						}
					}
					return false;
				}
			});
		}
		
		@Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
			// mMounted starts true, so touches reach onTouchEvent and the double-tap detector.
			setTouchEventsEnabled(mMounted);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
			mHandler.removeCallbacks(mWorker);
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
            if (visible) {
                drawFrame();
                checkReminder();
            } else {
				// A hidden wallpaper frees its bitmap; as mBitmap becomes null, the next drawFrame
				// chooses a new image.
				if (mBitmap != null) {
					mBitmap.recycle();
				}
				mBitmap = null;
                mHandler.removeCallbacks(mWorker);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mWidth = width;
            mHeight = height;
            // Scroll mode builds the image at twice the surface width so the home-screen offset
            // can pan across it.
            mMinWidth = width * 2;
            mMinHeight = mDisplayHeight;
            
            // the recycled bitmap is reloaded on the next drawFrame()
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            drawFrame();
            checkReminder();
		}

        @Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mLastDrawTime = 0;
		}

        @Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mWorker);
		}

        @Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			// Offsets run from 0 to 1 across the home pages and drive both the scroll position and
			// the zoom pivot.
			mXOffset = xOffset;
			mYOffset = yOffset;
			drawFrame();
		}
        
        @Override
        public void onTouchEvent(MotionEvent event){
        	super.onTouchEvent(event);
        	
        	//detect the double clicks
			doubleTapDetector.onTouchEvent(event);
        }

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			mLastDrawTime = 0;
		}
		
		void checkReminder(){
			
		}
		
		/**
		 * Locks the canvas, decides whether a new image is due and loads it, paints the
		 * background, the image and the optional news box, then reposts mWorker after 41 ms, about
		 * 24 frames a second, while the wallpaper is visible.
		 */
		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			
			String state = Environment.getExternalStorageState();
			
			if (holder != null) {
				try{
					c = holder.lockCanvas();
				
					boolean getImage = false;
					if(mBitmapPath == null || mBitmap == null){
						Log.w(TAG, "getImage = true");
						getImage = true;
					} else {
						// With the default 9000 ms and mLastDrawTime at 100000, a new image is due
						// once the clock passes 109000; the zero check below matters only when the
						// frequency is 0 or less.
						if(mTransitionFrequency > 0 && mLastDrawTime < (System.currentTimeMillis() - mTransitionFrequency)){
							getImage = true;
							Log.w(TAG, "getImage = true");
						} else 	if(mLastDrawTime == 0){
							getImage = true;
							Log.w(TAG, "getImage = true");
						}
					}
		
					if(getImage){
						mAlpha = 0;
						mZoomScale = 1.0f;
						
						// nextInt(8) yields 0 to 7, always a valid index into mStaticImageArray.
						Random randomGenerator = new Random();
						try{
							mRandomImageResouce = randomGenerator.nextInt(mStaticImageArray.length);
						} catch (Exception e){
							mRandomImageResouce = 0;
						}
						
						// The news item advances only together with the image.
						if(mHasRssNews){
							mRssNewsItem = getNewsItem();
						}
						
						File[] files = null;
						
						if(state.equals(Environment.MEDIA_MOUNTED)){
							files = BitmapUtil.listFiles(mCacheDir, false, ImageFilter);
						}
						
						// Unmounted storage, an unreadable folder or an empty folder all fall back
						// to a bundled asset.
						if(files == null || files.length < 1){
							Log.w(TAG, "NO FILES FOUND");
							Log.w(TAG, String.valueOf(mRandomImageResouce));
							mBitmapSource = "asset";
							mBitmapPath = mStaticImageArray[mRandomImageResouce];
						} else {
							final int nFiles = files.length;
							if (mRandom) {
								// Pick a random bitmap, not the same one as before, if there is more than one
								final int oldIndex = mIndex;
								// With 5 files and mIndex 2 the loop retries until it gets 0, 1, 3
								// or 4; with one file it accepts index 0 at once.
								do {
									mIndex = (int) (Math.random() * nFiles);
								} while (nFiles > 1 && mIndex == oldIndex);
							} else {
								mIndex++;
								if (mIndex >= nFiles) {
									mIndex = 0;
								}
							}
				
							mBitmapPath = files[mIndex].getAbsolutePath();
							mBitmapSource = "file";
						}
						
						// For the file source getFormattedBitmap ignores this path and picks a
						// random database row, so the folder listing only chooses between the
						// database and the assets.
						getFormattedBitmap(mBitmapPath, mBitmapSource);
			
						mLastDrawTime = System.currentTimeMillis();
					} else if(mBitmap != null && mBitmap.isRecycled()){
						getFormattedBitmap(mBitmapPath, mBitmapSource);
					}
				} catch (NullPointerException npe){
					npe.printStackTrace();
				} catch (RuntimeException re){
					re.printStackTrace();
				} catch (OutOfMemoryError oom){
					// Out of memory abandons this frame and retries after one second while
					// visible.
					oom.printStackTrace();
					//Call the garbage collector
					System.gc();
					//Force another run
					mHandler.removeCallbacks(mWorker);
					if (mVisible) {
						mHandler.postDelayed(mWorker, 1000);
					}
					return;
				} catch (Exception e){
					e.printStackTrace();
				}
				
				int xPos = 0;
				int yPos = 0;
				
				try {
					if (c != null) {
						if(mScroll){
							// On a 720-pixel surface, xOffset 0.5 shifts the double-width bitmap
							// 360 pixels left and shows its middle section.
							xPos = 0 - (int) (mWidth * mXOffset);
							yPos = 0;
						} else {
							// Without scrolling the image is centred: a 1000-pixel bitmap on a
							// 720-pixel surface starts at x -140.
							xPos = -((mBitmap.getWidth() - mWidth) / 2);
							yPos = 0;
						}
						
						try{
							// Draw background
							c.drawColor(0xff000000);
							if(mFadeIn){
								// Alpha climbs by 10 per frame from 0 and is set to 255 once it
								// reaches 250, so a fade takes 26 frames, about one second at 41
								// ms.
								if(mAlpha < 250){
									mAlpha = mAlpha + 10;
								} else {
									mAlpha = 255;
								}
								mPaint.setAlpha(mAlpha);
								
								// The zoom grows only while fade-in is on; over a 9000 ms
								// interval, about 219 frames, it reaches roughly 1.33.
								mZoomScale = (float) (mZoomScale + 0.0015);
							}
							
							if(mKenBurns){
								// slow zoom around the point given by the current offsets
								Matrix m = new Matrix();
								m.setScale(mZoomScale, mZoomScale);
								m.preTranslate(-(mBitmap.getWidth() * mXOffset) / 2, -(mBitmap.getHeight() * mYOffset) / 2);
								m.postTranslate((mBitmap.getWidth() * mXOffset) / 2, (mBitmap.getHeight() * mYOffset) / 2);
			
								c.drawBitmap(mBitmap, m, mPaint);
							} else {
								if(mBitmap != null){
									c.drawBitmap(mBitmap, xPos, yPos, mPaint);
								}
							}
			
							if(mRssNewsItem != null && mHasRssNews){
								String rssTitle = mRssNewsItem.getString("title");
								String rssPubDate = mRssNewsItem.getString("pubDate") + " " + mRssNewsItem.getString("pubTime");
								String rssContent = mRssNewsItem.getString("content");

								// At density 2 with the 460 box width and a border of 5: marginX
								// is 20 + 10 = 30 and w is 920 - 60 = 860, which exceeds a
								// 720-pixel display, so w becomes 720 - 60 = 660.
								float marginX = (10 * mDensity) + (mBorderWidth * mDensity);
								float marginY = (50 * mDensity);
								float w = (mBoxWidth * mDensity) - (marginX * 2f);
								if(w > mDisplayWidth){
									w = mDisplayWidth - (marginX * 2f);
								}
								float h = mDisplayHeight - (marginY);
								
								drawRss(c, mBoxX * mDensity, mBoxY * mDensity, w, h, rssTitle, rssPubDate, rssContent );
							}
						} catch (Throwable t){
							t.printStackTrace();
						}
					}
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
				
				mHandler.removeCallbacks(mWorker);
				if(mVisible){
					mHandler.postDelayed(mWorker, 41);
				}
			}
		}
		
		/**
		 * Loads mBitmap for the source type, either a random non-ignored database image from the
		 * image cache or a bundled asset, with a blank ARGB bitmap as the last resort. It then
		 * scales the result to the double-width scroll size or to the surface size.
		 */
		private void getFormattedBitmap(String file, String type){
			int targetWidth = mScroll ? mMinWidth : mWidth;
			int targetHeight = mScroll ? mMinHeight : mHeight;
			int isResized = 0;
			
			Imagesource resultEntity = null;
			
			try{
				if(type.equals("file")){
					Log.w(TAG, "Get bitmap from FILE");
					// Picks one random row that is not the last one shown and not flagged ignore.
					List <Imagesource> result = mImageDao.queryBuilder()
							.where(ImagesourceDao.Properties.Id.notEq(mLastImageId))
							.orderRaw("RANDOM()")
							.where(ImagesourceDao.Properties.Ignore.eq(0))
							.limit(1).list();
		
					if(!result.isEmpty()){
						resultEntity = result.get(0);
						
						mLastImageId = resultEntity.getId();
						String imageUrl = resultEntity.getUrl();
						isResized = resultEntity.getResized();

						Log.w(TAG + "_IMG_URL", imageUrl);
						
						File imgFile = aq.getCachedFile(imageUrl);
						mBitmap = aq.getCachedImage(imageUrl, mMinWidth);
						
						// When the image file is already cached, its location is written back to
						// the row.
						if(imgFile != null){
							resultEntity.setCached(1);
							resultEntity.setCachedLocation(imgFile.getAbsolutePath());
							mImageDao.update(resultEntity);
						}
					}
					
					// If the cache gave no usable bitmap, a random asset is loaded instead.
					if(mBitmap == null || mBitmap.isRecycled()){
						mRandomImageResouce = (int) (Math.random() * mStaticImageArray.length);
						mBitmapPath = mStaticImageArray[mRandomImageResouce];
						
						AssetManager assetManager = mContext.getAssets();
						mBitmap = BitmapUtil.makeBitmapFromAsset(Math.max(mMinWidth, mMinHeight), mMinWidth * mMinHeight, assetManager, mBitmapPath, null);
					}
					
		
				} else if(type.equals("asset")){
					Log.w(TAG, "Get bitmap from ASSETS");
					AssetManager assetManager = mContext.getAssets();
					mBitmap = BitmapUtil.makeBitmapFromAsset(Math.max(mMinWidth, mMinHeight), mMinWidth * mMinHeight, assetManager,  file, null);
				}
				
				if (mBitmap == null) {
					daoSession.clear();
					mBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
				}
				
				int width = mBitmap.getWidth();
				int height = mBitmap.getHeight();

				if(width != targetWidth || height != targetHeight){
					// Rows marked as resized are drawn at their stored size even when it differs
					// from the target; assets always have isResized 0 and are transformed.
					if(isResized == 0){
						Log.w(TAG, "RESIZE");
						mBitmap = BitmapUtil.transform(mScaler, mBitmap, targetWidth, targetHeight, true, true);
					}
				}
			} catch (OutOfMemoryError oom){
				if (resultEntity != null) {
					// An image that ran out of memory is flagged ignore, so later queries skip it.
					resultEntity.setIgnore(1);
					mImageDao.update(resultEntity);
				}
				oom.printStackTrace();
				daoSession.clear();
				mBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			} catch (Exception exc){
				exc.printStackTrace();
				daoSession.clear();
				mBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
			}
			daoSession.clear();
		}
	}
	
	/**
	 * Returns the next RSS item after mLastRssNewsId as a JSON object holding the title, the
	 * localized date and time, the link and the content, and stores its link and id in the fields.
	 * It returns null when the table is empty or the query fails.
	 */
	private JSONObject getNewsItem(){
		String rssTitle = "";
		String rssPubDate = "";
		String rssContent = "";
		
		JSONObject rssNewsItem = null;
		
		List <Rssitem> lastRow = mRssDao.queryBuilder().orderDesc(RssitemDao.Properties.Id).limit(1).list();
		if(!lastRow.isEmpty()){
			Rssitem lastRowEntity = lastRow.get(0);
			long lastRowId = lastRowEntity.getId();
			// start again from the first item once the newest one has been shown
			if(mLastRssNewsId == lastRowId){
				mLastRssNewsId = 0L;
			}
		} else {
			mLastRssNewsId = 0L;
		}
		
		List <Rssitem> result;
		
		try{
			result = mRssDao.queryBuilder()
					.where(RssitemDao.Properties.Id.gt(mLastRssNewsId))
					.orderAsc(RssitemDao.Properties.Id)
					.limit(1).list();
		} catch (Exception de){
			de.printStackTrace();
			daoSession.clear();
			return null;
		}
		
		if(!result.isEmpty()){
			Rssitem resultEntity = result.get(0);
			mRssLinkUrl = resultEntity.getUrl();
			rssTitle = resultEntity.getTitle();
			rssPubDate = resultEntity.getPubDate();
			String rssPubTime = "";
			rssContent = resultEntity.getDescription();
			
			Log.w(TAG, rssTitle);
			Log.w(TAG, rssContent);
			
			// Dates must match this fixed US-English pattern; if parsing fails the raw date string
			// is kept and the time stays empty.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", Locale.US);

			try {
				Date pubDateDate = dateFormat.parse(rssPubDate);

				DateFormat dateFormatted = android.text.format.DateFormat.getDateFormat(mContext);
				DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
				
				rssPubDate = dateFormatted.format(pubDateDate);
				rssPubTime = timeFormat.format(pubDateDate);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Saving the id before building the JSON means the next call moves past this item even
			// if the JSON step fails.
			mLastRssNewsId = resultEntity.getId();
			
			
			try{
				rssNewsItem = new JSONObject();
				rssNewsItem.put("title", rssTitle);
				rssNewsItem.put("pubDate", rssPubDate);
				rssNewsItem.put("pubTime", rssPubTime);
				rssNewsItem.put("mRssLinkUrl", mRssLinkUrl);
				rssNewsItem.put("content", rssContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		daoSession.clear();
		return rssNewsItem;
	}
	
	/**
	 * Lays out the title and the optional date at the box width minus both margins, then draws the
	 * optional border and the filled background. It stores the background bounds for double-tap
	 * hit testing and draws the text with the date above or below the title.
	 */
	private void drawRss(Canvas c, float x, float y, float width, float height, String text, String pubDate, String content) {
		int marginX = (int) (10*mDensity) + (int)(mBorderWidth * mDensity);
		
		StaticLayout rssTitleLayout = new StaticLayout(text, mRssPaint, (int) (width - (marginX*2)), mRssAlignment, 1.0f, 0.0f, true);
		
		// Adds 8 dp below the title: a 60-pixel layout at density 2 gives th = 76.
		int th = (int) (rssTitleLayout.getHeight() + (8*mDensity));
		int ph = 0;
		
		StaticLayout rssPubDateLayout = null;
		if(mDisplayPubDate){
			rssPubDateLayout = new StaticLayout(pubDate, mRssPaint, (int) (width - (marginX*2)), mRssAlignment, 1.0f, 0.0f, true);
			ph = rssPubDateLayout.getHeight();
		}
		
		int titleHeight = th + ph;
		
		Paint p = new Paint();
		
		if(mHasBorder){
    		p.setColor(Color.parseColor(mBorderColour));
    		p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setStrokeWidth(mBorderWidth  * mDensity);
            
	        // The box height is the text height plus another 8 dp, with corners of 5 dp.
	        c.drawRoundRect(new RectF(x, y, x+width, titleHeight+y+(8*mDensity)), 5*mDensity, 5*mDensity, p);
	    }
		
    	p.setStrokeWidth(0);
    	p.setStyle(Paint.Style.FILL);
    	p.setColor(Color.parseColor(mBgColour));
    	// The fill is inset by half the stroke width, so it starts at the inner edge of the
    	// border, which straddles the rectangle edge; the corner radius shrinks by the same
    	// amount.
    	mRssLeft = x + ((mBorderWidth * mDensity) / 2f);
    	mRssTop  = y + ((mBorderWidth * mDensity) / 2f);
    	mRssRight = x + width - ((mBorderWidth * mDensity) / 2f);
    	mRssBottom = titleHeight+y+(8*mDensity) - ((mBorderWidth * mDensity) / 2f);
        c.drawRoundRect(new RectF(mRssLeft, mRssTop, mRssRight, mRssBottom), (5*mDensity) - ((mBorderWidth * mDensity) / 2f), (5*mDensity) - ((mBorderWidth * mDensity) / 2f), p);
        
		c.save();
		// Text begins marginX in from the box edge and 5 dp below its top.
		c.translate(x+marginX, y + (5*mDensity));
		if(mDisplayPubDate){
			// With the date on top, the title is shifted down by the date height ph; otherwise the
			// date is shifted down by th, which includes the 8 dp gap.
			if(mPubDatePosition.equals("top")){
				rssPubDateLayout.draw(c);
				
				c.translate(0, ph);
				rssTitleLayout.draw(c);
			} else {
				rssTitleLayout.draw(c);
				
				c.translate(0, th);
				rssPubDateLayout.draw(c);
			}
		} else {
			rssTitleLayout.draw(c);
		}
	}
}
