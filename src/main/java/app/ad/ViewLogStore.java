/*
 * Keeps view log entries in one process-wide list, which is saved to a file with Java
 * serialization after each addition. The first getInstance call creates the file if needed, loads
 * the saved list and starts a timer that runs ViewLogUploadTask at once and then at a fixed
 * interval. Later calls return the same store and ignore their arguments. addEntry drops
 * duplicates by token, prunes old sent entries and clears idle while it writes; the upload task
 * checks idle before and during each round.
 */
package app.ad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import java.util.Timer;

import logging.EventLogger;
import storage.AppStorage;

public class ViewLogStore {
    public static ViewLogStore instance;
    /**
     * Resolved once, when the class loads, from the app storage path.
     */
    public static String logPath = (AppStorage.getStoragePath() + "/WebApiManager/viewlog/viewlog.log");
    public ArrayList<ViewLogEntry> logs = new ArrayList<>();
    public Timer timer;
    /**
     * False only while addEntry is changing and saving the list; volatile so the upload task on a
     * pool thread sees the change.
     */
    public volatile boolean idle = true;

    public static synchronized ViewLogStore getInstance(String uploadUrl, int intervalSeconds) {
        if (instance == null) {
            instance = new ViewLogStore();
            ViewLogStore viewLogStore = instance;
            synchronized (viewLogStore) {
                if (viewLogStore.timer == null) {
                    File file = new File(logPath);
                    if (!file.exists()) {
                        try {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (Exception e) {
                        }
                    }
                    instance.loadAndSchedule(uploadUrl, intervalSeconds);
                }
            }
        }
        return instance;
    }

    public final void loadAndSchedule(String uploadUrl, int intervalSeconds) {
        ArrayList<ViewLogEntry> arrayList;
        synchronized (this) {
            arrayList = new ArrayList<>();
            try (FileInputStream fileInputStream = new FileInputStream(new File(logPath));
                 ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                // A newly created empty file fails to read, as does any unreadable one, and either
                // case leaves the list empty.
                arrayList = (ArrayList) objectInputStream.readObject();
            } catch (Exception ignored) {
            }
        }
        this.logs = arrayList;
        this.timer = new Timer();
        ViewLogUploadTask viewLogUploadTask = new ViewLogUploadTask(this, uploadUrl);
        // An interval below one second falls back to 20, so 0 schedules uploads every 20000 ms;
        // the first run starts with no delay.
        if (intervalSeconds < 1) {
            intervalSeconds = 20;
        }
        this.timer.schedule(viewLogUploadTask, 0, (long) (intervalSeconds * 1000));
    }

    public final synchronized void saveLogs() {
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(logPath));
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(this.logs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void removeExpired(int keepMinutes) {
        Calendar cutoff = Calendar.getInstance();
        cutoff.add(Calendar.MINUTE, -keepMinutes);
        ArrayList arrayList = new ArrayList();
        // Removes only entries that were sent and are older than keepMinutes. With keepMinutes 60
        // at 10:30 the cutoff is 9:30, so a sent entry from 9:00 is removed, while an unsent entry
        // of any age stays.
        for (int size = this.logs.size() - 1; size >= 0; size--) {
            ViewLogEntry viewLogEntry = this.logs.get(size);
            if (cutoff.getTime().after(viewLogEntry.time) && viewLogEntry.sent) {
                arrayList.add(viewLogEntry);
            }
        }
        if (!arrayList.isEmpty()) {
            this.logs.removeAll(arrayList);
        }
    }

    public final synchronized boolean containsToken(ViewLogEntry viewLogEntry) {
        String.format("viewLogToken: %s", viewLogEntry.token);
        String token = viewLogEntry.token;
        for (int i = 0; i < this.logs.size(); i++) {
            if (this.logs.get(i).token.equals(token)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean addEntry(ViewLogEntry viewLogEntry, int keepMinutes) {
        if (containsToken(viewLogEntry)) {
            return false;
        }
        this.idle = false;
        try {
            removeExpired(keepMinutes);
            this.logs.add(viewLogEntry);
            saveLogs();
            EventLogger.log(null);
        } catch (Exception e) {
        } finally {
            this.idle = true;
        }
        // Returns true even when pruning or saving throws; false comes only from a duplicate
        // token.
        return true;
    }
}
