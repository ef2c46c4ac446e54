package com.ixravio.healthelife_android.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference;
import com.ixravio.healthelife_android.model.SiteModel;

import java.util.ArrayList;

/**
 * Reads the sites saved by the site picker.
 */
public class SiteChangeUtil {

    /**
     * The visited sites (Gson JSON array of SiteModel); empty when none are saved or the JSON is bad.
     */
    public static ArrayList<SiteModel> getVisitedSites(Context context) {
        try {
            ArrayList<SiteModel> sites = new Gson().fromJson(HLSharePreference.getVisitedSites(context),
                    new TypeToken<ArrayList<SiteModel>>() {}.getType());
            return sites == null ? new ArrayList<>() : sites;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The visited site whose realmId is the selected realm, else a blank SiteModel.
     */
    public static SiteModel getSelectedSiteModel(Context context) {
        String realmId = HLSharePreference.getSelectedSiteRealmID(context);
        for (SiteModel site : getVisitedSites(context)) {
            if (realmId.equals(site.getRealmId())) {
                return site;
            }
        }
        return new SiteModel();
    }
}
