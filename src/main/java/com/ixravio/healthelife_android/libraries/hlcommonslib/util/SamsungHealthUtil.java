/*
 * Holds one shared SHealthListener that turns Validic's Samsung Health callbacks into Logger
 * user-action lines under the category "SamsungHealth". Permission changes log both arrays as
 * text; errors log the error's localized message.
 */
package com.ixravio.healthelife_android.libraries.hlcommonslib.util;

import com.validic.mobile.shealth.SHealthListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Samsung Health helpers for the Validic SDK.
 */
public class SamsungHealthUtil {

    /**
     * Logs what the Validic SDK reports about Samsung Health.
     */
    public static final SHealthListener SHEALTH_LISTENER = new SHealthListener() {
        @Override
        public void onPermissionChange(String[] acceptedPermissions, String[] deniedPermissions) {
            Map<String, Object> logAttributes = new HashMap<>();
            // Arrays.toString renders a null array as "null" and an empty one as "[]", so either
            // case still logs.
            logAttributes.put("accepted", Arrays.toString(acceptedPermissions));
            logAttributes.put("denied", Arrays.toString(deniedPermissions));
            new Logger().logUserAction("SamsungHealth", "permission_change", logAttributes);
        }

        @Override
        public void onError(Error error) {
            Map<String, Object> logAttributes = new HashMap<>();
            logAttributes.put("errorLog", error.getLocalizedMessage());
            new Logger().logUserAction("SamsungHealth", "error", logAttributes);
        }
    };
}
