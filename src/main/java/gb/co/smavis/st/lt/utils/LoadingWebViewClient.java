/*
 * Drives page loading for a WebViewLoader. It hides the loading view and clears loading when a
 * page finishes, runs a PageStartTask on a new thread when one starts, and loads the error page on
 * a load error. How a URL is routed depends on owner.type.
 */
package gb.co.smavis.st.lt.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoadingWebViewClient extends WebViewClient
{
  Context context;
  final WebViewLoader owner;
  private View loadingView;

  /**
   * True until the first onPageFinished; nothing here sets it back to true.
   */
  boolean loading = true;

  public LoadingWebViewClient(WebViewLoader owner, View loadingView, Context context)
  {
    this.owner = owner;

    this.context = context;
    this.loadingView = loadingView;
  }

  @Override
  public void onFormResubmission(WebView view, Message don, Message resend)
  {
    // Resending makes a reload of a POST result submit the form again without asking the user.
    resend.sendToTarget();
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    loadingView.setVisibility(View.GONE);
    loading = false;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    new Thread(new PageStartTask(this, view)).start();
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description,
                              String failingUrl) {
    // The error page URL comes from ErrorPageHelper, and loading it passes through these same
    // callbacks again.
    view.loadUrl(ErrorPageHelper.getErrorPageUrl(context));
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String url)
  {
    // Always true: this client loads every URL itself or hands it to the browser.
    // Type 4 keeps every link, http included, inside this WebView.
    if(owner.type == 4)
    {
      webView.loadUrl(url);
    }
    else
    {
      // Plain http links open in the external browser
      if(url.startsWith("http://"))
      {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
      }else
      {
        webView.loadUrl(url);
      }
    }

    return true;
  }
}
