/*
 * Carries one URL check outcome to the main thread and passes it to the task's callback, printing
 * any exception the callback throws so it never reaches the looper.
 */
package app.ads;

public class ResultNotifier implements Runnable {
    public final UrlCheckTask task;
    public final String url;
    public final int responseCode;
    public final String result;

    public ResultNotifier(UrlCheckTask task, String url, int responseCode, String result) {
        this.task = task;
        this.url = url;
        this.responseCode = responseCode;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            this.task.callback.onResult(this.url, this.responseCode, this.result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
