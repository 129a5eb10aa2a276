/*
 * Shows the settings from R.xml.setting under a custom layout. Choosing the download folder opens
 * DirectoryPicker for a result and then refreshes the shortened path summary, and the rating entry
 * opens the app's store page. onStartCount chooses the transitions: a fresh creation slides in
 * from the right, and restarts or recreation slide in from the left.
 */
package vn.ralnetra.apps.media;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import vn.ralnetra.apps.media.helpers.AppHelper;
import vn.ralnetra.apps.media.helpers.DirectoryPicker;

public class SettingPreferenceActivity extends PreferenceActivity {
    /**
     * onActivityResult doesn't compare request codes; it checks only the result code.
     */
    private static final int REQUEST_PICK_FOLDER = 55770;
    private Preference ratingApp;
    private Preference folderLocation;
    private int onStartCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
        setContentView(R.layout.setting_ads);

        // A fresh creation plays the right slide here, and its first onStart only moves the count
        // to 2. A recreated activity starts at 2, so even its first onStart plays the left slide.
        onStartCount = 1;
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        } else {
            onStartCount = 2;
        }

        folderLocation = findPreference("download_pref_path");
        folderLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), DirectoryPicker.class);
                startActivityForResult(intent, REQUEST_PICK_FOLDER);
                return true;
            }
        });
        // The summary is re-read from AppHelper.getLocationPath, and onActivityResult repeats this
        // after a successful pick.
        folderLocation.setSummary(AppHelper.shortenPath(AppHelper.getLocationPath(this)));

        ratingApp = findPreference("rating_app");
        ratingApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppHelper.openMarket(SettingPreferenceActivity.this, "vn.ralnetra.apps.media");
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK refreshes the summary, whatever the request code.
        if (resultCode == RESULT_OK) {
            folderLocation.setSummary(AppHelper.shortenPath(AppHelper.getLocationPath(this)));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (onStartCount > 1) {
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } else if (onStartCount == 1) {
            onStartCount++;
        }
    }

}
