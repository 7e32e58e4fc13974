package gb.co.smavis.st.lt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import gb.co.smavis.st.lt.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DeviceUtils {
    
    
    /**
     * convert bytes to hex string with length of two
     * @param b is a byte need to convert
     * @return hex string
     */
    public static String toHexByte(byte b) {
        String rtn = Integer.toHexString(b & 0xFF).toUpperCase();
        if (rtn.length() == 1) {
            rtn = "0" +  rtn;
        }
        return rtn;
    }
    
    /**
     * convert integer to hex string with length of two
     * @param b is a integer need to convert
     * @return hex string
     */
    public static String toHexInt(int b) {
        String rtn = Integer.toHexString(b).toUpperCase();
        if (rtn.length() == 1) {
            rtn = "0" +  rtn;
        }
        return rtn;
    }
    
    /**
     * mask serial number with style like "1234-5678-9012-****"
     * @param serial is a serial number need to mask
     * @return masked string, or null if the serial is shorter than 12 characters
     */
    public static String maskSerial(String serial) {
        StringBuilder stringBuilder = null;
        if (serial != null && serial.length() >= 12) {
            stringBuilder = new StringBuilder();
            try {
                stringBuilder.append(serial.substring(0, 4))
                .append("-")
                .append(serial.substring(4, 8))
                .append("-")
                .append(serial.substring(8, 12))
                .append("-")
                .append("****");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }    
        return stringBuilder != null ? stringBuilder.toString() : null;
    }
    
    /* Convert the first length bytes to an upper-case hex string. */
    public static String bytesToHex(byte[] bytes, int length) {
        if (length > bytes.length) {
            length = bytes.length;
        }
        String str = "";
        for (int k = 0; k < length; k++) {
            String rtn = Integer.toHexString(bytes[k] & 0xFF).toUpperCase();
            if (rtn.length() == 1) {
                rtn = "0" + rtn;
            }
            str += rtn;
        } 
        return str;
    }
    
    /**
     * Show toggle switch button style
     * @param nfcStatus current NFC status: 0 => NFC unavailable, 1 => NFC disable, 2 => Nfc enable
     * @param status link switch button
     * @param context context of activity
     */
    public static void applyToggleStyle(int nfcStatus, TextView status, Context context) {
        try {
            if (status == null) return;
            switch (nfcStatus) {
                case 2:
                    status.setText(context.getString(R.string.turn_on));
                    status.setTextColor(Color.parseColor("#FF3B59"));
                    break;      
                default:
                    status.setText(context.getString(R.string.turn_off));
                    status.setTextColor(Color.parseColor("#9DA9B9"));
                    break;
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }     
    }
    
    
    /**
     * Open NFC setting of current devices
     * @param activity is the current activity
     */
    public static void openNfcSettings(Activity activity) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        } else {
          intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        activity.startActivity(intent); 
    }
    
    /**
     * Color the status bar on API 21+ devices
     * @param activity is the current activity
     * @param color is the status bar color
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }
    
    /**
     * Share text with other apps through a chooser
     * @param context
     * @param subject is the chooser title
     * @param message is the shared text
     */
    public static void shareText(Context context, String subject, String message) {
        try {  
            Intent it = new Intent(Intent.ACTION_SEND);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(Intent.createChooser(it, subject));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    public static void reverseArray(int[] arr) {
        for (int i = 0; i < arr.length / 2; i++) {
            int temp = arr[i];
            arr[i] = arr[arr.length - 1 - i];
            arr[arr.length - 1 - i] = temp;
        }
    }
    
    
    /**
     * Check for Internet connectivity 
     * @param context for the method, is the context of the spcecific activity that's starting it
     * @return true if the network is available
     */
    public static boolean isNetworkConnected(Context context) {
        /* Check network of devices. 
           MOBILE: (ConnectivityManager.TYPE_MOBILE),
           WIFI: (ConnectivityManager.TYPE_WIFI),
           WIMAX: (ConnectivityManager.TYPE_WIMAX),
         */
        int[] networkTypes = {ConnectivityManager.TYPE_MOBILE, 
                              ConnectivityManager.TYPE_WIFI,
                              ConnectivityManager.TYPE_WIMAX}; 
        
        NetworkInfo info = null;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        for (int networkType : networkTypes) {
            info = connMgr.getNetworkInfo(networkType);
            if (info != null && info.isConnected()) {
                return true;
            }  
        }                     
        return false;
    }
    
    /**
     * Get current language of devices
     * @param context
     * @return language code of the device locale
     */
    public static String getLanguage(Context context) {
        String lan = context.getResources().getConfiguration().locale.getLanguage();
        AppLog.logDebug("Utils", "Language = " + lan);
        return lan;
    }
    
    /**
     * @param s convert Hex as String
     * @return byte array of Hex(string)
     */
    public static byte[] hexToBytes(String s) {
        s = s.replace(" ", "");
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
    
    /***
     * @param hex is hex(string) need to convert to Int; fewer than four bytes are right-aligned,
     *            so "3039" gives 12345, and of more than four bytes the first four are read
     * @return value of integer
     */
    public static int hexToInt(String hex) {
        byte[] data = hexToBytes(hex);
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(4, data.length));
        buffer.position(buffer.capacity() - data.length);
        buffer.put(data);
        buffer.rewind();
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getInt();
    }

    /**
     * @return true for the release of a touch that ends inside the view, which is when a tap on
     * it counts; a press, a move or a release outside gives false
     */
    public static boolean isReleaseInside(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getY() >= 0
                && event.getX() < v.getWidth() && event.getY() < v.getHeight();
    }
    
    /**
     * @return version name of app
     */
    public static String getVersionName(Context context) {
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {        
            e.printStackTrace();
        }
        return appVersion;
    }
    
    /**
     * @return version code of app, zero-padded to six digits
     */
    public static String getVersionCode(Context context) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
            appVersion = String.format("%06d", packageInfo.versionCode);
        } catch (Exception e) {  
            e.printStackTrace();
        }
        return appVersion;
    }
    
    /**
     * Check NFC status of your device
     * @param context context of activity
     * @return 0 => NFC unavailable, 1 => NFC disable, 2 => Nfc enable
     */
    public static int getNfcState(Context context) {
        int state = 0;
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if(nfcAdapter == null) {
            state = 0;
        } else if(!nfcAdapter.isEnabled()) {
            state = 1;
        } else {
            state = 2;
        }  
        return state;
    }
    
    public static void exitApp(Context context) {
        PrefsHelper.clearNoticePrefs(context);
        ((Activity) context).moveTaskToBack(true);  
        ((Activity) context).finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
