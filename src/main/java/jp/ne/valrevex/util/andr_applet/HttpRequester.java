/*
 * Sends text or form bodies over HTTP or HTTPS and returns the server's reply as a string. The
 * target is kept as host, protocol, port and path fields filled by setUrl, and postText, post and
 * postAsync pass those fields on to doPostText, doPost or a RequestTask. Both request methods hand
 * their result to the stored ResultCallback as well as returning it, and give null on failure.
 * That callback is shared state: executeAsync sets it and nothing here clears it, so later
 * synchronous calls also report to it. The static getMessage and getTitle turn numeric error codes
 * into localized message and title strings.
 */
package jp.ne.valrevex.util.andr_applet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import log.Logger;

public class HttpRequester {
  /**
   * Receives every result from doPostText and doPost, including null on failure; only
   * executeAsync sets it.
   */
  private ResultCallback listener;
  private String host;
  private String protocol;
  private String path;
  /**
   * Comes from URL.getPort, so it is -1 when the URL names no port, and new URL then falls back to
   * the protocol's default port.
   */
  private int port;
  /**
   * Charset used to decode the reply in both request methods; null means the platform default.
   */
  private String responseEncoding = "UTF-8";
  /**
   * Charset for the doPostText body writer only, since doPost writes raw bytes; null means the
   * platform default.
   */
  private String requestEncoding = "UTF-8";

  /**
   * Maps an error code to a string resource id and looks that id up in the game's ResourceStrings.
   * Any code without a case, such as 1 or -11, returns an empty string and does no lookup.
   */
  public static String getMessage(int pErrorCode) {
    int messageKey;
    ResourceStrings strings = GameContext.getStrings();
    switch (pErrorCode) {
      case -1:
        messageKey = ResourceKeys.msgCodeMinus1;
        break;
      case 0:
        messageKey = ResourceKeys.msgCode0;
        break;
      case -2:
        messageKey = ResourceKeys.msgCodeMinus2;
        break;
      case -3:
        messageKey = ResourceKeys.msgCodeMinus3;
        break;
      case -4:
        messageKey = ResourceKeys.msgCodeMinus4;
        break;
      case -5:
        messageKey = ResourceKeys.msgCodeMinus5;
        break;
      case -6:
        messageKey = ResourceKeys.msgCodeMinus6;
        break;
      case -7:
        messageKey = ResourceKeys.msgCodeMinus7;
        break;
      case-8:
        messageKey = ResourceKeys.msgCodeMinus8;
        break;
      case-9:
        messageKey = ResourceKeys.msgCodeMinus9;
        break;
      case -10:
          messageKey = ResourceKeys.msgCodeMinus10;
        break;
      case -98:
        messageKey = ResourceKeys.msgCodeMinus98;
        break;
      case -99:
        messageKey = ResourceKeys.msgCodeMinus99;
        break;

      case -50:
        messageKey = ResourceKeys.msgCodeMinus50;
        break;

      case -51:
        messageKey = ResourceKeys.msgCodeMinus51;
        break;

      case -52:
        messageKey = ResourceKeys.msgCodeMinus52;
        break;

      case -53:
        messageKey = ResourceKeys.msgCodeMinus53;
        break;

      case -54:
        messageKey = ResourceKeys.msgCodeMinus54;
        break;

      case -55:
        messageKey = ResourceKeys.msgCodeMinus55;
        break;

      case -80:
        messageKey = ResourceKeys.msgCodeMinus80;
        break;

      case -81:
        messageKey = ResourceKeys.msgCodeMinus81;
        break;

      case -82:
        messageKey = ResourceKeys.msgCodeMinus82;
        break;
      case -83:
        messageKey = ResourceKeys.msgCodeMinus83;
        break;

      default:
        return ("");
    }
    return strings.getStringById(messageKey);
  }

  /**
   * Covers the same codes as getMessage but resolves title resources, so each listed code has a
   * matching title and message; unlisted codes give an empty string.
   */
  public static String getTitle(int pErrorCode) {
    int messageKey;
    ResourceStrings strings = GameContext.getStrings();
    switch (pErrorCode) {
      case -1:
        messageKey = ResourceKeys.titleCodeMinus1;
        break;
      case 0:
        messageKey = ResourceKeys.titleCode0;
        break;
      case -2:
        messageKey = ResourceKeys.titleCodeMinus2;
        break;
      case -3:
        messageKey = ResourceKeys.titleCodeMinus3;
        break;
      case -4:
        messageKey = ResourceKeys.titleCodeMinus4;
        break;
      case -5:
        messageKey = ResourceKeys.titleCodeMinus5;
        break;
      case -6:
        messageKey = ResourceKeys.titleCodeMinus6;
        break;
      case -7:
        messageKey = ResourceKeys.titleCodeMinus7;
        break;
      case-8:
        messageKey = ResourceKeys.titleCodeMinus8;
        break;
      case-9:
        messageKey = ResourceKeys.titleCodeMinus9;
        break;
      case -10:
        messageKey = ResourceKeys.titleCodeMinus10;
        break;

      case -98:
        messageKey = ResourceKeys.titleCodeMinus98;
        break;
      case -99:
        messageKey = ResourceKeys.titleCodeMinus99;
        break;


      case -50:
        messageKey = ResourceKeys.titleCodeMinus50;
        break;

      case -51:
        messageKey = ResourceKeys.titleCodeMinus51;
        break;

      case -52:
        messageKey = ResourceKeys.titleCodeMinus52;
        break;

      case -53:
        messageKey = ResourceKeys.titleCodeMinus53;
        break;

      case -54:
        messageKey = ResourceKeys.titleCodeMinus54;
        break;

      case -55:
        messageKey = ResourceKeys.titleCodeMinus55;
        break;

      case -80:
        messageKey = ResourceKeys.titleCodeMinus80;
        break;

      case -81:
        messageKey = ResourceKeys.titleCodeMinus81;
        break;

      case -82:
        messageKey = ResourceKeys.titleCodeMinus82;
        break;
      case -83:
        messageKey = ResourceKeys.titleCodeMinus83;
        break;

      default:
        return ("");
    }

    return strings.getStringById(messageKey);
  }


  /**
   * パラメータ文字列をリクエスト本文として送信します。 通信結果は返値として返されるだけでなく、 リスナーが存在すれば、そのリスナーにも返されます。
   * 通信に失敗した場合、戻り値は null が返ります。
   *
   * @param parameters 文字列 「パラメータ=値」と文字列を「&」で区切った形式の文字列 parameters
   *                   = param1=value1&param2=value2&param3=value3
   */
  public String postText(String parameters) {
    return doPostText(host, protocol, port, path, parameters);
  }

  /**
   * Writes parameters verbatim as a text/plain body, then reads the whole reply. Only the last
   * line survives, so a reply of the three lines ok, 1, done returns done. An exception while
   * connecting or writing is logged, the listener gets null and null is returned. An exception
   * while reading is logged, but the last line read so far is still delivered and returned.
   */
  public String doPostText(String host, String protocol, int port, String path, String parameters) {
    URL url;
    String responseString = null;
    String encType = responseEncoding;
    String requestEncType = requestEncoding;
    PrintWriter stream = null;
    BufferedReader reader = null;

    try {
      // 接続・送信・受信
      url = new URL(protocol, host, port, path);
      URLConnection connection = url.openConnection();

      // The protocol prefix picks the cast type; a connection of another type throws
      // ClassCastException, which the outer catch turns into the null result.
      if (protocol.startsWith("https")) {
        connection = (javax.net.ssl.HttpsURLConnection) url.openConnection();
      } else {
        connection = (HttpURLConnection) url.openConnection();
      }
      // Output must be enabled before getOutputStream is called, or the body cannot be written.
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);
      connection.setRequestProperty("Content-type", "text/plain");

      if (requestEncType == null) {
        stream = new PrintWriter(connection.getOutputStream());
      } else {
        stream = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), requestEncType));
      }
      stream.print(parameters);
      stream.flush();
      // Closing the writer ends the body before the reply is read; the finally block closes it
      // again, which PrintWriter tolerates.
      stream.close();
      // テキスト読み込み
      if (encType == null) {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      } else {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), encType));
      }
      // 文字列を読み込む
      String input;
      try {
        while ((input = reader.readLine()) != null) {
          // Each line overwrites the one before, so earlier lines and line breaks are dropped, and
          // an empty body leaves null.
          responseString = input;
        }
        reader.close();
        // Set to null so that the finally block does not close it a second time.
        reader = null;
      } catch (Exception e) {
        Logger.log("Error occurred while connecting URL and read lines.");
      }
      // Also runs after a read failure, and then passes the last line read or null.
      if (listener != null) {
        listener.onResult(responseString);
      }
      return responseString;
    } catch (Exception e) {
      Logger.log("Error occurred while connecting URL.");
      if (listener != null) {
        listener.onResult(null);
      }
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
      if (stream != null) {
        stream.close();
      }
    }
    return null;
  }

  /**
   * POST で指定された URL に、通信します。 引数として、そのリクエストが保持するフォームデータを渡して、 その通信を行います。 通信結果は、戻り値だけでなく、
   * リクエストが結果リスナーを保持していた場合、そのリスナーにも返されます。 通信に失敗した場合、戻り値として null が返されます。
   *
   * @param formData データ入力用の form 要素に相当するフォームオブジェクト
   */
  public String doPost(String host, String protocol, int port, String path, ParamMap<String, String> formData) {

    URL url;
    String responseString = null;
    OutputStream stream = null;
    BufferedReader reader = null;
    try {
      // 送信内容を生成
      StringBuffer body = new StringBuffer();
      // Joins key=value pairs with &. Only the values are URL-encoded as UTF-8, so keys a and b
      // with values x y and z give a=x+y&b=z. An empty form gives an empty body.
      Object[] keys = formData.keys();
      for (int i = 0; i < keys.length; i++) {
        if (i != 0) {
          body.append("&");
        }
        body.append(keys[i]);
        body.append("=");
        body.append(URLEncoder.encode(formData.get(keys[i].toString()), "UTF-8"));
      }
      // 接続・送信・受信
      url = new URL(protocol, host, port, path);
      HttpURLConnection connection;
      if (protocol.startsWith("https")) {
        connection = (javax.net.ssl.HttpsURLConnection) url.openConnection();
      } else {
        connection = (HttpURLConnection) url.openConnection();
      }
      // The method is set before getOutputStream because it cannot change once the connection is
      // in use.
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      stream = connection.getOutputStream();
      // Encoded with the platform default charset; the encoded values are ASCII, but the keys go
      // out unencoded.
      stream.write(body.toString().getBytes());

      // テキスト読み込み
      if (responseEncoding == null) {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      } else {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), responseEncoding));
      }
      // 文字列を読み込む
      String input;
      try {
        while ((input = reader.readLine()) != null) {
          // As in doPostText, only the last reply line is kept.
          responseString = input;
        }
        reader.close();
        reader = null;
      } catch (Exception e) {
        Logger.log("Error occurred while connecting URL (post) and read lines.");
      }
      if (listener != null) {
        listener.onResult(responseString);
      }
      return responseString;
    } catch (Exception e) {
      Logger.log("Error occurred while connecting URL (post).");
      if (listener != null) {
        listener.onResult(null);
      }
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
      // On the success path this is the only place the request stream is closed.
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
        }
      }

    }
    return null;
  }

  /**
   * POST でこのオブジェクトが保持する URL に、通信します。 引数として、そのリクエストが保持するフォームデータを渡して、 その通信を行います。 通信結果は、戻り値だけでなく、
   * リクエストが結果リスナーを保持していた場合、そのリスナーにも返されます。 通信に失敗した場合、戻り値として null が返されます。
   *
   * @param formData データ入力用の form 要素に相当するフォームオブジェクト
   */
  public String post(ParamMap<String, String> formData) {
    return doPost(host, protocol, port, path, formData);
  }

  /**
   * Replaces the shared listener, which every later result from this poster reaches, then starts a
   * RequestTask with this poster and query.
   */
  public void executeAsync(final String host, final String protocol, final int port, final String path, final ParamMap<String, String> query, final ResultCallback pListener) {
    listener = pListener;
    new RequestTask(this, query).execute();
  }

  /**
   * POST でこのオブジェクトが保持する URL に、通信します。 引数として、そのリクエストが保持するフォームデータを渡して、 その通信を非同期的に行います。
   *
   * @param formData データ入力用の form 要素に相当するフォームオブジェクト
   */
  public void postAsync(ParamMap<String, String> formData, ResultCallback pListener) {
    executeAsync(host, protocol, port, path, formData, pListener);
  }

  public void setRequestEncoding(String requestEncoding) {
    this.requestEncoding = requestEncoding;
  }

  /**
   * Splits the URL into the target fields. A URL without a path gets /, and any query string is
   * dropped because getPath excludes it. A malformed URL prints its stack trace and leaves every
   * field as it was, since parsing fails before the first assignment.
   */
  public void setUrl(String urlString) {
    URL url;
    try {
      url = new URL(urlString);
      host = url.getHost();
      protocol = url.getProtocol();
      port = url.getPort();
      path = url.getPath();
      if (!path.startsWith("/")) {
        path = "/" + path;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

}
