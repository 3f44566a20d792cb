// Stand-in for the Umeng update agent: it only records that an update was offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static int offered = 0;

    public static void update(Context context) {
        offered++;
    }

    /** How many times an update has been offered in this process. */
    public static int getOfferCount() {
        return offered;
    }
}
