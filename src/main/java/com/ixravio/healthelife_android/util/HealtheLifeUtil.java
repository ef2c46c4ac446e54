package com.ixravio.healthelife_android.util;

import android.content.Context;
import android.text.TextUtils;

public class HealtheLifeUtil {
    /**
     * True when the selected site signs in through an identity provider (its idpUrl is set).
     */
    public static boolean isIxravioIdpApp(Context context) {
        return !TextUtils.isEmpty(SiteChangeUtil.getSelectedSiteModel(context).getIdpUrl());
    }
}
