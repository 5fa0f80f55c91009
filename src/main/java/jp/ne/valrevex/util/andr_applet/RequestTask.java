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
    // A non-null parameter map is posted as a form; otherwise url is posted as a text body, and the
    // Uri.Builder arguments are not used.
    if (this.params != null) {
      result = this.requester.post(this.params);
    } else {
      result = this.requester.postText(this.url);
    }

    return result;
  }
}
