/*
 * Reacts to connectivity broadcasts by pausing or resuming the spots kept in AdConfig. When there
 * is no network and a session exists, it releases every spot, cancels the config's timer and
 * clears the session. When the network is present and there is no session, it moves PAUSE spots
 * back to START and calls notifySpot for every spot's sid. A null session is what separates the
 * two paths.
 */
package ad.spot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.Timer;

import logging.AdLogger;

/**
 * ネットワーク状態変化受信クラス
 */
public final class NetworkReceiver extends BroadcastReceiver {

    /** 初期化時渡しの設定インスタンス参照 */
    public final AdConfig manager;

    /**
     * コンストラクタ
     *
     */
    public NetworkReceiver(AdConfig manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String methodName = "onReceive";

        // Connectivity is judged only by whether ConditionType returns a non-empty network kind.
        boolean hasNetwork = !ConditionType.getNetworkKind().equals("");
        AdLogger.debug(methodName + " " + hasNetwork);

        if (hasNetwork) {
            /** インターネット接続確認&セッション未設定だった場合処理 */
            if (this.manager.session == null) {
                AdLogger.debug(methodName + " resume");
                AdConfig config = AdConfig.instance;
                for (Map.Entry<String, AdSpot> entry : config.spots.entrySet()) {
                    if (entry.getValue().state == PlayState.PAUSE) {
                        // setState(START) also calls onStart on the spot's queued
                        // pendingCallbacks.
                        entry.getValue().setState(PlayState.START);
                    }
                    config.notifySpot(entry.getValue().sid);
                }
            }
        } else {
            /** インターネット未接続確認だった場合処理 */
            if (this.manager.session != null) {
                AdLogger.debug(methodName + " pause");
                for (Map.Entry<String, AdSpot> entry : this.manager.spots.entrySet()) {
                    entry.getValue().release();
                }
                // A cancelled java.util.Timer cannot schedule tasks again, so resuming periodic
                // work needs a new Timer.
                Timer timer = this.manager.timer;
                if (timer != null) {
                    timer.cancel();
                }
                this.manager.session = null;
                AdLogger.debug(methodName + " session cleared");
            }
        }
    }
}
