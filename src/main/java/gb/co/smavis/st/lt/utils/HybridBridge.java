/*
 * Object exposed to page script. Its Handler is bound to the thread that built the bridge, so
 * setMessage posts each message there.
 */
package gb.co.smavis.st.lt.utils;

import android.os.Handler;
import android.webkit.JavascriptInterface;

class HybridBridge
{
  final WebViewLoader owner;
  private final Handler handler;

  HybridBridge(WebViewLoader owner)
  {
    this.owner = owner;
    handler = new Handler();
  }

  @JavascriptInterface
  public void setMessage(String message)
  {
    handler.post(new BridgeMessageTask(this, message));
  }
}
