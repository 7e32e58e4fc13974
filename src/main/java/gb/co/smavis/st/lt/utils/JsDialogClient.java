/*
 * Replaces the WebView's script alert and confirm dialogs with the app's own dialogs, using the
 * owning WebViewLoader's context. An alert is shown through owner.showMessageDialog and confirmed
 * at once, so the page script does not wait for it. A confirm hands its JsResult to a
 * MessageDialog or ConfirmDialog, which is left to confirm or cancel it.
 */
package gb.co.smavis.st.lt.utils;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.view.ConfirmDialog;
import gb.co.smavis.st.lt.view.MessageDialog;

class JsDialogClient extends WebChromeClient
{
  final WebViewLoader owner;

  JsDialogClient(WebViewLoader owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result)
  {
    owner.showMessageDialog(message, owner.context);
    result.confirm();
    return true;
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
  {
    // An empty message, or one of another form, is cancelled at once so the page script goes on.
    if ((message == null) || (message.length() == 0)) {
      result.cancel();
      return true;
    }
    // The message is "text", "text;button" or "text;positive;negative"
    String[] parts = message.split(";");
    String text = parts[0];
    // split drops trailing empty parts, so "Save;" counts as one part; with two parts, e.g.
    // "Saved;Close", the second is the single button label.
    if (parts.length == 2) {
      MessageDialog msgDialog = new MessageDialog(owner.context, parts[0], parts[1], result);
      msgDialog.show();
    }
    else if ((parts.length == 1) || (parts.length == 3)) {
      String positiveLabel;
      String negativeLabel;
      if (parts.length != 1) {
        positiveLabel = parts[1];
        negativeLabel = parts[2];
      }
      else {
        // A one-part message gets the app's own OK and Cancel labels.
        positiveLabel = owner.context.getString(R.string.ok);
        negativeLabel = owner.context.getString(R.string.cancel);
      }
      ConfirmDialog confirmDialog = new ConfirmDialog(owner.context, parts[0], positiveLabel, negativeLabel, result);
      confirmDialog.show();
    }
    else result.cancel();

    return true;
  }
}
