package vn.ralnetra.apps.media.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.ralnetra.apps.media.AppConfig;
import vn.ralnetra.apps.media.R;
import vn.ralnetra.apps.media.objects.SongInfo;

public final class AppHelper {

	/**
	 * Open a url in browser
	 * 
	 * @param context
	 * @param url
	 */
	public static void openURL(Context context, String url) {
		Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intentBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			// The stock browser is targeted only when installed; otherwise the system chooses a
			// handler.
			context.getPackageManager().getPackageInfo("com.android.browser",
					PackageManager.GET_ACTIVITIES);
			intentBrowser.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
		} catch (PackageManager.NameNotFoundException e) {
		}
		context.startActivity(intentBrowser);

	}

	/**
	 * Open google play or google market
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void openMarket(Context context, String packageName) {
		if (!TextUtils.isEmpty(packageName)) {

			Intent openMarketIntent = new Intent("android.intent.action.VIEW")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// If we find google play in the phone, start from there
			// directly
			if (isInstalledPackage("com.android.vending", context)) {
				openMarketIntent
						.setClassName("com.android.vending",
								"com.google.android.finsky.activities.LaunchUrlHandlerActivity");

				openMarketIntent.setData(Uri
						.parse("market://details?id=" + packageName));

			}
			// If we find google market in the phone, start from there
			// directly
			else if (isInstalledPackage("com.google.market", context)) {
				openMarketIntent
						.setClassName("com.google.market",
								"com.google.android.finsky.activities.LaunchUrlHandlerActivity");

				openMarketIntent.setData(Uri
						.parse("market://details?id=" + packageName));
			} else {
				// start from browser
				openMarketIntent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ packageName));

			}
			// If the explicit component cannot be started, the same product page is opened in a
			// browser instead.
			try {
				context.startActivity(openMarketIntent);
			} catch (Exception exception) {
				// If fail somehow, start from browser
				Intent i = new Intent("android.intent.action.VIEW")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ packageName));
				context.startActivity(i);
				exception.printStackTrace();
			}

		}

	}

	/**
	 * Check app is installed or not from packageName
	 * 
	 * @param packageName
	 * @param context
	 * @return
	 */
	public static boolean isInstalledPackage(String packageName, Context context) {
		try {
			// Any package the manager knows, including uninstalled ones kept with data, counts as
			// installed.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (pi != null)
				return true;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return false;
	}

	/**
	 * Shorten the folders before FROG_MEDIA to at most two ".." entries
	 * 
	 * @param path
	 * @return
	 */
	public static String shortenPath(String path) {
		// Example: "/mnt/sdcard/a/b/c/d/FROG_MEDIA/x.mp3" keeps the first three tokens, turns "a"
		// and "b" into "..", drops "c" and "d", and gives "/mnt/sdcard/../../FROG_MEDIA/x.mp3/".
		String tokens[] = path.split("/");
		int end = -1;
		int dotCount = 0;
		int offset = 2;
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equals("FROG_MEDIA")) {
				// If FROG_MEDIA appears more than once, the last occurrence decides the end; if it
				// is absent, end stays -1 and no token is replaced.
				end = i;
			}
		}


		// Starts at 3 because the leading empty token plus the next two folders are kept; at most
		// offset ".." entries are written, later folders are blanked and then skipped when
		// joining.
		for (int i = 3; i < end; i++) {
			tokens[i] = "..";
			dotCount++;
			if (dotCount > offset) { 
				tokens[i] = "";
			}
		}

		StringBuilder shortenedPath = new StringBuilder();
		shortenedPath.append("/");
		for (String token : tokens) {
			if (!token.isEmpty()) {
				shortenedPath.append(token).append("/");
			}
		}
		// Removes the doubled slash produced by the leading "/" plus the empty first token; the
		// result always ends with a trailing slash.
		return shortenedPath.toString().replaceAll("//", "");
	}

	/**
	 * Get real location of mp3Url, because this link will be redirected
	 * 
	 * @param mp3Url
	 * @return
	 */
	public static String getRealLink(String mp3Url) {
		String downloadUrl = "";
		try {
			URL url = new URL(mp3Url);
			HttpURLConnection con = (HttpURLConnection) url
					.openConnection();
			// Redirects are not followed so the Location header of the first response can be read.
			con.setInstanceFollowRedirects(false);
			con.connect();
			String redirect = con.getHeaderField("Location");

			// Group 1 is the URL without its "?filename=" query; only http links of that shape are
			// rewritten.
			Pattern redirectLinkPattern = Pattern
					.compile("(http://.+\\.(.+))(\\?filename=.+)");
			// With no Location header nothing matches, and the original URL is returned.
			Matcher matcher = redirectLinkPattern.matcher(redirect == null ? "" : redirect);
			if (matcher.matches()) {
				downloadUrl = matcher.group(1);
				matcher.reset();
			} else {
				// Any Location value that does not match the pattern falls back to the original
				// link.
				downloadUrl = mp3Url;
			}
			con.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return downloadUrl;
	}

	/**
	 * Get content type from web link
	 * 
	 * @param webLink
	 * @return
	 */
	public static String getContentType(String webLink) {
		// Returns an empty string when the connection fails; the server may also report a null
		// content type.
		String contentType = "";
		try {
			URL url = new URL(webLink);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Without redirect following, a redirecting link reports the redirect response type,
			// not the target's.
			con.setInstanceFollowRedirects(false);
			con.connect();
			contentType = con.getContentType();
			con.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return contentType;
	}

	public static void notify(Context context, SongInfo songInfo, File audioFile) {
		  NotificationManager mgr=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		  android.app.Notification note=new android.app.Notification(R.drawable.app_icon,
					context.getResources().getString(R.string.song_downloaded) + " " + songInfo.getTitle(),
					System.currentTimeMillis());

		   // Request code 0 with no flags means notifications share one PendingIntent slot and may
		   // reuse an existing one.
		   PendingIntent i=PendingIntent.getActivity(context, 0,
		                            getPlayAudioIntent(audioFile),
		                            0);

		  note.setLatestEventInfo(context, "Frog Mp3 Downloader", context.getResources().getString(R.string.song_downloaded)  + " " + songInfo.getTitle(), i);
		  note.flags|=Notification.FLAG_AUTO_CANCEL;
		  note.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


		  // The time-based id lets each download keep its own notification instead of replacing
		  // the previous one.
		  mgr.notify((int)System.currentTimeMillis(), note);
		  vibrate(context);
		
	}

	/**
	 * Get Play Audio Intent
	 * @param audioFile
	 * @return
	 */
	public static Intent getPlayAudioIntent(File audioFile){
		 Intent intent=new Intent();
         intent.setAction(android.content.Intent.ACTION_VIEW);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(audioFile),"audio/*");
			return intent;
	}
	
	/**
	 * Play audio mp3
	 * @param context
	 * @param audioFile
	 */
	public static void playAudioFile(Context context, File audioFile){
		context.startActivity(getPlayAudioIntent(audioFile));
	}
	
	/**
	 * Vibrate device
	 * @param context
	 */
	public static void vibrate(Context context){
		
		try {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(1000);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Check whether the system download manager is available
	 *
	 */
	public static boolean isDownloadManagerAvailable(Context context) {
	    try {
	        // The downloads UI is only checked on SDK 9 and above; older versions always report
	        // false.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	            Intent intent = new Intent(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_LAUNCHER);
	            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
	            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	            return list.size() > 0;
	        }
	    } catch (Exception e) {
	        return false;
	    }
	    return false;
	}
	
	
	/**
	 * Get Android Id from device
	 * @param ctx
	 * @param defaultValues
	 * @return
	 */
	public static String getAndroidID(Context ctx, String defaultValues){
        try {
				// May return null rather than the default when the setting is unset; the default
				// is used only on an exception.
				return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
        return defaultValues;
	}
	
	/**
	 * Get Device Id from device
	 * @param ctx
	 * @param defaultValues
	 * @return
	 */
	public static String getDeviceID(Context ctx, String defaultValues){
		 try {
			 TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
             // Any failure, such as a missing permission, returns the supplied default.
             return telephonyManager.getDeviceId();
				
		} catch (Exception e) {
		}
		 return defaultValues;
	}
	
	
	
	/**
	 * Get the download folder path stored in preferences
	 * @return
	 */
	public static String getLocationPath(Context context){
		// Falls back to AppConfig.DEFAULT_PATH when no folder has been chosen.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("PATH_FOLDER", AppConfig.DEFAULT_PATH);
	}
}
