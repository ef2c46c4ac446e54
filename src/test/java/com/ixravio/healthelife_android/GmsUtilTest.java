/*
 * Tests static helpers from the com.google.android.gms.common.util package against a Robolectric
 * context. They check package-stopped and version meta-data lookups, duplicate-key and size
 * handling in unmodifiable map and set builders, crash logging with a null context, blank-string
 * checks, JSON deep equality and escaping, and the cached process name. Each test stands alone and
 * shares only the application context.
 */
package com.ixravio.healthelife_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.core.content.pm.PackageInfoBuilder;

import com.google.android.gms.common.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GmsUtilTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void packageFlagAndGmsVersion() {
        // The package has FLAG_STOPPED set and an int meta-data entry of 1234 under the version
        // key.
        var info = PackageInfoBuilder.newBuilder().setPackageName("x.gms").build();
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        (info.applicationInfo.metaData = new Bundle()).putInt("com.google.android.gms.version", 1234);
        shadowOf(context.getPackageManager()).installPackage(info);
        String own = context.getPackageName();
        assertTrue(zzc.zzab(context, "x.gms"));
        // The own package is not stopped and x.none is not installed. Both give false rather than
        // throwing.
        assertFalse(zzc.zzab(context, own) || zzc.zzab(context, "x.none"));
        // The version comes from the meta-data. A package without the key, or one that is not
        // installed, gives -1.
        assertEquals(Arrays.asList(1234, -1, -1), Arrays.asList(zzc.zzz(context, "x.gms"), zzc.zzz(context, own), zzc.zzz(context, "x.none")));
    }

    @Test
    public void unmodifiableBuilders() {
        // For a repeated key the later value wins, so "k" maps to 2.
        Map<String, Integer> map = zze.zza("k", 1, "k", 2);
        assertEquals(Collections.singletonMap("k", 2), map);
        assertThrows(UnsupportedOperationException.class, () -> map.put("x", 0));
        // Covers the empty case, sizes one to five, and one large size. Each result must equal a
        // HashSet of the same items and reject add.
        for (int n : new int[]{0, 1, 2, 3, 4, 5, 300}) {
            Integer[] items = new Integer[n];
            Arrays.setAll(items, i -> i);
            Set<Integer> set = zze.zzb(items);
            assertEquals(new HashSet<>(Arrays.asList(items)), set);
            assertThrows(UnsupportedOperationException.class, () -> set.add(-1));
        }
    }

    @Test
    public void crashLogOfNullContextAndBlankStrings() {
        // With a null context the call returns false and logs a NullPointerException under the
        // CrashUtils tag.
        assertFalse(zzf.zza(null, new Exception()));
        assertTrue(ShadowLog.getLogsForTag("CrashUtils").get(0).throwable instanceof NullPointerException);
        assertTrue(zzt.zzgm(null) && zzt.zzgm("") && zzt.zzgm(" \t\n"));
        assertFalse(zzt.zzgm(" a "));
    }

    @Test
    public void jsonEqualityAndEscaping() throws Exception {
        String json = "{'a':[1,{'b':null}],'c':'d'}";
        assertTrue(zzo.zzc(new JSONObject(json), new JSONObject("{'c':'d','a':[1,{'b':null}]}")));
        for (String other : new String[]{"{'a':[{'b':null},1],'c':'d'}", "{'a':[1,{'b':null}],'e':'d'}", "{'a':[1],'c':'d'}", "{'c':'d'}"}) {
            assertFalse(other, zzo.zzc(new JSONObject(json), new JSONObject(other)));
        }
        assertFalse(zzo.zzc(null, 1));
        // The quote, slash, backslash, backspace, form feed, newline, carriage return and tab each
        // gain a backslash, while $ passes through unchanged.
        assertEquals("a\\\"\\/\\\\\\b\\f\\n\\r\\t$", zzo.zzgl("a\"/\\\b\f\n\r\t$"));
    }

    @Test
    public void processName() {
        // Points the shadow pid at this JVM's real pid so that the lookup reads the name of the
        // running test process.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        String name = zzr.zzalk();
        assertTrue(name, name.contains("java") && !name.endsWith("\0"));
        // The second call must return the very same String instance, which shows the name is
        // computed once and cached.
        assertSame(name, zzr.zzalk());
    }
}
