package ad.spot;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad SDK's settings and spot registry: test mode, the
 * ad server's base URL, the registered spots, the timer that retries and reloads them, and the
 * network receiver that pauses and resumes them.
 */
public final class AdConfig {
    /** How often SpotTimerTask checks the spots, in milliseconds. */
    public static final long TIMER_PERIOD = 10000L;
    public static AdConfig instance;

    /** The ad server's base URL: a setting, by default this machine's local server. */
    public String baseUrl = "http://localhost:18923/spot";
    public Boolean testMode = Boolean.FALSE;
    public Context context;
    /** The activity AdConfig was set up with; ShowSpotCallback reads its display. */
    public Activity activity;
    /** Registered spots by spot id. */
    public final Map<String, AdSpot> spots = new ConcurrentHashMap<>();
    /** Set while the network is up and the timer runs; NetworkReceiver clears it on a loss. */
    public Object session;
    public Timer timer;

    private AdConfig() {
    }

    /** Sets the SDK up once (environment, network receiver) and takes the activity and test mode. */
    public static synchronized AdConfig init(Activity activity, boolean testMode) {
        if (instance == null) {
            instance = new AdConfig();
            instance.context = activity.getApplicationContext();
            ConditionType.instance = new ConditionType(instance.context);
            instance.context.registerReceiver(new NetworkReceiver(instance),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        instance.activity = activity;
        instance.testMode = testMode;
        return instance;
    }

    /** Registers a spot under its sid and loads it. */
    public void registerSpot(AdSpot spot) {
        this.spots.put(spot.sid, spot);
        notifySpot(spot.sid);
    }

    /**
     * Starts the session and the timer when none runs (first spot, or the network is back), then
     * loads the spot if it holds no ads and isn't loading.
     */
    public synchronized void notifySpot(String sid) {
        if (this.session == null) {
            this.session = new Object();
            this.timer = new Timer("AdSpotTimer", true);
            this.timer.schedule(new SpotTimerTask(this), TIMER_PERIOD, TIMER_PERIOD);
        }
        AdSpot spot = this.spots.get(sid);
        if (spot != null && spot.adItems.isEmpty() && spot.state != PlayState.LODING) {
            spot.setState(PlayState.NONE);
            spot.load();
        }
    }
}
