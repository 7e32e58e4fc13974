package gb.co.smavis.st.lt;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Renderer stand-in for tests: records what the app posts to a WebView. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    private String posted;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        posted = url + "?" + new String(postData);
    }

    /** The url and form data last posted to the view, or null. */
    static String posted(WebView view) {
        return ((RecordingWebView) Shadow.extract(view)).posted;
    }
}
