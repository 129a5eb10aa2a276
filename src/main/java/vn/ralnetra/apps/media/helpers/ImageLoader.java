/*
 * Wraps the Universal Image Loader singleton with lazily built, statically cached display options
 * and exception-swallowing display calls. init must run once before any display. The display
 * overloads fall back to getDefaultDisplayOptions when given null options. The option builders
 * branch on the SDK level read once at class load, and every variant decodes to RGB_565 with a 500
 * ms fade-in except the campaign options.
 */
package vn.ralnetra.apps.media.helpers;

import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import vn.ralnetra.apps.media.R;

public final class ImageLoader {

	private static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions placeHolderOptions;
	private static DisplayImageOptions campaignOptions;
	/**
	 * Read once when the class loads, so every option builder below branches on the same value.
	 */
	private static final int sdkVersion = Build.VERSION.SDK_INT;
	public static void init(ImageLoaderConfiguration configuration) {
		// The library rejects display calls until this configuration is set, and the wrappers
		// below only print that failure.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				configuration);
	}

	public static void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null);
	}

	public static void displayImage(String uri, ImageView imageView,
			DisplayImageOptions options) {
		// An uninitialised loader or a bad uri is printed here, and the view keeps whatever it
		// showed.
		try {
			if(options!=null){
				com.nostra13.universalimageloader.core.ImageLoader.getInstance()
			.displayImage(uri, imageView, options);	
			}
			else{
				com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(uri, imageView,getDefaultDisplayOptions());	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void displayImage(String uri, ImageView imageView,
			DisplayImageOptions options,
			SimpleImageLoadingListener imageLoadingListener) {
		// Behaves like the three-argument overload, and also passes the listener so callers hear
		// about loading start, completion and failure.
		try {

			if(options!=null){
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, options,
						imageLoadingListener);
			}else{
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, getDefaultDisplayOptions(),
						imageLoadingListener);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static DisplayImageOptions getCampaignOptionImageLoader(){
		// Built on first use and shared afterwards. The app icon stands in while loading, for an
		// empty uri and on failure.
		if(campaignOptions == null) {
			campaignOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.app_icon)
			.showImageForEmptyUri(R.drawable.app_icon)
			.showImageOnFail(R.drawable.app_icon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		return campaignOptions;
	}

	public static DisplayImageOptions getDefaultDisplayOptions() {
		if (defaultOptions == null) {
			// Before Honeycomb the options skip the memory cache and EXIF handling and scale
			// exactly. From Honeycomb on they keep decoded bitmaps in memory and subsample by
			// powers of two.
			if (sdkVersion < Build.VERSION_CODES.HONEYCOMB){
				defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.considerExifParams(false)
				.displayer(new FadeInBitmapDisplayer(500))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
			}
			else{
				defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
			}
		}
		return defaultOptions;
	}

	public static DisplayImageOptions getDefaultDisplayOptionsWithPlaceHolder(
			int loadingdid, int failedid, int emptyid) {
		// The first call fixes the cached options, so later calls with different drawable ids
		// still get the first ids.
		if (placeHolderOptions == null) {
			// The scale types here are the reverse of getDefaultDisplayOptions: before Honeycomb
			// the bitmaps are subsampled, from Honeycomb on they are scaled exactly.
			if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
				placeHolderOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingdid)
				.showImageOnFail(failedid)
				.showImageForEmptyUri(emptyid)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
			} else {
				placeHolderOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingdid)
				.showImageOnFail(failedid)
				.showImageForEmptyUri(emptyid)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(500)).build();
			}

		}
		return placeHolderOptions;
	}

	public static DisplayImageOptions getDefaultDisplayOptionsWithPlaceHolder() {
		// Uses the shared placeholder drawable for all three states, which only takes effect if no
		// other ids were cached first.
		return getDefaultDisplayOptionsWithPlaceHolder(R.drawable.placeholder, R.drawable.placeholder,
				R.drawable.placeholder);
	}

	 
	/**
	 * Clear the image loader disk cache
	 */
	public static void clearDiskCache(){
		try {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
