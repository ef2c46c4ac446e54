// Stand-in for the Validic Mobile SDK (a device-side SDK, not served here): only what the app calls.
package com.validic.mobile;

import com.validic.mobile.record.Record;

public class Session {
    private static final Session INSTANCE = new Session();
    private User user;
    private SessionListener sessionListener;

    public static Session getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    public void startSessionWithUser(User user) {
        this.user = user;
    }

    public void setSessionListener(SessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    public void endSession() {
        user = null;
        sessionListener = null;
    }

    /** Plays the SDK's part for tests: reports the record as submitted (error null) or failed. */
    public void deliver(Record record, Error error) {
        if (error == null) {
            sessionListener.didSubmitRecord(record);
        } else {
            sessionListener.didFailToSubmitRecord(record, error);
        }
    }
}
