/*
 * Callable that fetches a URL through EventLogger.get, parses the body as a JSONObject and returns
 * it, or returns null when the request fails.
 */
package ad.spot;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AdLogger;
import support.EventLogger;

public final class JsonRequestTask
  implements Callable
{
  public final String url;
  
  @Override
  public final Object call()
  {
    JSONObject object;
    try
    {
      String response = EventLogger.get(this.url);
      try
      {
        // A body that is not valid JSON is turned into AdException, so the outer catch treats it
        // like a network failure and also returns null.
        object = new JSONObject(response);
      }
      catch (JSONException e)
      {
        AdLogger.error("SdkConnection requestSend response data error", "DATA");
        throw new AdException(ErrorCode.RESPONSE);
      }
    }
    catch (AdException e)
    {
      AdLogger.error("Network Imp Request send Error.", "");
      object = null;
    }
    return object;
  }
  
  public JsonRequestTask(AdSlot slot, String url)
  {
    this.url = url;
  }
}
