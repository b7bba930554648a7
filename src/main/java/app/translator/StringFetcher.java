/*
 * Performs a blocking HTTP GET with Volley and returns the concatenated text from the first nested
 * array of the JSON reply. fetchStringFromUrl queues the request, then polls the result and failed
 * fields that the Volley listeners set. cancelRequests drops anything still pending. Those fields
 * belong to the single enum instance, so calls must not overlap.
 */
package app.translator;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.WebSettings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public enum StringFetcher {

    INSTANCE;

    private String result;
    private boolean failed;
    private final AnalyticsTracker tracker = AnalyticsTracker.TRANSLATOR;
    private RequestQueue requestQueue;

    /**
     * Must run off the main thread: Volley delivers its listeners on the main thread, so calling
     * this there would sleep through the whole wait and return null.
     */
    public String fetchStringFromUrl(final String url, final Context context) {

            TranslatorHelper.TRANSLATOR.updateSecurityProvider(context);
            result = null;
            failed = false;
            StringRequest searchRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if ( response != null ) {
                        result = response;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    failed = true;
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public Map<String, String> getHeaders() {
                    String userAgent = WebSettings.getDefaultUserAgent(context);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Cache-Control", "no-cache");
                    headers.put("User-agent", userAgent);
                    return headers;
                }
            };
            // 12.5 s timeout and zero retries; the polling below gives up after about 10 s, before
            // this timeout can fire.
            searchRequest.setRetryPolicy( new DefaultRetryPolicy( 12500, 0, 0f ) );
            searchRequest.setTag( StringFetcher.class );
            searchRequest.setShouldCache( false );
            // One queue, built on the first call, serves every call.
            if (requestQueue == null)
                this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            // Clearing the cache, together with setShouldCache(false), makes each fetch go to the
            // network instead of reusing a stored reply.
            requestQueue.getCache().clear();
            requestQueue.add( searchRequest );
            try {
                // Wait up to ten seconds for a response or an error
                int sleepCount = 0;
                // Polls once a second, at most ten times; an error or a non-null response ends the
                // wait early.
                while ( result == null && !failed && sleepCount < 10 ) {
                    sleepCount++;
                    SystemClock.sleep( 1000 );
                }
                // Cancelling by the class tag stops a request that has not answered in time, so a
                // late reply is not delivered to the listeners.
                cancelRequests();
                if ( result != null ){
                    JSONArray jsonArray = new JSONArray(result);
                    StringBuilder sb = new StringBuilder();
                    // For a reply like [[["Hola ","Hello "],["mundo","world"]]] the loop takes
                    // element 0 of each inner array, giving "Hola mundo" after trimming.
                    for(int i = 0; i < jsonArray.getJSONArray(0).length(); i++){
                        sb.append(jsonArray.getJSONArray(0).getJSONArray(i).get(0));
                    }
                    return sb.toString().trim();
                }
                // Reached only when result is null, after an error or a timeout.
                return result;
            }catch (Exception e){
                // On a parse failure the raw reply text is returned unparsed, not null.
                tracker.trackEvent(context, "JSONParser", "Error", "getStringFromUrl: Error converting result " + e);
                return result;
            }
    }

    public void cancelRequests(){
        if(requestQueue!=null) {
            requestQueue.cancelAll(StringFetcher.class);
        }
    }
}
