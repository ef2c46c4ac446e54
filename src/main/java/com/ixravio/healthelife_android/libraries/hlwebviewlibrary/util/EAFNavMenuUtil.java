package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.model.EAFNavItems;

import java.util.ArrayList;

public class EAFNavMenuUtil {
    /**
     * Parses a JSON array of nav items; empty on null, empty or bad JSON.
     */
    public static ArrayList<EAFNavItems> getNavItemsFromJsonString(String json) {
        try {
            ArrayList<EAFNavItems> items = new Gson().fromJson(json, new TypeToken<ArrayList<EAFNavItems>>() {}.getType());
            return items == null ? new ArrayList<>() : items;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }
}
