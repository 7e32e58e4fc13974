/*
 * Runnable that ConfigFetchTask posts to the UI thread after the stored new-notice ids change, so
 * the activity redraws its badge.
 */
package gb.co.smavis.st.lt.utils;

import gb.co.smavis.st.lt.SmaTouchActivity;

class ActivityRefreshTask
  implements Runnable
{
  final ConfigFetchTask configTask;
  final SmaTouchActivity activity;

  ActivityRefreshTask(ConfigFetchTask configTask, SmaTouchActivity activity)
  {
    this.configTask = configTask;
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.updateNewBadge();
  }
}
