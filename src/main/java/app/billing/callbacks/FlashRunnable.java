package app.billing.callbacks;

import android.text.TextUtils;

import java.io.IOException;

import com.lanvaza.flashlight.MainFragment;

/**
 * Mode 0 drives the light from a FlashTask. Any other mode treats the target as o4.a_2.
 */
public final class FlashRunnable implements Runnable {
    public final boolean force;
    public final int mode;
    public final Object target;

    public FlashRunnable(Object target, boolean force, int mode) {
        this.mode = mode;
        this.target = target;
        this.force = force;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MainFragment.FlashTask flashTask = (MainFragment.FlashTask) this.target;
                // force is used as the on/off value here, not as an override.
                boolean enabled = this.force;
                MainFragment mainFragment = flashTask.outer;
                boolean[] pattern = MainFragment.flashPattern;
                if (mainFragment.isLightActive(true, false)) {
                    MainFragment.applyTorch(mainFragment, enabled);
                }
                // Both checks run on their own, so one run may update both the torch and the light
                // mode.
                if (mainFragment.isLightActive(false, true)) {
                    mainFragment.setLightMode(enabled);
                    return;
                }
                return;
            default:
                // Refreshes the installation entry, reading and writing it under the cross-process lock
                o4.a_2 installationIdManager = (o4.a_2) this.target;
                boolean forceRefresh = this.force;
                Object lock = o4.a_2.m;
                q4.d_2 entry;
                // The in-process monitor and the file lock are both held only for the read. The
                // update below runs with neither held.
                synchronized (lock) {
                    f4.c_2 appInstance = installationIdManager.a;
                    appInstance.a();
                    b2.t_2 fileLock = b2.t_2.a(appInstance.a, "generatefid.lock");
                    try {
                        entry = installationIdManager.c.b();
                    } finally {
                        // b2.t_2.a may return null. The read then happens under the in-process
                        // monitor alone.
                        if (fileLock != null) {
                            fileLock.b();
                        }
                    }
                }
                q4.d_2 updatedEntry;
                // When entry.h() is true or its c is 3, h(entry) is always used, whatever
                // forceRefresh says.
                try {
                    if (!entry.h() && ((q4.a_2) entry).c != 3) {
                        if (!forceRefresh) {
                            o4.g_2 backoffPolicy = installationIdManager.d;
                            boolean expired;
                            if (!TextUtils.isEmpty(((q4.a_2) entry).d)) {
                                long g = ((q4.a_2) entry).g;
                                // The entry counts as expired when f + g is less than
                                // backoffPolicy.b() plus o4.g_2.b. An empty d always counts as
                                // expired.
                                expired = ((q4.a_2) entry).f + g < backoffPolicy.b() + o4.g_2.b;
                            } else {
                                expired = true;
                            }
                            if (!expired) {
                                // When not forced and not expired, the method returns without
                                // writing anything or notifying listeners.
                                return;
                            }
                        }
                        updatedEntry = installationIdManager.a(entry);
                    } else {
                        updatedEntry = installationIdManager.h(entry);
                    }
                } catch (o4.c_2 e) {
                    installationIdManager.i(e);
                    return;
                }
                synchronized (lock) {
                    f4.c_2 appInstance2 = installationIdManager.a;
                    appInstance2.a();
                    b2.t_2 fileLock2 = b2.t_2.a(appInstance2.a, "generatefid.lock");
                    try {
                        installationIdManager.c.a(updatedEntry);
                    } finally {
                        if (fileLock2 != null) {
                            fileLock2.b();
                        }
                    }
                }
                synchronized (installationIdManager) {
                    // Listeners are notified only when b changed. The check and the calls both run
                    // under the manager's monitor.
                    if (installationIdManager.k.size() != 0 && !((q4.a_2) entry).b.equals(((q4.a_2) updatedEntry).b)) {
                        for (p4.a_2 listener : installationIdManager.k) {
                            listener.a(((q4.a_2) updatedEntry).b);
                        }
                    }
                }
                // j is set only when the new entry's c is 4.
                if (((q4.a_2) updatedEntry).c == 4) {
                    String id = ((q4.a_2) updatedEntry).b;
                    synchronized (installationIdManager) {
                        installationIdManager.j = id;
                    }
                }
                Exception error;
                // The new entry is written and listeners are notified before either error is
                // reported.
                if (updatedEntry.h()) {
                    error = new o4.c_2(1);
                } else {
                    if (!updatedEntry.i()) {
                        installationIdManager.j(updatedEntry);
                        return;
                    }
                    error = new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.");
                }
                installationIdManager.i(error);
                return;
        }
    }
}
