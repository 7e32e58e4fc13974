/*
 * Carries one message from the page's script bridge onto the handler's thread, where it is logged
 * and passed to the owner's dispatchCommand.
 */
package gb.co.smavis.st.lt.utils;

class BridgeMessageTask
  implements Runnable
{
  final HybridBridge bridge;
  final String message;

  BridgeMessageTask(HybridBridge bridge, String message)
  {
    this.bridge = bridge;
    this.message = message;
  }

  @Override
  public void run()
  {
    AppLog.logWarning("WebViewCom", "HybridBridge Message : [" + message + "]");
    bridge.owner.dispatchCommand(message);
  }
}
