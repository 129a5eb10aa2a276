/*
 * Fills an AlertDialog builder with the app's icon, name and version line. The content is set in
 * build, so build has to run before create or show.
 */
package vn.ralnetra.apps.media.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import vn.ralnetra.apps.media.R;

/**
 * The app's information: its name and version.
 */
public class InfoDialogBuilder extends AlertDialog.Builder {

    public InfoDialogBuilder(Context context) {
        super(context);
    }

    public InfoDialogBuilder build() {
        Context context = getContext();
        // If the package lookup fails, the version stays empty and the message is still formatted,
        // just with nothing in place of the version.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setIcon(R.drawable.app_icon);
        setTitle(R.string.app_name);
        setMessage(context.getString(R.string.version, version));
        // A null listener makes OK simply close the dialog.
        setPositiveButton(R.string.ok_button, null);
        return this;
    }
}
