/*
 * WebView for ad content whose inherited navigation, paging, reload, loading and client setters
 * are overridden to do nothing, and whose title, URL and favicon queries return null. Pages and
 * scripts get in only through loadHtmlData, loadSafeUrl and sendClick, and each of these is
 * skipped once destroyed is set. Window focus is kept in windowFocused and feeds both visibility
 * checks. Leaving the window either tears the view down or, with keepAlive, tells the weakly held
 * listener that loading failed.
 */
package ad.spot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

import logging.AdLogger;

public final class AdWebView
  extends WebView
{
  /**
   * Held weakly so the view does not keep the listener alive, and cleared before onLoadFailed so
   * that callback fires once per reference.
   */
  public WeakReference<AdEventListener> listenerRef;
  public Boolean windowFocused = Boolean.TRUE;
  public Boolean keepAlive = Boolean.FALSE;
  public Boolean destroyed = Boolean.FALSE;
  public Boolean pendingFocus = Boolean.FALSE;
  public AdEventListener focusListener = null;
  
  // A hidden ancestor makes the view invisible; otherwise visibility follows window focus.
  public final Boolean isShownToUser()
  {
    ViewGroup group = this;
    boolean hidden;
    while (true)
    {
      try
      {
        // A parent that is not a ViewGroup throws here and ends the walk as if the root had been
        // reached.
        group = (ViewGroup)group.getParent();
      }
      catch (ClassCastException e)
      {
        group = null;
      }
      if (group == null)
      {
        hidden = false;
        break;
      }
      // An INVISIBLE or GONE ancestor hides this view.
      if (group.getVisibility() != View.VISIBLE)
      {
        hidden = true;
        break;
      }
    }
    AdLogger.debug(null);
    if (hidden) {
      return Boolean.valueOf(false);
    }
    // No hidden ancestor was found, so the result is the last focus state from
    // onWindowFocusChanged, which starts as true.
    return this.windowFocused;
  }
  
  public AdWebView(Context context, Boolean keepAlive)
  {
    super(context);
    this.keepAlive = keepAlive;
    AdLogger.debug(null);
  }
  
  public final void setClientDirect(WebViewClient client)
  {
    super.setWebViewClient(client);
  }
  
  public final void sendClick(String value)
  {
    if (!this.destroyed.booleanValue()) {
      // Calls the superclass because this class's own loadUrl override discards every call.
      super.loadUrl("javascript:NATVU.sendClick('" + value + "');");
    }
  }
  
  // Navigation and outside loading are disabled; content only goes through the methods below.
  @Override
  public final boolean canGoBack()
  {
    return false;
  }
  
  @Override
  public final boolean canGoBackOrForward(int steps)
  {
    return false;
  }
  
  @Override
  public final boolean canGoForward()
  {
    return false;
  }
  
  @Override
  public final void clearView() {}
  
  @Override
  public final void loadData(String data, String mimeType, String encoding) {}
  
  @Override
  public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {}
  
  public final void loadHtmlData(String baseUrl, String data, String mimeType, String encoding)
  {
    if (!this.destroyed.booleanValue()) {
      super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
    }
  }
  
  public final void loadSafeUrl(String url)
  {
    if (!this.destroyed.booleanValue()) {
      super.loadUrl(url);
    }
  }
  
  @Override
  public final void loadUrl(String url) {}
  
  public final void detachFromParent()
  {
    if (!this.destroyed.booleanValue())
    {
      // Set before removal so that repeat calls, and any later loads, do nothing.
      this.destroyed = Boolean.valueOf(true);
      if (getParent() != null)
      {
        ((ViewGroup)getParent()).removeView(this);
        removeAllViews();
      }
    }
  }
  
  @Override
  public final Bitmap getFavicon()
  {
    return null;
  }
  
  @Override
  public final String getTitle()
  {
    return null;
  }
  
  @Override
  public final String getUrl()
  {
    return null;
  }
  
  @Override
  public final void goBack() {}
  
  @Override
  public final void goBackOrForward(int steps) {}
  
  @Override
  public final void goForward() {}
  
  // True when over 90% of the width and half of the area are on screen.
  public final boolean isMostlyVisible()
  {
    if (!this.windowFocused.booleanValue()) {
      return false;
    }
    Rect visibleRect = new Rect();
    // getGlobalVisibleRect returns false when no part of the view is on screen.
    if (!getGlobalVisibleRect(visibleRect)) {
      return false;
    }
    int width = visibleRect.width();
    int height = visibleRect.height();
    boolean mostlyVisible = false;
    // For a 1000x500 view, a 950x300 visible rect passes, since 950 > 900 and 285000 > 250000. A
    // 950x200 rect fails the area test at 190000.
    if ((width > getWidth() * 0.9D) && (width * height > getWidth() * getHeight() * 0.5D)) {
      mostlyVisible = true;
    }
    String.valueOf(width);
    String.valueOf(height);
    AdLogger.debug(null);
    return mostlyVisible;
  }
  
  @Override
  public final void onDetachedFromWindow()
  {
    // Without keepAlive, leaving the window destroys the view. With keepAlive the view survives
    // and the listener receives onLoadFailed instead.
    if (!this.keepAlive.booleanValue())
    {
      detachFromParent();
    }
    else
    {
      WeakReference<AdEventListener> reference = this.listenerRef;
      if (reference != null)
      {
        AdEventListener listener = reference.get();
        if (listener != null)
        {
          this.listenerRef = null;
          listener.onLoadFailed();
        }
      }
    }
    try
    {
      super.onDetachedFromWindow();
    }
    catch (IllegalArgumentException e)
    {
      // The exception is swallowed. When keepAlive is false, detachFromParent has already set
      // destroyed above, so this call returns at once.
      if (!this.keepAlive.booleanValue()) {
        detachFromParent();
      }
    }
  }
  
  @Override
  public final void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    this.windowFocused = Boolean.valueOf(hasFocus);
    AdLogger.debug(null);
    // Once setFocusListener has run, onResume fires on every focus gain, because pendingFocus is
    // never reset in this class.
    if ((this.pendingFocus.booleanValue()) && (hasFocus) && (this.focusListener != null))
    {
      AdLogger.debug(null);
      this.focusListener.onResume();
    }
  }
  
  @Override
  public final boolean pageDown(boolean bottom)
  {
    return false;
  }
  
  @Override
  public final boolean pageUp(boolean top)
  {
    return false;
  }
  
  @Override
  public final void reload() {}
  
  @Override
  public final void setDownloadListener(DownloadListener listener) {}
  
  public final void setFocusListener(AdEventListener listener)
  {
    AdLogger.debug(null);
    this.pendingFocus = Boolean.valueOf(true);
    this.focusListener = listener;
  }
  
  @Override
  public final void setWebChromeClient(WebChromeClient client) {}
  
  @Override
  public final void setWebViewClient(WebViewClient client) {}
  
  @Override
  public final void finalize()
    throws Throwable
  {
    this.destroyed = Boolean.valueOf(true);
    super.finalize();
  }
  
  @Override
  public final void stopLoading() {}
}
