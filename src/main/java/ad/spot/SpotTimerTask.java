/*
 * Periodic task that walks every spot in AdConfig and restarts stale work. A spot in ERROR for
 * more than 60 seconds since errorTime is reset to NONE and loaded again. For a START spot with a
 * nonzero adCount, it checks each slot by state and calls slot.load(spot) on slots in one of these
 * cases: empty, expired or failed, in a timed state for over 60 seconds, or displayable past
 * expiresAt. Spots in any other state are left alone.
 */
package ad.spot;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimerTask;

import logging.AdLogger;

/*
 * 定時実行タスククラス
 */
public final class SpotTimerTask extends TimerTask {
    /** 初期化時渡しの設定インスタンス参照 */
    public final AdConfig manager;

    public SpotTimerTask(AdConfig manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        AdLogger.debug("run");
        // run executes on the Timer's thread, so the state changes and loads started here happen
        // there and not on the UI thread.
        for (Map.Entry<String, AdSpot> entry : manager.spots.entrySet()) {
            AdSpot spot = entry.getValue();
            AdLogger.debug("Spot Timer Task Spot SID => " + spot.sid + ", state => " + entry.getValue().state);

            switch (entry.getValue().state) {
                case ERROR:
                    /** エラー保持時間経過確認 */
                    Calendar errorTime = Calendar.getInstance();
                    // errorTime comes from setState(ERROR). Example: an error stamped at second 0
                    // is retried by the first run after second 60, and earlier runs only log.
                    errorTime.setTime(spot.errorTime);
                    errorTime.add(Calendar.SECOND, 60);
                    if (new Date().compareTo(errorTime.getTime()) > 0) {
                        // Setting NONE and then calling load moves the spot to LODING and submits
                        // a fresh fetch.
                        spot.setState(PlayState.NONE);
                        spot.load();
                    } else {
                        AdLogger.debug("Spot Timer Task Spot timeout time => " + spot.sid);
                    }
                    break;
                case START:
                    /** 広告アイテムの状態確認 */
                    if (spot.adCount != 0 && spot.state != PlayState.STOP && spot.state != PlayState.ERROR) {
                        // One Calendar is shared by all slots, and each timed case resets it with
                        // setTime before adding 60 seconds.
                        Calendar checkTime = Calendar.getInstance();
                        for (AdSlot slot : spot.adItems) {
                            AdLogger.debug("Spot Timer Task Item state => " + slot.state);
                            // reload starts false for each slot, so each slot is decided on its
                            // own.
                            boolean reload = false;
                            switch (slot.state) {
                                case NONE:
                                case EXPIRED:
                                case ERROR:
                                    reload = true;
                                    break;
                                // A slot that stays loading or displayed for more than 60 seconds
                                // since its last state change is reloaded.
                                case LODING:
                                case DISPLAYED:
                                    checkTime.setTime(slot.getStateChangedAt());
                                    checkTime.add(Calendar.SECOND, 60);
                                    if (new Date().compareTo(checkTime.getTime()) > 0) {
                                        // This break only leaves the switch early, skipping the
                                        // waiting log line.
                                        reload = true;
                                        break;
                                    }
                                    AdLogger.debug("Spot Timer Task Item waiting");
                                    break;
                                // For a displayable slot, expiresAt is the deadline, and
                                // the slot is reloaded once the current time passes it.
                                case DISPLAYABLE:
                                    if (new Date().compareTo(slot.getExpiresAt()) > 0) {
                                        reload = true;
                                    }
                                    break;
                                // A slot in DISPLAING gets the same limit of 60 seconds from its
                                // last state change; entering the state at second 10 makes it
                                // reloadable after second 70.
                                case DISPLAING:
                                    checkTime.setTime(slot.getStateChangedAt());
                                    checkTime.add(Calendar.SECOND, 60);
                                    if (new Date().compareTo(checkTime.getTime()) > 0) {
                                        reload = true;
                                    }
                                    break;
                                // Slot states not listed above are never reloaded here.
                                default:
                                    break;
                            }
                            if (reload) {
                                // The slot's load receives the owning spot.
                                slot.load(spot);
                            }
                        }
                        AdLogger.debug("Spot Timer Task Items checked");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
