// Stand-in for the Validic Mobile SDK (a device-side SDK, not served here): only what the app calls.
package com.validic.mobile;

import android.content.Context;

public class ValidicMobile {
    private static final ValidicMobile INSTANCE = new ValidicMobile();

    public static ValidicMobile getInstance() {
        return INSTANCE;
    }

    /** The real SDK sets up its storage here; the stand-in needs nothing. */
    public void initialize(Context context) {
    }
}
