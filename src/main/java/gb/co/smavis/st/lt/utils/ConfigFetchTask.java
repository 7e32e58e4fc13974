/*
 * Fetches app configuration from the config service off the main thread and applies it in
 * onPostExecute. The reply stores the newest app version and the server date, and rebuilds the set
 * of new bulletin ids from those not yet read. It also sorts management notices into exit, card
 * and popup groups. Bulletin ids live in two preference string sets, read_bbs_id and new_bbs_id,
 * which the static helpers also change from other screens. The context must be a SmaTouchActivity,
 * since the badge refresh casts it.
 */
package gb.co.smavis.st.lt.utils;

import android.content.Context;
import android.os.AsyncTask;

import gb.co.smavis.st.lt.SmaTouchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFetchTask extends AsyncTask<Void, Void, JSONObject>
{
  private Context context;
  /**
   * One manager shows every popup notice of a single parse.
   */
  private NoticeManager noticeManager = new NoticeManager();

  public ConfigFetchTask(Context context)
  {
    this.context = context;
  }

  private void refreshMainScreen()
  {
    // Throws ClassCastException for any other context; checkNewBbsIds catches it after the ids
    // have already been written.
    SmaTouchActivity activity = (SmaTouchActivity) context;
    activity.runOnUiThread(new ActivityRefreshTask(this, activity));
  }

  public static void removeNewBbsId(String bbsId, Context context)
  {
    if (bbsId != null) {
      try {
        Set<String> newBbsIds = PrefsHelper.getStringSetPref("smatouch", "new_bbs_id", context.getApplicationContext());
        // The set holds each id once, so the first pass removes it and later passes find nothing
        // to remove.
        for (int i = 0; i < newBbsIds.size(); i++) {
          if (newBbsIds.contains(bbsId))
            newBbsIds.remove(bbsId);
        }
        // An empty set is removed instead of being stored as empty.
        if (newBbsIds.size() == 0)
          PrefsHelper.removePref("smatouch", "new_bbs_id", context.getApplicationContext());
        else
          PrefsHelper.setStringSetPref("smatouch", "new_bbs_id", newBbsIds, context.getApplicationContext());
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private void checkNewBbsIds(String[] bbsIds)
  {
    AppLog.logWarning("ConfigBackground", "checkNewBBS() called..");
    try {
      Set<String> newBbsIds = new HashSet();
      // Any id not in read_bbs_id counts as new: with read {a} and server ids {a, b}, the new set
      // becomes {b}.
      Set<String> readBbsIds = PrefsHelper.getStringSetPref("smatouch", "read_bbs_id", context);
      for (int i = 0; i < bbsIds.length; i++)
      {
        if (!readBbsIds.contains(bbsIds[i])) {
          newBbsIds.add(bbsIds[i]);
        }
      }
      // new_bbs_id is replaced, not merged, so ids missing from the latest server list stop
      // counting as new.
      if (newBbsIds.size() > 0)
        PrefsHelper.setStringSetPref("smatouch", "new_bbs_id", newBbsIds, context);
      else {
        PrefsHelper.removePref("smatouch", "new_bbs_id", context);
      }
      // The badge is redrawn whether or not any id is new.
      refreshMainScreen();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String[] getNewBbsIds(Context context)
  {
    String[] newBbsIds = null;
    try {
      Set<String> newBbsSet = PrefsHelper.getStringSetPref("smatouch", "new_bbs_id", context.getApplicationContext());
      // If reading or converting throws, the method returns null instead of an array.
      newBbsIds = newBbsSet.toArray(new String[0]);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return newBbsIds;
  }

  public static void markBbsRead(String bbsId, Context context)
  {
    if (bbsId != null)
      try {
        // The id goes into read_bbs_id before it leaves new_bbs_id, so the next config fetch no
        // longer counts it as new.
        Set<String> readBbsIds = PrefsHelper.getStringSetPref("smatouch", "read_bbs_id", context.getApplicationContext());
        readBbsIds.add(bbsId);
        PrefsHelper.setStringSetPref("smatouch", "read_bbs_id", readBbsIds, context.getApplicationContext());

        removeNewBbsId(bbsId, context);
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  private void parseConfigJson(JSONObject jsonObj)
  {
    AppLog.logWarning("ConfigBackground", "parseConfigJSON() called..");
    try
    {
      // get throws JSONException when a key is absent, and the single catch then skips every later
      // step of the parse.
      String appVer = (String)jsonObj.get("app_ver");
      if (appVer != null) {
        PrefsHelper.setStringPref("smatouch", "new_app_ver", appVer, context.getApplicationContext());
      }
      String sysDate = (String)jsonObj.get("svr_datetime");
      if (sysDate != null) {
        // Keeps only the first ten characters of the server time; a shorter value throws and ends
        // the parse.
        PrefsHelper.setStringPref("smatouch", "sysdate", sysDate.substring(0, 10), context.getApplicationContext());
      }
      JSONArray bbsNoticeJSONArr = (JSONArray)jsonObj.get("bbsnotice");
      if (bbsNoticeJSONArr != null) {
        String[] bbsNoticeIdArr = new String[bbsNoticeJSONArr.length()];
        for (int i = 0; i < bbsNoticeJSONArr.length(); i++) {
          JSONObject jsonObject = (JSONObject)bbsNoticeJSONArr.get(i);
          String bbsNoticeId = (String)jsonObject.get("bbsnotice_id");
          bbsNoticeIdArr[i] = bbsNoticeId;
        }
        // Runs before any management notice is read, so the new ids are stored even if a later
        // field is missing.
        checkNewBbsIds(bbsNoticeIdArr);
      }

      List<NoticeData> popupNotices = new ArrayList();
      NoticeData lastNotice = new NoticeData();
      Set<String> noticeCardSet = new HashSet();

      JSONArray bbsNoticeMngJSONArr = (JSONArray)jsonObj.get("bbsmng");
      if (bbsNoticeMngJSONArr != null) {
        for (int i = 0; i < bbsNoticeMngJSONArr.length(); i++) {
          NoticeData notice = new NoticeData();
          JSONObject jsonObject = (JSONObject)bbsNoticeMngJSONArr.get(i);

          String noticeCategory = (String)jsonObject.get("bbsmng_type");
          notice.setCategory(noticeCategory);
          String noticeAppVer = (String)jsonObject.get("bbsmng_info");
          // bbsmng_info is kept as the notice's user id; category "01" compares it with the app's
          // version code below.
          notice.setUserId(noticeAppVer);
          String noticeCode = (String)jsonObject.get("bbsmng_id");
          notice.setCode(noticeCode);
          String noticeDispType = (String)jsonObject.get("bbsmng_view");
          notice.setDisplayType(noticeDispType);
          String noticeSTime = (String)jsonObject.get("bbsmng_start");
          notice.setStartTime(noticeSTime);
          String noticeETime = (String)jsonObject.get("bbsmng_end");
          notice.setEndTime(noticeETime);
          String noticePeriod = (String)jsonObject.get("bbsmng_term");
          notice.setRepeatPeriod(noticePeriod);
          String noticeUrl = (String)jsonObject.get("bbsmng_url");
          notice.setContent(noticeUrl);

          String currAppVer = DeviceUtils.getVersionCode(context);
          String noticeStr = NoticeManager.serializeNotice(notice);

          // Category "01" notices go on only when their info equals this build's version code,
          // e.g. info "15" with version code "15"; any other value skips the notice.
          if (notice.getCategory().equals("01")) {
            if (!notice.getUserId().equals(currAppVer)) {
              continue;
            }
          }
          else if ((notice.getCategory().equals("02")) || (notice.getCategory().equals("03"))) {
            // Category "02" and "03" notices are never shown here; only their serialized form is
            // collected for notice_card.
            noticeCardSet.add(noticeStr);
            continue;
          }

          // A notice of display type "08" becomes the stored exit notice, and a later one
          // overwrites an earlier one; every other notice is queued as a popup.
          if (notice.getDisplayType().equals("08"))
            PrefsHelper.setStringPref("smatouch", "notice_exit", noticeStr, context);
          else
            popupNotices.add(notice);
        }
        // Descending category order decides the order in which popups show.
        Collections.sort(popupNotices, new BbsNoticeComparator(this));
        NoticeData notice;
        // Notices of display type "02" are held back; only the last one is shown at the end
        for (Iterator<NoticeData> noticeIt = popupNotices.iterator(); noticeIt.hasNext(); ) {
          notice = noticeIt.next();

          if (notice.getDisplayType().equals("02"))
          {
            lastNotice = notice;
          }
          else {
            noticeManager.showNotice(context, notice, null);
          }
        }

        if ((lastNotice != null) && (lastNotice.getDisplayType() != null))
        {
          noticeManager.showNotice(context, lastNotice, null);
        }

        // An empty card set leaves any earlier notice_card value untouched.
        if (noticeCardSet.size() > 0)
          PrefsHelper.setStringSetPref("smatouch", "notice_card", noticeCardSet, context);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected JSONObject doInBackground(Void[] params)
  {
    AppLog.logWarning("ConfigBackground", "doInBackground() called..");
    try {
      JsonHttpClient jsonClient = new JsonHttpClient();
      String lang = DeviceUtils.getLanguage(context);
      String appVer = DeviceUtils.getVersionCode(context);

      Map jsonMap = new HashMap();
      jsonMap.put("app_id", "YOUR_APP_ID");
      jsonMap.put("language", lang);
      jsonMap.put("app_ver", appVer);

      // Posts the app id, language and version code; a null reply or any exception makes
      // doInBackground return null.
      JSONObject retJsonObj = jsonClient.makeHttpRequest("https://app.config-service.example:4443/svc_020102/config_info.jsp", "POST", jsonMap);

      if (retJsonObj != null) {
        AppLog.logWarning("JSON result", retJsonObj.toString());
        return retJsonObj;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  @Override
  protected void onPostExecute(JSONObject result)
  {
    AppLog.logWarning("ConfigBackground", "onPostExecute() called..");
    // A failed fetch changes no stored preference.
    if (result != null)
      try {
        parseConfigJson(result);
      } catch (Exception e) {
        e.printStackTrace();
      }
  }
}
