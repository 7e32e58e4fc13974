/*
 * Decides what a back key press does for one activity. handleBackPress first calls
 * handleExitNotice. That method shows the loaded exit notice only when the network is up, the
 * notice is within its period and its display type is "08". Only when no notice shows does the
 * two-press timing run, with the guide toast on the first press.
 */
package gb.co.smavis.st.lt.utils;

import android.app.Activity;
import android.widget.Toast;

import gb.co.smavis.st.lt.R;

public class BackPressGuard
{
  /**
   * Zero makes the first press always count as a first press, since the current time is far past 0
   * + 2000.
   */
  private long lastBackPressMillis = 0;
  private Activity activity;
  private Toast toast;

  public BackPressGuard(Activity activity)
  {
    this.activity = activity;
  }

  private void showGuideToast()
  {
    toast = Toast.makeText(activity, activity.getString(R.string.back_btn_guide), Toast.LENGTH_SHORT);
    toast.show();
  }

  private boolean handleExitNotice()
  {
    boolean shownExitNotice = false;
    // Any failure while loading or showing the notice is swallowed and counts as not shown, so the
    // timer still runs.
    try {
      if (DeviceUtils.isNetworkConnected(activity)) {
        NoticeManager noticeManager = new NoticeManager();
        NoticeData exitNotice = noticeManager.loadExitNotice(activity);
        if (exitNotice != null && noticeManager.isWithinPeriod(activity, exitNotice)) {
          if (exitNotice.getDisplayType() != null) {
            if (exitNotice.getDisplayType().equals("08")) {
              noticeManager.showNotice(activity, exitNotice, null);
              shownExitNotice = true;
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return shownExitNotice;
  }

  // A second back press within two seconds exits the app
  public void handleBackPress()
  {
    boolean shownExitNotice = handleExitNotice();
    if (!shownExitNotice) {
      if (System.currentTimeMillis() > lastBackPressMillis + 2000) {
        lastBackPressMillis = System.currentTimeMillis();
        showGuideToast();
      } else if (System.currentTimeMillis() <= lastBackPressMillis + 2000) {
        DeviceUtils.exitApp(activity);
        toast.cancel();
      }
    }
  }
}
