/*
 * Device admin receiver that passes each broadcast on to the DeviceAdminReceiver base class, which
 * dispatches it.
 */
package vn.ralnetra.apps.media.helpers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class AdminReceiver extends DeviceAdminReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

	}
}
