// Stand-in for the Validic Mobile SDK (a device-side SDK, not served here): only what the app calls.
package com.validic.mobile.shealth;

public interface SHealthListener {
    void onPermissionChange(String[] acceptedPermissions, String[] deniedPermissions);

    void onError(Error error);
}
