/*
 * Sends form parameters to a URL and turns a 200 reply body into a JSONObject. makeHttpRequest
 * builds the body from every map entry, opens the connection with shared timeouts, and writes the
 * body only when the method is POST. It then reads the reply line by line. Any failure gives null,
 * and the connection is disconnected on every path.
 */
package gb.co.smavis.st.lt.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends form parameters to a server and reads its answer as one JSON object.
 */
public class JsonHttpClient
{
  /**
   * Used for both the connect and the read timeout, so each phase may wait up to ten seconds.
   */
  private static final int TIMEOUT_MILLIS = 10 * 1000;

  /**
   * Returns the answer's JSON object, or null when there is no answer, the status is not 200 or
   * the body is not a JSON object.
   */
  public JSONObject makeHttpRequest(String url, String method, Map params)
  {
    HttpURLConnection conn = null;
    try {
      StringBuilder body = new StringBuilder();
      // Keys and values go through String.valueOf, so a null becomes the text "null". For example,
      // {a=1, b=x y} gives a=1&b=x+y.
      for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry param = (Map.Entry)it.next();
        if (body.length() > 0) body.append('&');
        body.append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8"))
            .append('=')
            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
      }

      conn = (HttpURLConnection)new URL(url).openConnection();
      conn.setConnectTimeout(TIMEOUT_MILLIS);
      conn.setReadTimeout(TIMEOUT_MILLIS);
      conn.setRequestMethod(method);
      if (method.equals("POST")) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
      }
      // Any status other than 200, even another 2xx, is logged and answered with null.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
        AppLog.logWarning("JsonHttpClient", "HTTP status " + conn.getResponseCode());
        return null;
      }

      StringBuilder text = new StringBuilder();
      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
      for (String line; (line = reader.readLine()) != null; ) {
        text.append(line).append('\n');
      }
      reader.close();
      return new JSONObject(text.toString());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (conn != null) conn.disconnect();
    }
  }
}
