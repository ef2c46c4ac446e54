/*
 * Robolectric tests for the site model and the preference-backed helpers. They check SiteModel
 * defaults from JSON, Parcel round trips and sort order. They also check how the selected site,
 * looked up by realm ID in the visited-sites JSON, drives the branded colours, action-bar theme
 * and IdP detection. The rest covers request-code storage and nav-item parsing. The save helper
 * writes the preferences the helpers read.
 */
package com.ixravio.healthelife_android.util;

import static android.graphics.Color.*;
import static com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference.*;
import static com.ixravio.healthelife_android.libraries.hlcommonslib.util.HLThemingUtil.*;
import static com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.EAFNavMenuUtil.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.ixravio.healthelife_android.R;
import com.ixravio.healthelife_android.model.SiteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Writes the visited-sites JSON and the selected realm ID into the HLSharePreference
     * preferences file.
     */
    private void save(String sites, String realm) {
        context.getSharedPreferences("HLSharePreference", 0).edit().putString("visitedSites", sites).putString("SelectedSiteRealmID", realm).apply();
    }

    @Test
    public void siteModelJsonParcelOrder() {
        // The single-quoted JSON parses, and missing fields take defaults: bundleId "",
        // reviewPromptDelay 45 and storeId 0, while the nested hour 9 is kept.
        SiteModel site = new Gson().fromJson("{'name':'b','features':[{'name':'EAF'}],'theme':{'primaryColor':'#FFFFFF'},"
                + "'trackerNotification':{'hour':9}}", SiteModel.class);
        assertEquals(Arrays.asList("", 45, 0, 9), Arrays.asList(site.getBundleId(), site.getReviewPromptDelay(),
                site.getStoreId(), site.getTrackerNotification().getHour()));
        var parcel = Parcel.obtain();
        parcel.writeParcelable(site, 0);
        parcel.setDataPosition(0);
        // Writing and reading back through a Parcel gives an equal model.
        assertEquals(site, parcel.readParcelable(SiteModel.class.getClassLoader()));
        SiteModel upper = new SiteModel();
        upper.setName("B");
        var sites = Arrays.asList(site, upper, new SiteModel());
        Collections.sort(sites);
        // The sort puts the unnamed model first, then "B" before "b".
        assertEquals(Arrays.asList(new SiteModel(), upper, site), sites);
    }

    @Test
    public void selectedSiteThemeAndIdp() {
        String sites = "[{'realmId':'r1','theme':{'primaryColor':'#FFFFFF','accentColor':'#000000'}},{'realmId':'r2','idpUrl':'i'}]";
        save(sites, "r1");
        // For r1, white primary gives black contrast and black accent gives white contrast.
        assertEquals(Arrays.asList(WHITE, BLACK, BLACK, WHITE), Arrays.asList(getBrandedPrimaryColor(context),
                getBrandedPrimaryContrastingColor(context), getBrandedAccentColor(context), getBrandedAccentContrastingColor(context)));
        assertFalse(shouldUseDarkActionBarTheme(context) || HealtheLifeUtil.isIxravioIdpApp(context));
        save(sites, "r2");
        // r2 has an idpUrl and no theme, so it counts as an IdP app, uses the dark action bar, and
        // its accent falls back to the brandedAccentColor resource.
        assertTrue(HealtheLifeUtil.isIxravioIdpApp(context) && shouldUseDarkActionBarTheme(context));
        assertEquals(context.getColor(R.color.brandedAccentColor), getBrandedAccentColor(context));
        save("[{", "r2");
        // Unparseable visited-sites JSON gives an empty SiteModel.
        assertEquals(new SiteModel(), SiteChangeUtil.getSelectedSiteModel(context));
    }

    @Test
    public void requestCodesAndNavJson() {
        assertTrue(getRequestCodes(context).isEmpty());
        saveRequestCode(3, context);
        saveRequestCode(17, context);
        // Codes come back in the order saved.
        assertEquals(Arrays.asList(3, 17), getRequestCodes(context));
        // "[{}]" gives one item, while malformed JSON or null gives an empty list rather than
        // throwing.
        assertEquals(1, getNavItemsFromJsonString("[{}]").size());
        assertTrue(getNavItemsFromJsonString("[{").isEmpty() && getNavItemsFromJsonString(null).isEmpty());
    }
}
