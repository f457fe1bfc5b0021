/*
 * Stand-in for the app store's billing (see README), which can't be had here. It always answers
 * unpaid: only a test's own call to setOwnedForTest makes it answer paid.
 */
package billing;

import android.app.Activity;

public final class StoreBilling {

    private static boolean sOwned;

    public static boolean isOwned(String productId) {
        return sOwned;
    }

    public static String getPrice(String productId) {
        return "$2.99";
    }

    /** Runs the purchase flow and answers whether the product is owned after it. */
    public static boolean purchase(Activity activity, String productId) {
        return sOwned;
    }

    public static void setOwnedForTest(boolean owned) {
        sOwned = owned;
    }
}
