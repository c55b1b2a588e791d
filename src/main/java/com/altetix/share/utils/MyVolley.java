/*
 * Wraps one Volley request queue and image loader for the whole process, backed by an in-memory
 * bitmap LRU cache. init must run before any other method, or they will hit null static fields.
 * clearCache empties both the bitmap cache and the queue's response cache.
 */
package com.altetix.share.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class MyVolley {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;
	private static LruCache<String, Bitmap> mBitmapCache;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		// The capacity is counted in bytes because sizeOf returns the bitmap's byte count. 4 MiB
		// holds, for example, four 500×500 ARGB_8888 bitmaps of 1,000,000 bytes each; older
		// entries are evicted past that.
		mBitmapCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		// ImageLoader looks in this cache before requesting, and stores each decoded bitmap here.
		// The string it passes is used as the cache key as is.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return mBitmapCache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				mBitmapCache.put(url, bitmap);
			}
		});
	}

	public static void addRequest(Request<?> request) {
		mRequestQueue.add(request);
	}

	public static void getImage(String url, ImageView view, int defaultRes, int errorRes) {
		// The listener shows defaultRes while loading and errorRes on failure. A resource id of 0
		// leaves the view's current image untouched for that state.
		mImageLoader.get(url, ImageLoader.getImageListener(view, defaultRes, errorRes));
	}

	public static void getImage(String url, ImageView view, int defaultRes, int errorRes, int maxWidth, int maxHeight) {
		// Passes maxWidth and maxHeight so ImageLoader scales the bitmap down while decoding.
		mImageLoader.get(url, ImageLoader.getImageListener(view, defaultRes, errorRes), maxWidth, maxHeight);
	}

	public static void getImage(String url, ImageView view) {
		getImage(url, view, 0, 0);
	}

	/** 清除图片与请求缓存 */
	public static void clearCache() {
		// Memory bitmaps and Volley's stored responses are cleared together, so later image loads
		// go back to the network.
		mBitmapCache.evictAll();
		mRequestQueue.getCache().clear();
	}
}
