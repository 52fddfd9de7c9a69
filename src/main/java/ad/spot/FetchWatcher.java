/*
 * Runs on a worker thread: it blocks on the spot's settings fetch, then posts the answer to the
 * spot's handler, where apply overwrites the spot's timing fields, rebuilds adItems as AdView
 * slots and starts loading each one. Every failure, in the fetch itself or in reading the answer,
 * ends in fail, which also posts to the handler, so the spot's state and its listener are only
 * touched on the handler's thread.
 */
package ad.spot;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.AdLogger;

/**
 * The ad SDK's fetch watcher. It waits for the spot's
 * settings fetch, then on the spot's handler fills the spot, builds and loads its slots and starts
 * it; a failed fetch puts the spot in ERROR (the timer retries it after 60 s) and tells its listener.
 * The answer: {"status":"succeed","result":{"refreshTime":n,"maxDisplayCount":n,"expireSeconds":n,
 * "conditions":{targeting, optional},"ads":[{"url":page,"impUrl":impression,"ttl":"seconds"},...]}}.
 */
public final class FetchWatcher implements Runnable {
    public final Future<JSONObject> future;
    public final AdSpot spot;

    public FetchWatcher(AdSpot owner, Future<JSONObject> future, AdSpot spot) {
        this.future = future;
        this.spot = spot;
    }

    @Override
    public void run() {
        this.spot.loading.set(true);
        try {
            // get blocks this thread until the fetch ends; an exception thrown by the fetch comes
            // out wrapped in ExecutionException.
            JSONObject json = this.future.get();
            this.spot.handler.post(() -> {
                try {
                    apply(json);
                } catch (AdException e) {
                    fail(e.errorCode);
                }
            });
        } catch (ExecutionException e) {
            // Unwrapping keeps the fetch's own code, such as AUTHORITY; any other cause is
            // reported as UNKNOWN.
            fail(e.getCause() instanceof AdException ? ((AdException) e.getCause()).errorCode : ErrorCode.UNKNOWN);
        } catch (InterruptedException e) {
            fail(ErrorCode.UNKNOWN);
        }
    }

    private void apply(JSONObject json) throws AdException {
        try {
            if (!"succeed".equals(json.getString("status"))) {
                throw new AdException(ErrorCode.RESPONSE);
            }
            JSONObject result = json.getJSONObject("result");
            Date now = new Date();
            // Read before lastUpdated is overwritten below, so only a spot filled before gets
            // onRefresh; a first fill doesn't.
            boolean refresh = this.spot.lastUpdated != null;
            this.spot.refreshInterval = result.getInt("refreshTime");
            this.spot.maxDisplayCount = result.getInt("maxDisplayCount");
            this.spot.startTime = now;
            this.spot.lastUpdated = now;
            // expireSeconds is in seconds: 300 gives now plus 300000 ms.
            this.spot.expireDate = new Date(now.getTime() + result.getLong("expireSeconds") * 1000L);
            // A spot whose targeting doesn't hold on this device gets no ads.
            boolean targeted = !result.has("conditions") || Boolean.TRUE.equals(
                    AdConditionGroup.parseGroup(result.getJSONObject("conditions"), null).evaluate());
            // An untargeted spot gets an empty array, so the loop adds nothing and adCount becomes
            // 0.
            JSONArray ads = targeted ? result.getJSONArray("ads") : new JSONArray();
            // Clearing first drops the slots of the previous fetch before the new ones are added.
            this.spot.adItems.clear();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                AdSlot slot = new AdView(this.spot.controllerCallback);
                slot.params.put("url", ad.getString("url"));
                slot.params.put("impUrl", ad.getString("impUrl"));
                slot.params.put("ttl", ad.getString("ttl"));
                this.spot.adItems.add(slot);
            }
            this.spot.adCount = this.spot.adItems.size();
            for (AdSlot slot : this.spot.adItems) {
                slot.load(this.spot);
            }
            // START is set once every load has been started, not when the loads finish.
            this.spot.setState(PlayState.START);
            if (refresh) {
                this.spot.controllerCallback.onRefresh();
            }
        } catch (JSONException e) {
            // Any missing key or wrong type in the answer lands here and becomes RESPONSE, the
            // same code as a status other than "succeed".
            AdLogger.error("Spot environment response format error.", "parse");
            throw new AdException(ErrorCode.RESPONSE);
        }
    }

    private void fail(ErrorCode code) {
        this.spot.handler.post(() -> {
            // Posted, because fail is also called from the worker thread.
            this.spot.setState(PlayState.ERROR);
            this.spot.controllerCallback.onError(code);
        });
    }
}
