/*
 * Extends the base web view activity. A "msg-url" extra in the launching intent replaces the usual
 * first load with that URL. While the activity exists, a local broadcast receiver is registered
 * from onCreate until onDestroy. Each "trackerNotification" broadcast schedules the selected
 * site's tracker reminder, but only when push notifications are allowed and the site defines one.
 * The reminder opens the site root plus the tracker's urlPath.
 */
package com.ixravio.healthelife_android.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.HLBaseWebViewActivity;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter.LoadingUrlPresenterImpl;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.HLServiceUtil;
import com.ixravio.healthelife_android.model.TrackersNotificationModel;
import com.ixravio.healthelife_android.util.LocalNotificationUtil;
import com.ixravio.healthelife_android.util.SiteChangeUtil;

/**
 * The app's start: the base web view activity, opened on a local notification's "msg-url" when the
 * intent carries one, that schedules the tracker reminder when "trackerNotification" is broadcast.
 */
public class MainWebViewActivity extends HLBaseWebViewActivity {

    /**
     * Kept in a field so the same instance can be unregistered in onDestroy.
     */
    private final BroadcastReceiver trackerNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read; only its arrival matters.
            scheduleTrackerNotification();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(trackerNotificationReceiver, new IntentFilter("trackerNotification"));
    }

    @Override
    protected void initiateFirstLoad() {
        String msgUrl = getIntent().getStringExtra("msg-url");
        if (msgUrl == null) {
            // With no msg-url, the base class's first load runs unchanged.
            super.initiateFirstLoad();
        } else {
            // A new presenter is assigned to the inherited field before the notification's URL is
            // loaded.
            loadingUrlPresenter = new LoadingUrlPresenterImpl();
            loadingUrlPresenter.loadUrl(mWebView, msgUrl, this);
        }
    }

    private void scheduleTrackerNotification() {
        // A blank SiteModel, returned when no site is selected, goes through the same null check.
        TrackersNotificationModel tracker = SiteChangeUtil.getSelectedSiteModel(this).getTrackerNotification();
        if (HLSharePreference.getAllowPushNotificationBoolean(this) && tracker != null) {
            LocalNotificationUtil.createAndScheduleNotification(
                    this,
                    LocalNotificationUtil.NotificationType.TRACKER_NOTIFICATION,
                    tracker.getTitle(),
                    tracker.getMessage(),
                    tracker.getDelay(),
                    tracker.getHour(),
                    HLServiceUtil.removePathFromBaseURL(HLSharePreference.getBaseWebUrl(this)) + tracker.getUrlPath(),
                    "trackerNotification"
            );
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no broadcast reaches the activity while it is
        // being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(trackerNotificationReceiver);
        super.onDestroy();
    }
}
