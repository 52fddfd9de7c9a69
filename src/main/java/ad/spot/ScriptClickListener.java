/*
 * Dialog listener that, whichever button is pressed, calls the named JavaScript function with no
 * arguments in the ad web view.
 */
package ad.spot;

import android.content.DialogInterface;

public final class ScriptClickListener
  implements DialogInterface.OnClickListener
{
  public final String script;
  public final AdWebView webView;
  
  public ScriptClickListener(AdWebView webView, String script)
  {
    this.webView = webView;
    this.script = script;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Goes through loadSafeUrl, so nothing runs once the view is destroyed.
    this.webView.loadSafeUrl("javascript:" + this.script + "();");
  }
}
