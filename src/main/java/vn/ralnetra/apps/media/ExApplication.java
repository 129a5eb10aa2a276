/*
 * Initialises the process-wide image loader once when the application starts, with a lighter
 * configuration on older platform versions. The Application's onCreate runs before any activity is
 * created, so every screen can use the loader already initialised.
 */
package vn.ralnetra.apps.media;

import android.os.Build;

import com.joymobile.sdk.JMobApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ExApplication extends JMobApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		initImageLoaderConfiguration();
	}

	private void initImageLoaderConfiguration() {
		ImageLoaderConfiguration config;
		// Below Honeycomb the loader gets one worker thread, a weak-reference memory cache and
		// debug logging, while newer versions keep the library's default pool size and memory
		// cache. Both variants use thread priority NORM_PRIORITY - 2 (5 - 2 = 3), save disk copies
		// at most 480 by 320 and name cache files by MD5. They also load the most recently queued
		// image first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.threadPoolSize(1)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.diskCacheExtraOptions(480, 320, null)
					.memoryCache(new WeakMemoryCache())
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs()
					.build();
		else
			config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.diskCacheExtraOptions(480, 320, null)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();

		ImageLoader.getInstance().init(config);
	}
	
}
