// Stand-in: the part of the support library's ContextCompat that support-v4 r7 lacks.
// It hands the permission check on to the framework's own Context.checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
