// Stand-in for the Validic Mobile SDK (a device-side SDK, not served here): only what the app calls.
package com.validic.mobile.shealth;

public class SHealthManager {
    private static final SHealthManager INSTANCE = new SHealthManager();
    private SHealthListener sHealthListener;

    public static SHealthManager getInstance() {
        return INSTANCE;
    }

    /** The real SDK resumes reading Samsung Health data for the saved subscriptions here. */
    public void observeCurrentSubscriptions() {
    }

    public void setSHealthListener(SHealthListener sHealthListener) {
        this.sHealthListener = sHealthListener;
    }

    public SHealthListener getSHealthListener() {
        return sHealthListener;
    }
}
