/*
 * Checks through the package manager that the app declares exactly one receiver for the
 * device-admin-enabled broadcast. The test then confirms it is AdminReceiver, guarded by the bind
 * permission and pointing its meta-data at the device_admin resource, and that DeviceAdminInfo can
 * read it.
 */
package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import vn.ralnetra.apps.media.helpers.AdminReceiver;

public class AdminReceiverTest extends AppTestBase {

    @Test
    public void isTheDeviceAdminReceiverOfTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA);

        // Exactly one: a missing or second receiver for this action fails here.
        assertEquals(1, found.size());
        ActivityInfo receiver = found.get(0).activityInfo;
        assertEquals(AdminReceiver.class.getName(), receiver.name);
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission);
        // The meta-data has to name the device_admin XML resource, not merely be present.
        assertEquals(R.xml.device_admin, receiver.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));
        // The system reads the policies from that meta-data when the admin is enabled.
        new DeviceAdminInfo(context, found.get(0));
    }
}
