/*
 * When started, builds the show-parameters JSON from the view's iconParams, the current activity
 * and the stored size, mode flags and scale, and passes it to the page's ShowAdBefore JavaScript
 * function. On success it clears the view's spot reference. If building the parameters throws, it
 * reports UNKNOWN to the view's controller callback, posts completion to the view's callback
 * through the spot's Handler, and clears that callback.
 */
package ad.spot;

import android.graphics.Rect;

import logging.AdLogger;

/**
 * スポット表示前処理のコールバッククラス
 */
public final class ShowSpotCallback extends AdEventListener {
    /** スポット表示処理実行側参照 */
    public final AdView owner;
    /** 表示サイズ */
    public final Rect rect;
    /** フルモード設定フラグ */
    public final boolean fullScreen;
    /** 横画面モードフラグ */
    public final boolean landscape;
    /** 背景透過フラグ */
    public final boolean transparent;
    /** 拡大縮小リサイズ処理用スケール値 */
    public final float scale;
    /** スポットオブジェクト */
    public final AdSpot spot;

    public ShowSpotCallback(AdView owner, Rect rect,
                     boolean fullScreen,
                     boolean landscape,
                     boolean transparent,
                     float scale,
                     AdSpot spot) {
        this.owner = owner;
        this.rect = rect;
        this.fullScreen = fullScreen;
        this.landscape = landscape;
        this.transparent = transparent;
        this.scale = scale;
        this.spot = spot;
    }

    @Override
    public final void onStart() {
        try {
            String showParamsJson = ConditionType.toShowParams(this.owner.iconParams,
                    AdConfig.instance.activity,
                    this.rect,
                    this.fullScreen,
                    this.landscape,
                    this.transparent,
                    this.scale);
            AdLogger.debug(showParamsJson);

            // The JSON is embedded as a single-quoted string argument, as in
            // javascript:ShowAdBefore('{...}');.
            this.owner.webView.loadSafeUrl(
                    "javascript:ShowAdBefore('" + ConditionType
                            .toShowParams(this.owner.iconParams,
                                    AdConfig.instance.activity,
                                    this.rect, this.fullScreen,
                                    this.landscape, this.transparent, this.scale) + "');");
            /** スポットクリア、リトライ防止 */
            this.owner.spot = null;
        } catch (AdException e) {
            // The error is reported twice in order: first synchronously to the controller
            // callback, then as a completion posted to the Handler.
            this.owner.controllerCallback.onError(ErrorCode.UNKNOWN);
            spot.postCompletion(this.owner.callback);
            /** コールバッククリア、リトライ防止 */
            this.owner.callback = null;
        }
    }
}
