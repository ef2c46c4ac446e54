// Stand-in for the Validic Mobile SDK (a device-side SDK, not served here): only what the app calls.
package com.validic.mobile.record;

public class Record {
    public enum RecordType { ROUTINE, WEIGHT, NUTRITION }

    private final RecordType recordType;

    public Record(RecordType recordType) {
        this.recordType = recordType;
    }

    public RecordType getRecordType() {
        return recordType;
    }
}
