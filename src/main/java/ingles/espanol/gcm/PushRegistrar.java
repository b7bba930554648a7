/*
 * Sends a device's push registration to the app's backend as a JSON POST made with Volley.
 * sendRegistration builds a ServerRegistration, whose constructor does all the work: it reads
 * device, app, purchase and install details, builds the request body, and adds the request to a
 * static queue created on first use. The result goes to the RegistrationCallback, as the response
 * text on success or as the error text on failure. Each request carries the PushRegistrar class as
 * its tag, which is what cancelRequests uses to cancel them.
 */
package ingles.espanol.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ingles.espanol.R;
import ingles.espanol.Translator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import push.RegistrationCallback;
import app.translator.TranslatorHelper;

public enum PushRegistrar {

    /**
     * The single enum constant is the one shared instance that FCMService calls.
     */
    INSTANCE;

    /**
     * Built by the first registration and kept for the later ones.
     */
    private static RequestQueue requestQueue;

    /**
     * The new object is not kept; the queued request and its listeners hold all that the rest of
     * the send needs.
     */
    void sendRegistration(String regid, RegistrationCallback c) {
        new ServerRegistration(regid, c);
    }

    public void cancelRequests() {
        if (requestQueue != null) {
            // Does nothing if no registration has built the queue yet; otherwise it cancels only
            // requests carrying the tag set in ServerRegistration.
            requestQueue.cancelAll(PushRegistrar.class);
        }
    }

    private static class ServerRegistration {

        /**
         * Set from the HTTP status of each response before that response is parsed.
         */
        int statusCode;

        ServerRegistration(String regId, final RegistrationCallback callback) {

            Context context = Translator.getAppContext();
            final TranslatorHelper settings = TranslatorHelper.TRANSLATOR;
            settings.updateSecurityProvider(context);

            SharedPreferences prefs = context.getSharedPreferences("Translator", Context.MODE_PRIVATE);
            // Defaults are an empty string for purchase info and 0 for removeAds when nothing has
            // been stored.
            String infoAppBilling = prefs.getString("purchaseInfo", "");
            int removedAds = prefs.getInt("removeAds", 0);

            // With "api-user/" appended below, the final endpoint is the servidor resource string
            // followed by "push/api-user/".
            String apipush = context.getResources().getString(R.string.servidor) + "push/";
            JSONObject jsonReg = new JSONObject();
            try {
                jsonReg.put("gcm_regid", regId);
                jsonReg.put("name", settings.getDeviceName());
                jsonReg.put("package", context.getPackageName());
                jsonReg.put("version", settings.getAndroidVersion());
                jsonReg.put("language", Locale.getDefault().toString());
                jsonReg.put("country", settings.getCountryCode(context));
                jsonReg.put("ver_code", settings.getVersionCode(context));
                jsonReg.put("ver_name", settings.getVersionName(context));
                jsonReg.put("source", settings.getInstallerPackage(context));
                jsonReg.put("billing", infoAppBilling);
                // Each of the five keys gets getAppInstalledCode for codes 1 to 5, in that order.
                jsonReg.put("fb", settings.getAppInstalledCode(1, context));
                jsonReg.put("tw", settings.getAppInstalledCode(2, context));
                jsonReg.put("ig", settings.getAppInstalledCode(3, context));
                jsonReg.put("wa", settings.getAppInstalledCode(4, context));
                jsonReg.put("ch", settings.getAppInstalledCode(5, context));
                jsonReg.put("ads", removedAds);
                jsonReg.put("uid", settings.getOrCreateUserId(context));
                // Sends "*" when no install referrer has been stored.
                jsonReg.put("ref", prefs.getString("installReferer", "*"));
                // Both flags go out as 1 or 0 rather than as JSON booleans.
                jsonReg.put("debug", settings.isDebuggable(context) ? 1 : 0);
                jsonReg.put("emulator", settings.isEmulator(context) ? 1 : 0);

                apipush += "api-user/";
                Request<JSONObject> postRequest = new JsonObjectRequest(Request.Method.POST, apipush, jsonReg, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Process the JSON
                        if (response != null) {
                            // A null response still counts as success, with the fixed text "Volley
                            // Ok".
                            callback.onSuccess(response.toString());
                        } else {
                            callback.onSuccess("Volley Ok");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error handling
                        callback.onError(error.toString());
                    }
                }) {

                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // Volley calls this before the response listener, so statusCode is already
                        // set when onResponse runs.
                        statusCode = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    // Send Header with our request
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        // The header repeats the JSON content type that getBodyContentType also
                        // returns.
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };

                // 12500 ms timeout with 3 retries and a backoff multiplier of 0, so every attempt
                // keeps the 12.5 s timeout, for at most 4 attempts.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        12500,
                        3,
                        0f));

                postRequest.setTag(PushRegistrar.class);
                // The queue is built with the first application context seen and reused for every
                // later registration.
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(context);
                requestQueue.add(postRequest);

            } catch (Exception ex) {
                // Any exception while building the body or request is reported through onError,
                // and no request is queued.
                callback.onError(ex.toString());
            }

        }

    }

}
