/*
 * Uploads pending view logs. Each timer tick hands a round to the shared pool, which posts every
 * unsent entry's body to the upload URL as a form-encoded POST. An entry is marked sent only on an
 * HTTP 200 reply, and the store is saved at the end of each round so the flags are written back to
 * the log file. A round stops early once the store leaves idle, which happens while addEntry is
 * writing.
 */
package app.ad;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;

import logging.EventLogger;

public class ViewLogUploadTask extends TimerTask {
    public final ViewLogStore store;
    public final String url;

    public ViewLogUploadTask(ViewLogStore viewLogStore, String url) {
        this.store = viewLogStore;
        this.url = url;
    }

    @Override
    public synchronized void run() {
        // The timer thread only queues the work, so a slow upload never delays the next tick.
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                // A round starts only when there are entries, the network string is non-empty, the
                // store is idle and the newest entry is still unsent. An unsent older entry behind
                // a sent newest one waits until a new entry arrives.
                if (!store.logs.isEmpty() && !AppConstants.getNetwork().equals("")) {
                    if (store.idle && !store.logs.get(store.logs.size() - 1).sent) {
                        // A copy is walked, so an entry added meanwhile waits for the next round.
                        Iterator<ViewLogEntry> it;
                        synchronized (store) {
                            it = new ArrayList<>(store.logs).iterator();
                        }
                        HttpURLConnection httpURLConnection = null;
                        try {
                            // Posts every entry not yet sent; any failure ends this round.
                            while (it.hasNext() && store.idle) {
                                // The copy holds the same entry objects, so setting sent here also
                                // updates the stored list.
                                ViewLogEntry viewLogEntry = it.next();
                                if (viewLogEntry.sent) {
                                    continue;
                                }
                                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                                httpURLConnection.setRequestMethod("POST");
                                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                                // Content-Length is taken from the body's bytes in the platform
                                // default charset.
                                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(viewLogEntry.body.getBytes().length));
                                httpURLConnection.setUseCaches(false);
                                httpURLConnection.setDoInput(true);
                                httpURLConnection.setDoOutput(true);
                                DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                                dataOutputStream.writeBytes(viewLogEntry.body);
                                dataOutputStream.flush();
                                dataOutputStream.close();
                                try {
                                    InputStream inputStream = httpURLConnection.getInputStream();
                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                    StringBuffer stringBuffer = new StringBuffer();
                                    while (true) {
                                        String readLine = bufferedReader.readLine();
                                        if (readLine == null) {
                                            break;
                                        }
                                        stringBuffer.append(readLine);
                                        stringBuffer.append('\r');
                                    }
                                    bufferedReader.close();
                                    inputStream.close();
                                    // The response body is read in full but not used; only the
                                    // status code decides whether the entry counts as sent.
                                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        viewLogEntry.sent = Boolean.TRUE;
                                        EventLogger.log(null);
                                    }
                                } catch (IOException e) {
                                    // An IOException while reading the reply leaves the entry
                                    // unsent and the loop moves on to the next entry. Errors
                                    // outside this block, such as on connecting or writing, end
                                    // the round.
                                    e.getMessage();
                                    EventLogger.log(null);
                                }
                            }
                        } catch (Exception e) {
                            e.getMessage();
                            EventLogger.log(null);
                        } finally {
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                            // Saving runs after every round, even a failed one, so sent flags set
                            // before the failure are kept.
                            store.saveLogs();
                        }
                    }
                }
            }
        });
    }
}
