/*
 * Runs one HTTP request through an HttpRequester on an AsyncTask background thread and returns the
 * response text as the task result.
 */
package jp.ne.valrevex.util.andr_applet;

import android.net.Uri;
import android.os.AsyncTask;

class RequestTask
  extends AsyncTask<Uri.Builder, Void, String>
{
  private HttpRequester requester;
  private ParamMap<String, String> params;
  private String url;

  public RequestTask(HttpRequester pRequester, ParamMap<String, String> pParams)
  {
    this.requester = pRequester;
    this.params = pParams;
  }

  protected String doInBackground(Uri.Builder... uri)
  {
    String result = "";
    // A non-null parameter map makes the request a POST; otherwise a GET of url is made, and the
    // Uri.Builder arguments are not used.
    if (this.params != null) {
      result = this.requester.post(this.params);
    } else {
      result = this.requester.get(this.url);
    }

    return result;
  }
}
