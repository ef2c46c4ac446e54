/*
 * Makes an empty, uniquely named JPEG file in the public Pictures folder for a camera shot.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HLFileUtil {
    /**
     * Creates an empty JPEG_<timestamp>_*.jpg in the public Pictures folder for the camera.
     */
    public static File createImageFile() throws IOException {
        // Locale.US keeps ASCII digits in the stamp whatever the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result is ignored, since mkdirs returns false for a folder that already exists. A
        // folder that cannot be used shows up as an IOException from createTempFile.
        storageDir.mkdirs();
        // createTempFile adds a random part between the prefix and ".jpg", so two calls in the
        // same second still get different files.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }
}
