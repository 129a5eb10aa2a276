/*
 * Shows a splash screen with an animated logo while two background requests run: one stores two
 * server flags in default preferences, the other checks for a newer app version. Only the version
 * check moves the app on. A reply without an update, a failed request, or cancelling the update
 * dialog schedules MainActivity after a fixed delay. Accepting the update opens the update link
 * and closes the activity instead. The preferences field must be set before either request starts,
 * because the callbacks write through it.
 */
package vn.ralnetra.apps.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Locale;

import vn.ralnetra.apps.media.helpers.AppHelper;
import vn.ralnetra.apps.media.helpers.FontManager;
import vn.ralnetra.apps.media.helpers.RequestHelper;
import vn.ralnetra.apps.media.objects.ServiceResponse;

public class FrogSplashActivity extends Activity {
    private TextView mAppTitle;
    private TextView mAppSlogan;
    private TextView mAppVersion;

    private SharedPreferences pref;

    /**
     * Delay in milliseconds (3000 = 3 seconds), counted from when the version check resolves to
     * when the main screen opens.
     */
    private static final int MAX_DELAY_TIME_OUT = 3000;

    private ImageView mAppLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the requests below are started, because their callbacks write through
        // this field.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        doCheckLastestVersion();
        preloadConfig();
        initUI();
    }

    protected void initUI() {
        // The no-title feature has to be requested before setContentView, or the platform throws,
        // so this call stays ahead of the layout.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_frog_splash);
        mAppTitle = (TextView) findViewById(R.id.splash_logo_app_title);
        mAppSlogan = (TextView) findViewById(R.id.splash_logo_app_slogan);
        mAppVersion = (TextView) findViewById(R.id.splash_logo_app_version);

        mAppTitle.setTypeface(FontManager.getTypeface(this, "Santana", Typeface.NORMAL));
        // Shows the installed package's versionName; if the lookup fails, the label keeps whatever
        // text the layout gives it.
        try {
            mAppVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mAppLogo = (ImageView) findViewById(R.id.splash_logo);
        
        Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_bounce);
        // The logo plays a bouncing zoom first; title, slogan and version stay hidden while it
        // runs and are faded or slid in only once it ends.
        logoAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mAppTitle.setVisibility(View.GONE);
				mAppSlogan.setVisibility(View.GONE);
				mAppVersion.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAppTitle.startAnimation(AnimationUtils.loadAnimation(FrogSplashActivity.this, R.anim.fade_in));
				mAppSlogan.startAnimation(AnimationUtils.loadAnimation(FrogSplashActivity.this, R.anim.fade_in));
				mAppVersion.startAnimation(AnimationUtils.loadAnimation(FrogSplashActivity.this, R.anim.anim_slide_in_right));
				mAppTitle.setVisibility(View.VISIBLE);
				mAppSlogan.setVisibility(View.VISIBLE);
				mAppVersion.setVisibility(View.VISIBLE);
			}
        	
        });
        mAppLogo.startAnimation(logoAnimation);
    }

    private void preloadConfig() {
        // Sends this package name to the config endpoint; the answer is only saved here, not acted
        // on.
        RequestHelper.doGet("http://api.mediaapp.example/sdk/v1/ck_app", new RequestParams("app_id", getPackageName()),
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String serviceResponseString) {
                // The data payload is parsed as a generic map in which JSON booleans arrive as
                // Boolean objects, hence the casts; commit writes synchronously before returning.
                ServiceResponse serviceResponse = ServiceResponse.from(serviceResponseString);
                
                // success
                HashMap data = new Gson().fromJson(serviceResponse.getDataString(),
                        HashMap.class);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("allow_ui", (Boolean) data.get("allow_ui"));
                editor.putBoolean("is_vn", (Boolean) data.get("is_vn"));
                editor.commit();
            }

            @Override
            public void onFailure(int statusCode, String serviceResponse) {
                // A failed request stores both flags as false rather than leaving earlier values
                // in place.
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("allow_ui", false);
                editor.putBoolean("is_vn", false);
                editor.commit();
            }
        });
    }

    private void onSplashFinished() {
        // The Handler is bound to the calling thread's looper and runs the task MAX_DELAY_TIME_OUT
        // ms later; finish() removes the splash so going back from the main screen does not return
        // to it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(FrogSplashActivity.this, MainActivity.class));
                finish();
            }
        }, MAX_DELAY_TIME_OUT);
    }

    private void doCheckLastestVersion() {
        try {
            // Sends the installed versionCode with the package name, and the reply's has_update
            // flag is judged against that pair.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            RequestHelper.doGet("http://api.mediaapp.example/sdk/v1/update",
                    new RequestParams("app_id", getPackageName()).add("version_code",
                            String.valueOf(versionCode)),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String serviceResponseString) {
                            ServiceResponse serviceResponse = ServiceResponse
                                    .from(serviceResponseString);

                            HashMap data = new Gson().fromJson(
                                    serviceResponse.getDataString(),
                                    HashMap.class);

                            // The payload must contain has_update; when it is true, the same map,
                            // carrying the texts and the update link, is handed to the dialog.
                            boolean hasUpdate = (Boolean) data.get("has_update");
                            if (hasUpdate) {
                                showUpdateDialog(data);
                            } else {
                                onSplashFinished();
                            }
                        }

                        @Override
                        public void onFailure(int httpStatusCode, String serviceResponse) {
                            // A failed check is handled like "no update", so the app still
                            // proceeds to the main screen.
                            onSplashFinished();
                        }
                    });
        } catch (Exception e) {
            // do nothing
        }
    }

    private void showUpdateDialog(HashMap data) {
        // Dialog texts are picked by device language: Vietnamese reads keys such as vi_title, and
        // every other language falls back to en_. For example, a French device reads en_title and
        // en_message.
        final String language = Locale.getDefault().getLanguage()
                .equalsIgnoreCase("vi") ? "vi" : "en";

        String title = (String) data.get(language + "_title");
        String message = (String) data.get(language + "_message");
        String btnText = (String) data.get(language + "_button_text");
        String appName = (String) data.get(language + "_app_name");
        final String updateLink = (String) data.get("update_link");
        // force_update decides whether back or an outside tap can cancel the dialog; a forced
        // dialog can be closed only through its button.
        boolean force = (Boolean) data.get("force_update");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(!force);
        // An update that is not forced may be cancelled, and the app then goes on as without one.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onSplashFinished();
            }
        });

        // A missing or empty title leaves the dialog untitled, while the message is rendered as
        // HTML, so markup from the server shows formatted.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (updateLink.startsWith("http://") || updateLink.startsWith("https://")) {
                    AppHelper.openURL(FrogSplashActivity.this, updateLink);
                    finish();
                } else if (updateLink.startsWith("package://")) {
                    AppHelper.openMarket(FrogSplashActivity.this,
                            updateLink.replace("package://", ""));
                    finish();
                } else if (updateLink.startsWith("market://")) {
                    AppHelper.openMarket(FrogSplashActivity.this,
                            updateLink.replace("market://", ""));
                    finish();
                }
            }
        });

        final AlertDialog alertDialog = builder.create();

        // runOnUiThread runs the show call at once when already on the UI thread and otherwise
        // queues it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });
    }
}
