package ad.spot;

import sdk.PostedTask;
import sdk.SdkRunnable;
import tasks.DispatchTask;
import tasks.HandlerTask;

/**
 * kind picks how controller is cast: 0 means AdSpot, 1 means AdController. Only onRefresh acts for
 * other kinds, treating controller as AdController.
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
      ((AdController)this.controller).isLoading.set(false);
      AdController adController = (AdController)this.controller;
      if (adController.startCallback != null) {
        // The loading flag is cleared first. The callback is posted to the controller's timer only
        // when startCallback is set.
        adController.timer.post(new PostedTask(this, 3));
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
      ((AdController)this.controller).isLoading.set(false);
      AdController adController = (AdController)this.controller;
      if (adController.startCallback != null) {
        adController.timer.post(new HandlerTask(this, 1));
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
      AdEventListener callback = ((AdSpot)this.controller).callback;
      if (callback != null) {
        callback.onRefresh();
      }
      return;
    }
    default:
    {
      AdController adController = (AdController)this.controller;
      if (adController.startCallback != null) {
        adController.timer.post(new DispatchTask(this, 2));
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
      AdController adController = (AdController)this.controller;
      if (adController.startCallback != null) {
        adController.timer.post(new ListenerTask(this, 0));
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
      AdController adController = (AdController)this.controller;
      if (adController.startCallback != null) {
        adController.timer.post(new ListenerTask(this, 1));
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
      ((AdController)this.controller).isLoading.set(false);
      // An AUTHORITY error moves the controller to ERROR before the checks below.
      if (errorCode == ErrorCode.AUTHORITY) {
        ((AdController)this.controller).setState(PlayState.ERROR);
      }
      // The error task is posted only when settings are enabled and the controller is neither
      // started nor paused.
      if ((AdConfig.settings.enabled) && (((AdController)this.controller).state != PlayState.START) && (((AdController)this.controller).state != PlayState.PAUSE)) {
        ((AdController)this.controller).timer.post(new ErrorTask(this, errorCode));
      }
      // Report the error only when no slot is still loading or displayable.
      boolean allFailed = true;
      // With no items, allFailed stays true and the error is reported.
      for (AdSlot slot : ((AdController)this.controller).items)
      {
        AdState slotState = slot.state;
        if ((slotState == AdState.DISPLAYABLE) || (slotState == AdState.LODING)) {
          allFailed = false;
        }
      }
      if (allFailed)
      {
        AdController adController = (AdController)this.controller;
        if (adController.startCallback != null) {
          adController.timer.post(new SdkRunnable(this, errorCode, 3));
        }
      }
      return;
    }
    default:
      return;
    }
  }
}
