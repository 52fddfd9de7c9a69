/*
 * Callable that fetches a URL through EventLogger.get and returns the response text. When the
 * request throws AdException it returns the string "error", so callers must check for that marker.
 */
package ad.spot;

import java.util.concurrent.Callable;

import logging.AdLogger;
import support.EventLogger;

public final class HtmlRequestTask
  implements Callable
{
  public final String url;
  
  @Override
  public final Object call()
  {
    String result;
    try
    {
      result = EventLogger.get(this.url);
    }
    catch (AdException e)
    {
      AdLogger.error("Network RequestFromHtml Request send Error.", "");
      result = "error";
    }
    return result;
  }
  
  public HtmlRequestTask(String url)
  {
    this.url = url;
  }
}
