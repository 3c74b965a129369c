// Stand-in: the support library's ActivityCompat as this app calls it. support-v4 r7 has no
// requestPermissions, so this class takes r7's place and hands the request on to the framework's
// own Activity.requestPermissions.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This stub always makes the framework call. The support library's version does not call
        // it below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
