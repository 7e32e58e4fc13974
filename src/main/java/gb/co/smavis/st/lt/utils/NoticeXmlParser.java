package gb.co.smavis.st.lt.utils;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches a notice document and reads its id, title, message and button elements. It runs on a
 * worker thread, since it reads from the network.
 */
public class NoticeXmlParser
{
  private static final int TIMEOUT_MILLIS = 10 * 1000;

  /**
   * Returns null when the document can't be fetched or parsed.
   */
  public NoticeCardContent parse(String url)
  {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection)new URL(url).openConnection();
      conn.setConnectTimeout(TIMEOUT_MILLIS);
      conn.setReadTimeout(TIMEOUT_MILLIS);
      InputStream in = conn.getInputStream();

      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, "UTF-8");
      NoticeCardContent content = new NoticeCardContent();
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event != XmlPullParser.START_TAG) continue;
        String name = parser.getName();
        if (name.equals("id"))
          content.setId(parser.nextText());
        else if (name.equals("title"))
          content.setTitle(parser.nextText());
        else if (name.equals("message"))
          content.setMessage(parser.nextText());
        else if (name.equals("button"))
          content.setButton(parser.nextText());
      }
      in.close();
      return content;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (conn != null) conn.disconnect();
    }
  }
}
