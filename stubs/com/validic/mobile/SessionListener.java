// Stand-in for the Validic Mobile SDK (a device-side SDK, not served here): only what the app calls.
package com.validic.mobile;

import com.validic.mobile.record.Record;

public interface SessionListener {
    void didSubmitRecord(Record record);

    void didFailToSubmitRecord(Record record, Error error);
}
