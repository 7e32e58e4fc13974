package gb.co.smavis.st.lt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import gb.co.smavis.st.lt.LinkActivity;
import gb.co.smavis.st.lt.WebViewActivity;
import gb.co.smavis.st.lt.view.MessageDialog;

import org.apache.http.util.EncodingUtils;

public class WebViewLoader {
	Context context;
	int type;
	
	public WebViewLoader(int type, Context context) {
		this.context = context;
		this.type = type;
	}
	
	/**
	 * Append the parameters need to pass to post URL
	 * @param type is the different case of showing web view
	 * @param triple is the card data, may be null
	 * @param context is the current context of related activity
	 * @return string of post parameters
	 */
	private String buildPostParams(int type, StringTriple triple, Context context) {
	    StringBuffer params = new StringBuffer();   
        params.append("app_id=")
              .append("YOUR_APP_ID")
              .append("&")
              .append("language=")
              .append(DeviceUtils.getLanguage(context))
              .append("&")
              .append("app_ver=")
              .append(DeviceUtils.getVersionCode(context));
        
        if (type == 1) {
            String[] newBbs = ConfigFetchTask.getNewBbsIds(this.context);
            if (newBbs != null && newBbs.length != 0) {
                String str = "new_notice_num=";
                for (int i = 0; i < newBbs.length; ++i) {
                    str += newBbs[i] + ";";
                }
                params.append("&").append(str);
            }
        }
            
        if (triple != null) {
            params.append("&")
            .append("card_num=")
            .append(triple.getSecond())
            .append("&")
            .append("idcenter=")
            .append(triple.getFirst())
            .append("&")
            .append("paytype=")
            .append(triple.getThird());
        }
        
        AppLog.logWarning("WebViewCom", ">> Webview Param : " + params.toString());   
	    return params.toString();
	}
	
	/**
	 * @param index is type of page you wanna navigate:
	 * 2 opens the notice or help guide page, 4 opens the link page,
	 * 5 opens the url in the system browser
	 * @param args is the string array of command string from HybridBridge 
	 */
	private void openPage(int index, String[] args) {
		Intent intent = null;
		String url = null;
		if (args != null) {
			switch (index) {
				case 2:
					if (args[0].equals("notice_guide")) {
						intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
						intent.putExtra("title", 1);
	
					} else if (args[0].equals("use_guide")) {	
						intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
						intent.putExtra("title", 2);
					}
					break;
				case 4:
					if (args.length == 2) {
						intent = new Intent(context.getApplicationContext(), LinkActivity.class);
						url = args[1];
						intent.putExtra("url", url);
					} else if (args.length == 3) {
						intent = new Intent(context.getApplicationContext(), LinkActivity.class);
						url = args[1];
						String title = args[2];
						intent.putExtra("url", url);
						intent.putExtra("title", title);
					}
					break;
				case 5:
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args[1]));
					break;
				default:
					return;	
			}
		}
		if (intent != null) {
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(0, 0);
		}
	}
	
	/**
	 * Parse a command passed from the page's javascript through HybridBridge.
	 * The parts of a command are separated by ';':
	 * 1.Open link page: notice_link;URL or notice_link;URL;TITLE
	 * 2.Open guide page: notice_guide or use_guide
	 * 3.Open system browser to specific url: hyper_link;URL
	 * 4.Share content with other app: recommend;TITLE;CONTENT
	 * 5.Mark bbs as read: read_notice_num;BBS ids
	 */
	final void dispatchCommand(String cmd) {
		try {
			if (cmd == null || cmd.length() == 0) return; 
			String[] args = cmd.split(";"); 
			String action = args[0];
			if (action.equals("notice_link")) {
				openPage(4, args);
			} else if (action.equals("notice_guide")) {
				openPage(2, args);
			} else if (action.equals("hyper_link")) {
				openPage(5, args);
			} else if(action.equals("recommend")) {
				if (args[1] != null) {
					DeviceUtils.shareText(context, args[1], args[2]);
				}
			} else if (action.equals("use_guide")) {
				openPage(2, args);
			} else if (action.equals("read_notice_num")) {
				ConfigFetchTask.markBbsRead(args[1], context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	void showMessageDialog(String message, Context context) {
		MessageDialog dialog = new MessageDialog(context, message);	
	    dialog.show();
	}
	
	public void load(WebView webview, ProgressBar pb, 
				     NoticeData notice, StringTriple triple, 
				     String[] params, String url) {
		if (DeviceUtils.isNetworkConnected(context)) {
			if (type == 1) {
				url = "https://app.example:4443/service_020102/lite/guide_notice.jsp";
				webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
			} else if (type == 2) {
				url = "https://app.example:4443/service_020102/lite/guide_help.jsp";
				webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
			} else if (type == 6) {
				url = notice.getContent();
			} else if (type != 4) {
				// type 4 keeps the url passed in
				url = "";
			}
			
			try {
			    webview.getSettings().setJavaScriptEnabled(true);
	            webview.addJavascriptInterface(new HybridBridge(this), "SmaTouchApp");
				webview.setWebViewClient(new LoadingWebViewClient(this, pb, context));
				webview.postUrl(url, EncodingUtils.getBytes(buildPostParams(type, triple, context), "UTF-8"));		
			} catch (Exception e) {
				e.printStackTrace();
			}	
			webview.setWebChromeClient(new JsDialogClient(this));
		} else {
			webview.loadUrl("file:///android_asset/network_error_zh.html");
		} 
	}
}
