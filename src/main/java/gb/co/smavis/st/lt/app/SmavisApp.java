/*
 * Keeps details of a read card on the Application object, where any screen holding the app context
 * can reach them through plain getters and setters. onCreate calls clearCardInfo once after the
 * framework setup. Other code can call clearCardInfo again to drop one card's details before the
 * next card is read.
 */
package gb.co.smavis.st.lt.app;

import android.app.Application;

import java.util.ArrayList;

/**
 * Process-wide holder for the language flag and the last card read; every field starts null, and
 * no setter copies its argument.
 */
public class SmavisApp extends Application
{
  private String cardName;
  private String balance;
  private Boolean chineseSupported;
  /**
   * Raw list with no element type, so callers cast whatever they take out of it.
   */
  private ArrayList records;

  private String cardNo;
  private String cardType;
  private String sessionId;

  private String regionCode;
  private String payType;
  private String idCenter;

  public String getCardNo()
  {
    return cardNo;
  }

  public void setChineseSupported(Boolean chineseSupported)
  {
    this.chineseSupported = chineseSupported;
  }

  public void setCardNo(String cardNo)
  {
    this.cardNo = cardNo;
  }

  public void setRecords(ArrayList records)
  {
    this.records = records;
  }

  public String getCardName()
  {
    return cardName;
  }

  public void setCardName(String cardName)
  {
    this.cardName = cardName;
  }

  public String getBalance()
  {
    return balance;
  }

  public void setBalance(String balance)
  {
    this.balance = balance;
  }

  public String getCardType()
  {
    return cardType;
  }

  public void setCardType(String cardType)
  {
    this.cardType = cardType;
  }

  public String getPayType()
  {
    return payType;
  }

  public void setPayType(String payType)
  {
    this.payType = payType;
  }

  public String getIdCenter()
  {
    return idCenter;
  }

  public void setIdCenter(String idCenter)
  {
    this.idCenter = idCenter;
  }

  public Boolean getChineseSupported()
  {
    return chineseSupported;
  }

  public ArrayList getRecords()
  {
    return records;
  }

  /**
   * Resets the card fields but keeps cardType and chineseSupported, so the language flag outlives
   * the card it was checked with.
   */
  public void clearCardInfo()
  {
    this.cardNo = null;
    this.cardName = null;
    this.balance = null;
    this.sessionId = null;
    this.regionCode = null;
    this.payType = null;
    this.idCenter = null;
    this.records = null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every card field is already null when the process starts, so this clear changes nothing
    // visible at startup.
    clearCardInfo();
  }

  @Override
  public void onTerminate()
  {
    super.onTerminate();
  }
}
