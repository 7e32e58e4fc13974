package gb.co.smavis.st.lt.utils;

import android.webkit.WebView;

/**
 * Started with each page. If the first page still has not finished after the wait, the view shows
 * the error page instead, on the view's own thread.
 */
class PageStartTask implements Runnable
{
  private static final long WAIT_MILLIS = 10 * 1000;

  final LoadingWebViewClient client;
  final WebView view;

  PageStartTask(LoadingWebViewClient client, WebView view)
  {
    this.client = client;
    this.view = view;
  }

  @Override
  public void run()
  {
    try {
      Thread.sleep(WAIT_MILLIS);
    } catch (InterruptedException e) {
      return;
    }
    if (client.loading) {
      AppLog.logWarning("WebViewCom", "page load timed out");
      view.post(new Runnable() {
        @Override
        public void run() {
          view.loadUrl(ErrorPageHelper.getErrorPageUrl(client.context));
        }
      });
    }
  }
}
