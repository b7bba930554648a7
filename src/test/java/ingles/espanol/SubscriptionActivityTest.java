/*
 * Exercises both subscription screens against billing classes whose static fields a test fills to
 * decide what the store answers. BillingClient.purchases holds the owned purchases, and
 * BillingProcessor.serviceAvailable and purchase drive the legacy screen. Outcomes are read from
 * preferences, toasts, logged analytics events, started activities and dialogs. Private callbacks
 * are invoked by reflection so that every billing response code can be fed in directly.
 */
package ingles.espanol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import app.translator.TranslatorHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.common.collect.ImmutableList;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionActivityTest extends TestSupport {
    /**
     * One monthly subscription purchase in the purchased state and not yet acknowledged. Tests
     * derive variants by replacing a single field's text.
     */
    private static final String PURCHASE = "{\"orderId\": \"GPA.1234\", \"packageName\": \"ingles.espanol\","
            + " \"productId\": \"translator_monthly\", \"purchaseTime\": 1765000000000, \"purchaseState\": 0,"
            + " \"purchaseToken\": \"token-1\", \"acknowledged\": false}";

    private static SharedPreferences prefs() {
        return TranslatorHelper.TRANSLATOR.getPreferences(app());
    }

    /** Decodes TranslatorHelper.encodeCharCodes. */
    private static String decode(String encoded) {
        // Each dash-separated number is one char code: "72-105" splits into 72 and 105 and becomes
        // "Hi".
        StringBuilder sb = new StringBuilder();
        for (String code : encoded.split("-")) sb.append((char) Integer.parseInt(code));
        return sb.toString();
    }

    /**
     * Matches on name alone and takes the first declared method found, so overloads are not told
     * apart. Inherited methods are never searched.
     */
    private static Object call(Object owner, String name, Object... args) throws Exception {
        for (Method method : owner.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(owner, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void buyLaunchesTheFlowForTheMonthlyOfferAndACancelIsAnError() throws Exception {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Button buy = screen.findViewById(R.id.buyButton);
        assertTrue(buy.isEnabled());
        buy.performClick();
        // launchBillingFlow posts its purchases-updated answer, so the looper is idled to deliver
        // the cancel before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        String[] token = new String[1];
        // Queries the same product again to learn its offer token. launchBillingFlow logs this
        // line only when the screen passed the first offer's token; with any other token it
        // returns DEVELOPER_ERROR without logging.
        Translator.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId("translator_monthly").setProductType("subs").build())).build(),
                (result, details) -> token[0] = details.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream()
                .anyMatch(l -> l.msg.equals("launchBillingFlow translator_monthly " + token[0])));
        // the store answers unpaid: the flow ends cancelled
        assertEquals(screen.getString(R.string.subscribe_error), ShadowToast.getTextOfLatestToast());
        assertTrue(tracked("Subscription", "Result", "Error: USER_CANCELED"));
        assertFalse(prefs().getBoolean("isPurchased", false));

        screen.findViewById(R.id.gplay).performClick();
        Intent manage = nextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=translator_monthly&package=ingles.espanol", manage.getDataString());
    }

    @Test
    public void aPurchaseIsAcknowledgedSavedAndTheAppRestarts() throws Exception {
        startServer();
        // Putting the purchase in the store before the screen starts makes it owned. The test then
        // waits for the push-registration event and expects acknowledgement and saving to be done
        // by then.
        BillingClient.purchases.add(new Purchase(PURCHASE, "signature"));
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        waitFor("the push registration", () -> tracked("Register FCM", "Ok", "Fine"));
        assertTrue(BillingClient.purchases.get(0).isAcknowledged());
        assertTrue(prefs().getBoolean("isPurchased", false));
        String userId = prefs().getString("uID", null);
        // The saved record joins the user id, product id, purchase token, purchase time, order id,
        // package name, then 1 and 0 with "|".
        assertEquals(userId + "|translator_monthly|token-1|1765000000000|GPA.1234|ingles.espanol|1|0",
                decode(prefs().getString("purchaseInfo", "")));
        assertTrue(tracked("Subscription", "Success", "From: "));
        assertTrue(screen.isFinishing());
        // The screen finishes and starts itself again, which is the restart checked here.
        assertStarted(SubscriptionActivity.class);

        // the screen opened again: the success dialog, and the buy button off for a purchased user
        SubscriptionActivity again = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertFalse(((Button) again.findViewById(R.id.buyButton)).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.subscription_reload_button).performClick();
        // The reload button hands off to ProcessPhoenix, which appears as a started activity.
        assertStarted(ProcessPhoenix.class);
    }

    @Test
    public void eachFailedResponseIsTrackedByName() throws Exception {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // The codes and names arrays are parallel: index i of one must name index i of the other.
        int[] codes = {BillingResponseCode.SERVICE_TIMEOUT, BillingResponseCode.FEATURE_NOT_SUPPORTED,
                BillingResponseCode.SERVICE_DISCONNECTED, BillingResponseCode.USER_CANCELED,
                BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.BILLING_UNAVAILABLE,
                BillingResponseCode.ITEM_UNAVAILABLE, BillingResponseCode.DEVELOPER_ERROR, BillingResponseCode.ERROR,
                BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.ITEM_NOT_OWNED, BillingResponseCode.NETWORK_ERROR};
        String[] names = {"SERVICE_TIMEOUT", "FEATURE_NOT_SUPPORTED", "SERVICE_DISCONNECTED", "USER_CANCELED",
                "SERVICE_UNAVAILABLE", "BILLING_UNAVAILABLE", "ITEM_UNAVAILABLE", "DEVELOPER_ERROR", "ERROR",
                "ITEM_ALREADY_OWNED", "ITEM_NOT_OWNED", "NETWORK_ERROR"};
        for (int i = 0; i < codes.length; i++) {
            // A null purchase list is passed, so each code takes the failure path and logs "Error:
            // " plus its name.
            call(screen, "onPurchasesUpdated", BillingResult.newBuilder().setResponseCode(codes[i]).build(), null);
            assertTrue(names[i], tracked("Subscription", "Result", "Error: " + names[i]));
        }
        // OK without purchases is a failure too
        ShadowToast.reset();
        call(screen, "onPurchasesUpdated", BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), null);
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void onlyAPurchasedUnacknowledgedPurchaseIsAcknowledged() throws Exception {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // The pending copy differs only in purchase state and is the store's only purchase. The
        // acknowledged copy is not in the store at all.
        Purchase pending = new Purchase(PURCHASE.replace("\"purchaseState\": 0", "\"purchaseState\": 4"), "signature");
        Purchase acknowledged = new Purchase(PURCHASE.replace("\"acknowledged\": false", "\"acknowledged\": true"), "signature");
        BillingClient.purchases.add(pending);
        call(screen, "acknowledgePurchase", pending);
        call(screen, "acknowledgePurchase", acknowledged);
        // Acknowledgement answers are posted, so idling delivers any that were sent before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BillingClient.purchases.get(0).isAcknowledged());
        assertFalse(prefs().getBoolean("isPurchased", false));
    }

    @Test
    public void legacyScreenToastsWhileTheStoreIsUnavailableAndSavesAPurchase() throws Exception {
        // serviceAvailable is false after the reset, so the first buy fails with the error toast.
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        screen.findViewById(R.id.buyButton).performClick();
        assertEquals(screen.getString(R.string.subscribe_error), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("isPurchased", false));

        // These statics are read when the screen is built, so they are set before the second
        // screen is created.
        BillingProcessor.serviceAvailable = true;
        BillingProcessor.purchase = new TransactionDetails(new PurchaseInfo(PURCHASE, "signature"));
        Subscription available = Robolectric.buildActivity(Subscription.class).setup().get();
        available.findViewById(R.id.buyButton).performClick();
        assertTrue(prefs().getBoolean("isPurchased", false));
        String stored = decode(prefs().getString("purchaseInfo", ""));
        // In this record the order id comes right after the product id, unlike the one the newer
        // screen saves.
        assertTrue(stored, stored.startsWith(prefs().getString("uID", null) + "|translator_monthly|GPA.1234|"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.subscription_reload_button));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
