/*
 * Reads the device language from DeviceUtils and returns the file URL of an HTML error page
 * bundled in the app's assets.
 */
package gb.co.smavis.st.lt.utils;

import android.content.Context;

public class ErrorPageHelper {
    public static String getErrorPageUrl(Context context) {
        String s = DeviceUtils.getLanguage(context);
        if (s != null && s.equals("zh")) {
            return "file:///android_asset/network_error_zh.html";
        } else {
            return "file:///android_asset/network_error_zh.html";
        }
    }
}
