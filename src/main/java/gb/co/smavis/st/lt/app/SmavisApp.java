package gb.co.smavis.st.lt.app;

import android.app.Application;

import java.util.ArrayList;

/**
 * Process-wide holder for login and session state; every field starts null, and no setter copies
 * its argument.
 */
public class SmavisApp extends Application
{
  private String userId;
  private String userName;
  private Boolean loggedIn;
  private ArrayList menuItems;

  private String authToken;
  private String deviceId;
  private String sessionId;

  private String regionCode;
  private String languageCode;
  private String appVersion;

  public String getAuthToken()
  {
    return authToken;
  }

  public void setLoggedIn(Boolean loggedIn)
  {
    this.loggedIn = loggedIn;
  }

  public void setAuthToken(String authToken)
  {
    this.authToken = authToken;
  }

  public void setMenuItems(ArrayList menuItems)
  {
    this.menuItems = menuItems;
  }

  public String getUserId()
  {
    return userId;
  }

  public void setUserId(String userId)
  {
    this.userId = userId;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getDeviceId()
  {
    return deviceId;
  }

  public void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }

  public String getRegionCode()
  {
    return regionCode;
  }

  public void setLanguageCode(String languageCode)
  {
    this.languageCode = languageCode;
  }

  public String getAppVersion()
  {
    return appVersion;
  }

  public void setAppVersion(String appVersion)
  {
    this.appVersion = appVersion;
  }

  public Boolean getLoggedIn()
  {
    return loggedIn;
  }

  public ArrayList getMenuItems()
  {
    return menuItems;
  }

  /**
   * Resets the session fields but keeps deviceId and loggedIn, so a logged-in flag can outlive the
   * token it belonged to.
   */
  public void clearSession()
  {
    this.authToken = null;
    this.userId = null;
    this.userName = null;
    this.sessionId = null;
    this.regionCode = null;
    this.languageCode = null;
    this.appVersion = null;
    this.menuItems = null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Runs at process start, so no session value carries over from an earlier run of the process.
    clearSession();
  }

  @Override
  public void onTerminate()
  {
    super.onTerminate();
  }
}
