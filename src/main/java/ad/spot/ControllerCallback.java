package ad.spot;

import sdk.PostedTask;
import sdk.SdkRunnable;
import tasks.DispatchTask;
import tasks.HandlerTask;

/**
 * kind picks how controller is used: 0 forwards onRefresh to the spot's callback, 1 forwards every
 * event of the spot (the controller). Only onRefresh acts for other kinds, as for kind 1.
 */
public final class ControllerCallback
  extends AdEventListener
{
  public final Object controller;
  public final int kind;
  
  public ControllerCallback(Object controller, int kind)
  {
    this.kind = kind;
    this.controller = controller;
  }
  
  @Override
  public void onLoadFinished()
  {
    switch (this.kind)
    {
    case 1:
    {
      ((AdSpot)this.controller).loading.set(false);
      AdSpot adController = (AdSpot)this.controller;
      if (adController.startCallback != null) {
        // The loading flag is cleared first. The callback is posted to the controller's handler only
        // when startCallback is set.
        adController.handler.post(new PostedTask(this, 3));
      }
      return;
    }
    default:
      return;
    }
  }
  
  @Override
  public void onLoadFailed()
  {
    switch (this.kind)
    {
    case 1:
    {
      ((AdSpot)this.controller).loading.set(false);
      AdSpot adController = (AdSpot)this.controller;
      if (adController.startCallback != null) {
        adController.handler.post(new HandlerTask(this, 1));
      }
      return;
    }
    default:
      return;
    }
  }
  
  @Override
  public final void onRefresh()
  {
    switch (this.kind)
    {
    case 0:
    {
      AdEventListener callback = ((AdSpot)this.controller).startCallback;
      if (callback != null) {
        callback.onRefresh();
      }
      return;
    }
    default:
    {
      AdSpot adController = (AdSpot)this.controller;
      if (adController.startCallback != null) {
        adController.handler.post(new DispatchTask(this, 2));
      }
      return;
    }
    }
  }
  
  @Override
  public void onPause()
  {
    switch (this.kind)
    {
    case 1:
    {
      AdSpot adController = (AdSpot)this.controller;
      if (adController.startCallback != null) {
        adController.handler.post(new SpotRunnable(this, 0));
      }
      return;
    }
    default:
      return;
    }
  }
  
  @Override
  public void onResume()
  {
    switch (this.kind)
    {
    case 1:
    {
      AdSpot adController = (AdSpot)this.controller;
      if (adController.startCallback != null) {
        adController.handler.post(new SpotRunnable(this, 1));
      }
      return;
    }
    default:
      return;
    }
  }
  
  @Override
  public void onError(ErrorCode errorCode)
  {
    switch (this.kind)
    {
    case 1:
    {
      ((AdSpot)this.controller).loading.set(false);
      // An AUTHORITY error moves the controller to ERROR before the checks below.
      if (errorCode == ErrorCode.AUTHORITY) {
        ((AdSpot)this.controller).setState(PlayState.ERROR);
      }
      // The error task is posted only in test mode and the controller is neither
      // started nor paused.
      if ((AdConfig.instance.testMode) && (((AdSpot)this.controller).state != PlayState.START) && (((AdSpot)this.controller).state != PlayState.PAUSE)) {
        ((AdSpot)this.controller).handler.post(new ErrorToastRunnable(this, errorCode));
      }
      // Report the error only when no slot is still loading or displayable.
      boolean allFailed = true;
      // With no items, allFailed stays true and the error is reported.
      for (AdSlot slot : ((AdSpot)this.controller).adItems)
      {
        AdState slotState = slot.state;
        if ((slotState == AdState.DISPLAYABLE) || (slotState == AdState.LODING)) {
          allFailed = false;
        }
      }
      if (allFailed)
      {
        AdSpot adController = (AdSpot)this.controller;
        if (adController.startCallback != null) {
          adController.handler.post(new SdkRunnable(this, errorCode, 3));
        }
      }
      return;
    }
    default:
      return;
    }
  }
}
