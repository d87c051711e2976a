// Stands in for TopOn's (com.anythink) reward-video ad: no network, no playback. load() makes the
// ad ready (or fails for an empty placement id); show() of a ready ad consumes it and runs the
// play-start, reward, play-end and closed callbacks. Callbacks are posted to the main thread.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;
import java.util.function.Consumer;

public class ATRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private Map<String, Object> localExtra;
    private boolean ready;

    /**
     * The context is ignored here; the load below never reaches the network, while a TopOn load
     * can also fail for network or no-fill reasons.
     */
    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Only logs here; TopOn records the scenario entry for its reporting.
     */
    public static void entryAdScenario(String placementId, String scenarioId) {
        Log.i("ATRewardVideoAd", "entryAdScenario " + placementId + " " + scenarioId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Kept but never read here; TopOn hands local extras to the ad networks.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void load() {
        if (TextUtils.isEmpty(placementId)) {
            post(l -> l.onRewardedVideoAdFailed(new AdError("4001", "placement id is empty")));
            return;
        }
        handler.post(() -> ready = true);
        post(ATRewardVideoListener::onRewardedVideoAdLoaded);
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * The activity is ignored and no click callback ever comes.
     */
    public void show(Activity activity, String scenario) {
        ATAdInfo info = new ATAdInfo(placementId, scenario);
        if (!ready) {
            post(l -> l.onRewardedVideoAdPlayFailed(new AdError("4002", "ad is not ready"), info));
            return;
        }
        ready = false;
        post(l -> l.onRewardedVideoAdPlayStart(info));
        post(l -> l.onReward(info));
        post(l -> l.onRewardedVideoAdPlayEnd(info));
        post(l -> l.onRewardedVideoAdClosed(info));
    }

    private void post(Consumer<ATRewardVideoListener> callback) {
        handler.post(() -> {
            if (listener != null) callback.accept(listener);
        });
    }
}
