/*
 * Wraps one can-show change for a zone as a Runnable, so the listener call can be handed to
 * another thread and made there.
 */
package app.ad;

public class CanShowNotifier implements Runnable {
    public final CanShowListener listener;
    public final String zoneId;
    public final boolean canShow;

    public CanShowNotifier(CanShowListener canShowListener, String zoneId, boolean canShow) {
        this.listener = canShowListener;
        this.zoneId = zoneId;
        this.canShow = canShow;
    }

    @Override
    public void run() {
        this.listener.onChangedCanShow(this.zoneId, this.canShow);
    }
}
