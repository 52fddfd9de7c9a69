/*
 * Base for one ad slot that holds its listeners, web view, request parameters, timestamps and load
 * state. Subclasses supply the view, the expiry, the display and the dismissal. load puts the slot
 * into LODING and hands the actual loading to a SlotTask posted on the slot's Handler.
 */
package ad.spot;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import logging.AdLogger;
import support.EventLogger;
import tasks.SlotTask;

public abstract class AdSlot
{
  public AdEventListener callback;
  public Boolean closed = Boolean.valueOf(false);
  public AdEventListener controllerCallback;
  public AdWebView webView;
  public Map<String, String> params = new HashMap();
  public Date expiresAt = null;
  public Date requestedAt;
  public Date loadedAt;
  /**
   * Built with the no-argument constructor, so it binds to the Looper of the thread that
   * constructs the slot, and that thread must have one.
   */
  public final Handler handler = new Handler();
  public AdEventListener nextListener;
  public AdEventListener otherListener;
  public Boolean failed = Boolean.valueOf(false);
  public int attempts = 0;
  public int maxAttempts = 0;
  public EventLogger iconParams = null;
  public AdLogger logger = null;
  public AdState state = AdState.NONE;
  public Date stateChangedAt = new Date();
  
  public AdSlot(AdEventListener listener)
  {
    this.controllerCallback = listener;
  }
  
  /**
   * Resets loadedAt and failed and records the request time. The loading itself is posted as
   * SlotTask, so it runs later on the handler's thread.
   */
  public final void load(AdSpot controller)
  {
    this.state = AdState.LODING;
    this.loadedAt = null;
    this.failed = Boolean.valueOf(false);
    this.requestedAt = new Date();
    // Shares the same Date instance as requestedAt, so both record the moment this request
    // started.
    this.stateChangedAt = this.requestedAt;
    this.handler.post(new SlotTask(this, controller));
  }
  
  public abstract RelativeLayout createView(Activity activity);
  
  public abstract Date getExpiresAt();
  
  public Date getStateChangedAt()
  {
    return this.stateChangedAt;
  }
  
  public abstract void onDismissed();
  
  public abstract void show(AdSpot controller, AdEventListener listener, Rect frame, boolean fullScreen, boolean landscape, boolean transparent, float scale)
    throws AdException;
}
