/*
 * Base class for one ad spot: it tracks the spot's load state, its ad slots and counters, and
 * hands events to listeners through a Handler bound to the Looper of the thread that constructs
 * the spot. load starts a background AdSpotFetcher and a FetchWatcher over its Future when the
 * state is NONE or ERROR. setState calls onStart on queued pendingCallbacks once the state becomes
 * START. reloadIfExpired resets the spot and loads again after expireDate. toResponseJson builds
 * the result JSON for views, and findDisplayableItem picks the next slot to show; subclasses
 * supply show, execute, release and finishProcess.
 */
package ad.spot;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AdLogger;
import support.EventLogger;
import support.PostedErrorTask;

/**
 * スポットクラス
 */
public abstract class AdSpot {
    /** ハンドラー */
    public final Handler handler = new Handler();
    /** 読み込み状態 */
    public volatile PlayState state = PlayState.NONE;
    /** 表示タイプ */
    public ShowType showType = null;
    /** 呼び出し元コールバックインターフェイス */
    public AdEventListener startCallback;
    /** 優先順位 */
    public int priority;
    /** 読み込み済みコールバックインターフェイス */
    public AdEventListener loadCallback;
    /** レスポンスからの取得エラー日時 */
    public Date errorTime = null;
    /** 媒体ID */
    public String pid = "";
    /** 掲載ID */
    public String mid = "";
    /** スポットID */
    public String sid = "";
    /** キャッシュキー */
    public String cacheKey;
    /** 表示URL用キー */
    public String displayKey;
    /** 総インプレッション数 */
    public int impressionCount = 0;
    /** 総クリック数 */
    public int clickCount = 0;
    /** 総クローズ数 */
    public int closeCount = 0;
    /** リフレッシュインターバル */
    public int refreshInterval = 0;
    /** スポット表示回数 */
    public int displayCount = 0;
    /** 最大表示回数 */
    public int maxDisplayCount = 0;
    /** 広告総数 */
    public int adCount = 0;
    /** 表示開始日時 */
    public Date startTime;
    /** 表示終了日時 */
    public Date expireDate = null;
    /** 最終更新日時 */
    public Date lastUpdated;
    /** 広告アイテム */
    public ArrayList<AdSlot> adItems = new ArrayList<>();
    /** スポットデータを取得中か */
    public AtomicBoolean loading = new AtomicBoolean();
    /** キャンセルフラグ */
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    /** pendingコールバック */
    public CopyOnWriteArrayList<AdEventListener> pendingCallbacks = new CopyOnWriteArrayList<>();
    /** コントローラーからの処理完了コールバック */
    public AdEventListener controllerCallback = new ControllerCallback(this, 1);

    /**
     * 表示可能か
     */
    public abstract boolean isShowable();

    /**
     * アイテムクリア
     */
    public abstract void release();

    /**
     * 表示処理
     *
     * @param activity current application activity
     * @param callback コールバック
     * @param point size
     * @param forceRefresh 強制リフレッシュ
     */
    public abstract void show(Activity activity,
                       AdEventListener callback,
                       Point point,
                       boolean forceRefresh,
                       ViewGroup viewGroup,
                       EventLogger iconParams, AdLogger logger,
                       boolean isNativeAd,
                       boolean hideStatusBar,
                       boolean allowRotate,
                       boolean skipAnimation,
                       float scale);

    /**
     * 読み込み済みスポットをコールバックへ渡す
     */
    public abstract void execute(AdEventListener callback);

    /**
     * 表示後処理
     */
    public abstract void finishProcess();

    /**
     * イベント通知
     */
    public final void postCompletion(AdEventListener callback) {
        // A null callback is ignored; otherwise delivery is posted to the Handler's thread instead
        // of running on the caller's thread.
        if (callback != null) {
            this.handler.post(new PostedErrorTask(this, callback, 4));
        }
    }

    /**
     * リストコールバック通知
     */
    public final void postCallback(final AdEventListener callback, final List<AdSpot> spots) {
        // Same null guard; the list reaches callback.onLoaded only when the Handler runs the
        // posted ListCallbackRunnable.
        if (callback != null) {
            this.handler.post(new ListCallbackRunnable(this, callback, spots));
        }
    }

    /**
     * 状態更新
     */
    public final void setState(PlayState state) {
        String methodName = "setState";

        AdLogger.debug(methodName + " now : " + state);

        // errorTime is stamped on every ERROR transition and SpotTimerTask retries 60 seconds
        // after it. It is written before the volatile state write, so a thread that reads ERROR
        // also sees the timestamp.
        if (state == PlayState.ERROR) {
            this.errorTime = new Date();
        }
        this.state = state;

        // Listeners queued while the spot was not started get onStart once on entering START, and
        // the list is then emptied so a later START does not call them again; CopyOnWriteArrayList
        // iterates over a snapshot taken when the loop begins.
        if (PlayState.START == state) {
            if (this.pendingCallbacks.size() > 0) {
                for (AdEventListener pendingCallback : this.pendingCallbacks) {
                    pendingCallback.onStart();
                }
                this.pendingCallbacks.clear();
            }
        }

        AdLogger.debug(methodName + " next : " + state);
    }

    /**
     * ロード
     */
    public final void load() {
        // Only NONE and ERROR start a fetch. LODING and any other unlisted state do nothing, so a
        // second call during a fetch starts no second one. START re-applies START, which flushes
        // listeners queued since the last flush.
        switch (this.state) {
            case NONE:
            case ERROR:
                // The state becomes LODING before the fetch is submitted, so a later load call
                // falls into the no-op branch.
                setState(PlayState.LODING);
                Future<JSONObject> future = Executors.newCachedThreadPool().submit(new AdSpotFetcher(this, this));

                // The fetch and its FetchWatcher run on separate executors, and the watcher
                // receives the fetch's Future.
                Executors.newCachedThreadPool().submit(new FetchWatcher(this, future, this));
                break;
            case START:
                setState(PlayState.START);
                break;
        }
    }

    /**
     * 表示終了日時を過ぎていれば再ロード
     */
    public final void reloadIfExpired() {
        // compareTo greater than 0 means now is strictly after expireDate; a null expireDate never
        // triggers a reload.
        if (this.expireDate != null && new Date().compareTo(this.expireDate) > 0) {
            AdLogger.debug("reloadIfExpired expire : " + this.expireDate);
            // NONE is set first so that load() starts a new fetch, and adItems is cleared so the
            // old slots are dropped before new data arrives.
            setState(PlayState.NONE);
            this.adItems.clear();
            load();
        }
    }

    /**
     * Writes status "succeed" and fills the result object taken from
     * ConditionType.createResultJson(); any JSONException becomes an AdException with RESPONSE.
     */
    public final String toResponseJson(final EventLogger iconParams, final AdLogger logger, final Boolean forceRefresh) throws AdException {
        JSONObject responseJson = ConditionType.createResultJson();

        try {
            JSONObject jsonObject = responseJson.getJSONObject("result");

            jsonObject.put("pid", this.pid);
            jsonObject.put("mid", this.mid);
            jsonObject.put("sid", this.sid);
            jsonObject.put("test", AdConfig.instance.testMode.toString());

            if (iconParams != null) {
                jsonObject.put("iconParams", iconParams.toJson());
            }

            // nativeAdParams is added only when a logger is passed, and it always requests one ad.
            if (logger != null) {
                JSONObject nativeParams = new JSONObject();
                try {
                    nativeParams.put("requestAdCount", 1);
                } catch (JSONException e) {
                    AdLogger.error("NativeAdParams data to ad view data create.", "parse");
                    throw new AdException(ErrorCode.RESPONSE);
                }
                jsonObject.put("nativeAdParams", nativeParams);
            }

            // forceRefresh true sends refreshTime 0; otherwise the spot's refreshInterval is sent,
            // e.g. 30 gives refreshTime 30.
            if (forceRefresh) {
                jsonObject.put("refreshTime", 0);
            } else {
                jsonObject.put("refreshTime",  this.refreshInterval);
            }
            jsonObject.put("showType", this.showType);
            responseJson.put("status", "succeed");
        } catch (JSONException e) {
            AdLogger.error("Spot data to ad view data create.", "parse");
            throw new AdException(ErrorCode.RESPONSE);
        }

        return responseJson.toString();
    }

    /**
     * 表示可能なアイテムを取得
     *
     * @return 次に表示するアイテム
     */
    public final AdSlot findDisplayableItem() {
        AdSlot result = null;

        // Marks displayable items whose expiresAt deadline has passed as EXPIRED. Among the
        // remaining items it picks the earliest expiresAt. Ties keep the first in list order,
        // and null is returned when none qualify.
        for (AdSlot item : this.adItems) {
            if (item.state == AdState.DISPLAYABLE) {
                if (new Date().compareTo(item.getExpiresAt()) > 0) {
                    item.state = AdState.EXPIRED;
                    continue;
                }
                if (result == null) {
                    result = item;
                } else if (result.getExpiresAt().after(item.getExpiresAt())) {
                    result = item;
                }
            }
        }

        return result;
    }
}
