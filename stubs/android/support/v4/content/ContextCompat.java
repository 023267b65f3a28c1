package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat, which no reachable registry serves: the
 * permission check goes straight to the framework Context.
 */
public class ContextCompat {

    /**
     * This needs API 23, while the library's check works on every level.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
