/*
 * Timer task that calls the manager's refresh on each tick, only when AdManager.canRun allows it.
 */
package app.ad;

import java.util.TimerTask;

public class ManagerCheckTask extends TimerTask {
    public final AdManager manager;

    public ManagerCheckTask(AdManager adManager) {
        this.manager = adManager;
    }

    @Override
    public void run() {
        if (AdManager.canRun(this.manager)) {
            this.manager.refresh();
        }
    }
}
