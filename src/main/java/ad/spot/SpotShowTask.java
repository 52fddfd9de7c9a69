/*
 * Listener that defers a spot's show call. The constructor captures every show argument, and
 * onStart passes them unchanged to spot.show. As an AdEventListener it can wait in a spot's
 * pendingCallbacks until setState(START) calls onStart.
 */
package ad.spot;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;

import logging.AdLogger;
import support.EventLogger;

/**
 * スポットの表示処理を実行するコールバッククラス
 */
public final class SpotShowTask extends AdEventListener {
    /** スポットオブジェクト参照 */
    public final AdSpot spot;
    /** Activity参照 */
    public final Activity activity;
    /** 表示処理完了コールバック */
    public final AdEventListener callback;
    /** サイズ */
    public final Point point;
    /** 強制更新フラグ */
    public final boolean forceRefresh;
    /** 親フレーム */
    public final ViewGroup container;
    /** パラメータオブジェクト */
    public final EventLogger iconParams;
    /** パラメータオブジェクト */
    public final AdLogger logger;
    /** ネイティブ広告フラグ */
    public final Boolean nativeFlag;
    /** ステータスバー非表示フラグ */
    public final boolean hideStatusBar;
    /** 回転許可フラグ */
    public final boolean allowRotate;
    /** アニメーション非表示フラグ */
    public final boolean skipAnimation;
    /** 拡大縮小リサイズ処理用スケール値 */
    public final float scale;

    /**
     * コンストラクタ
     *
     * @param config 設定インスタンス
     * @param spot スポット
     * @param activity アクティビティ
     * @param callback 表示後コールバック
     * @param point ポイント
     * @param nativeFlag ネイティブ広告フラグ
     * @param allowRotate 回転可否フラグ
     * @param skipAnimation アニメーション非表示フラグ
     * @param scale スケール値
     */
    public SpotShowTask(AdConfig config, AdSpot spot, Activity activity,
                 AdEventListener callback, Point point, boolean forceRefresh, ViewGroup container, EventLogger iconParams, AdLogger logger,
                 Boolean nativeFlag, boolean hideStatusBar, boolean allowRotate, boolean skipAnimation, float scale) {
        // The config argument is not stored; only the spot and the show options are kept.
        this.spot = spot;
        this.activity = activity;
        this.callback = callback;
        this.point = point;
        this.forceRefresh = forceRefresh;
        this.container = container;
        this.iconParams = iconParams;
        this.logger = logger;
        this.nativeFlag = nativeFlag;
        this.hideStatusBar = hideStatusBar;
        this.allowRotate = allowRotate;
        this.skipAnimation = skipAnimation;
        this.scale = scale;
    }

    @Override
    public final void onStart() {
        // nativeFlag is a Boolean that is unboxed for show's boolean parameter, so it must not be
        // null when onStart runs.
        this.spot.show(this.activity, this.callback, this.point, this.forceRefresh,
                this.container, this.iconParams, this.logger, this.nativeFlag, this.hideStatusBar, this.allowRotate, this.skipAnimation, this.scale);
    }
}
