/*
 * Screen that sells the "translator_monthly" subscription through the Play Billing client kept in
 * the shared Translator.billingClient field. When the network is up, onCreate builds the client
 * and connects; a successful setup enables the buy button and fetches product details, which bind
 * the button to a billing flow using the first offer. Purchase updates are acknowledged and then
 * saved as an encoded record in preferences, after which the activity restarts itself and the next
 * resume shows a dialog that restarts the process. Pausing or destroying ends the connection and
 * clears the shared client.
 */
package ingles.espanol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.jakewharton.processphoenix.ProcessPhoenix;

import ingles.espanol.gcm.FCMService;

import java.util.List;

import com.android.billingclient.api.QueryPurchasesParams;

public class SubscriptionActivity extends BaseActivity {

	private AppCompatActivity activity;
	private Button buyButton;
	private SharedPreferences prefs;
	private Editor prefsEditor;
	private String userId;
	/**
	 * Holds the name of the last failed response code for analytics; it keeps its previous value
	 * for codes that the switch in onPurchasesUpdated does not list.
	 */
	private String billingError = "";

	/**
	 * Non-cancelable dialog whose only exit is the reload button, which dismisses it and restarts
	 * the app process through ProcessPhoenix with the application context. It is shown only while
	 * the activity is not finishing.
	 */
	@SuppressLint("InflateParams")
	private void showSuccessDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root =  (LinearLayout) LayoutInflater.from(context).inflate(R.layout.subscription_ok, null);
		Button reloadButton = root.findViewById(R.id.subscription_reload_button);

		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				ProcessPhoenix.triggerRebirth(Translator.getInstance().getApplicationContext());
			}
		});

		dialog.setContentView(root);

		dialog.setCancelable(false);

		if (activity != null && !activity.isFinishing()) {
			dialog.show();
		}
	}
	/**
	 * Requests details for the single monthly subscription product. The answer arrives
	 * asynchronously in onProductDetailsReceived, which is what wires the buy button; the method
	 * does nothing once the client has been cleared.
	 */
	private void querySubscriptions() {
		if (Translator.billingClient == null) return;

		ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder().setProductId("translator_monthly").setProductType("subs").build());

		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

		Translator.billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
			onProductDetailsReceived(billingResult,productDetailsList);
		});
	}
	/**
	 * Also nulls the shared field, so the null checks in querySubscriptions, startConnection,
	 * launchBillingFlow and onResume skip their work until onCreate builds a new client.
	 */
	private void endConnection() {
		if (Translator.billingClient != null) {
			Translator.billingClient.endConnection();
			Translator.billingClient = null;
		}
	}
	private void startConnection() {
		if (Translator.billingClient != null) {
			Translator.billingClient.startConnection(new BillingClientStateListener () {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					// On OK only, the button is enabled on the UI thread and the product query
					// starts; other setup codes leave the button as it was.
					if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
						// The billing client is ready.
						runOnUiThread(new Runnable() {
							public void run() {
								Log.d("TranslatorApp", "Billing client connected");
								buyButton.setEnabled(true);

							}
						});
						querySubscriptions();
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					// Reconnects with a fresh listener whenever the service drops, but only while
					// the shared client still exists.
					startConnection();
				}
			});
		}
	}

	/**
	 * Acts only on a purchase in state 1 (purchased rather than pending, as the note in
	 * onPurchasesQueried says) that is not yet acknowledged; other purchases are skipped silently.
	 */
	private void acknowledgePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() != 1 || purchase.isAcknowledged()) return;

		AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		Translator.billingClient.acknowledgePurchase(params, billingResult -> {
			onAcknowledged(purchase, billingResult);
		});

	}

	/**
	 * Only an OK acknowledgement passes the purchase on to consumePurchase, which sends its own
	 * acknowledge request and saves the purchase from that result.
	 */
	private void onAcknowledged(Purchase purchase, BillingResult billingResult) {
		if (billingResult.getResponseCode() == BillingResponseCode.OK) {
			// Grant entitlement to the user.
			consumePurchase(purchase);
		}

	}

	/**
	 * Listener for billing-flow results. An OK result with a list sends each purchase to
	 * acknowledgePurchase. Any other result, or OK with a null list, maps the code to a name, logs
	 * it, reports it to analytics and shows the subscribe_error toast. For example, a user who
	 * backs out gives USER_CANCELED, which is tracked as "Error: USER_CANCELED".
	 */
	private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() ==  BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase: purchases) {
				acknowledgePurchase(purchase);
			}
		} else {
			switch (billingResult.getResponseCode()) {
				case BillingResponseCode.ITEM_ALREADY_OWNED:
					billingError = "ITEM_ALREADY_OWNED";
					// user already purchased
					break;
				case BillingResponseCode.USER_CANCELED:
					billingError = "USER_CANCELED";
					break;
				case BillingResponseCode.BILLING_UNAVAILABLE:
					billingError = "BILLING_UNAVAILABLE";
					break;
				case BillingResponseCode.DEVELOPER_ERROR:
					billingError = "DEVELOPER_ERROR";
					break;
				case BillingResponseCode.ERROR:
					billingError = "ERROR";
					break;
				case BillingResponseCode.FEATURE_NOT_SUPPORTED:
					billingError = "FEATURE_NOT_SUPPORTED";
					break;
				case BillingResponseCode.ITEM_NOT_OWNED:
					billingError = "ITEM_NOT_OWNED";
					break;
				case BillingResponseCode.ITEM_UNAVAILABLE:
					billingError = "ITEM_UNAVAILABLE";
					break;
				case BillingResponseCode.NETWORK_ERROR:
					billingError = "NETWORK_ERROR";
					break;
				case BillingResponseCode.SERVICE_DISCONNECTED:
					billingError = "SERVICE_DISCONNECTED";
					break;
				case BillingResponseCode.SERVICE_TIMEOUT:
					billingError = "SERVICE_TIMEOUT";
					break;
				case BillingResponseCode.SERVICE_UNAVAILABLE:
					billingError = "SERVICE_UNAVAILABLE";
					break;


			}

			Log.d("TranslatorApp", "Billing: "+billingResult.getResponseCode());
			if (analytics != null)
				analytics.trackEvent(context, "Subscription", "Result", "Error: "+ billingError);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.subscribe_error), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Runs only for an OK result. It builds a pipe-separated record of userId, first product id,
	 * token, purchase time, order id, package name, state and an acknowledged flag of 1 or 0, so a
	 * purchased, unacknowledged item ends in "|1|0". The record is stored encoded under
	 * "purchaseInfo".
	 */
	private void savePurchase(Purchase purchase, BillingResult billingResult) {
		if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
			String itemSku = purchase.getProducts().get(0);
			String token = purchase.getPurchaseToken();
			String purchaseTime = String.valueOf(purchase.getPurchaseTime());
			String orderId = purchase.getOrderId();
			String packageName=purchase.getPackageName();
			String purchaseState = String.valueOf(purchase.getPurchaseState());
			boolean isAckdBool = purchase.isAcknowledged();
			int isAcknowledged = 0;
			if (isAckdBool)
				isAcknowledged = 1;

			String purchaseData = userId+"|"+itemSku+"|"+token+"|"+purchaseTime+"|"+orderId+"|"+packageName+"|"+ purchaseState+"|"+isAcknowledged;
			//save preference here
			Editor editor = prefs.edit();

			editor.putString("purchaseInfo", utils.encodeCharCodes(purchaseData));
			// isPurchased is what onCreate reads to disable the buy button on later visits.
			editor.putBoolean("isPurchased", true);
			editor.apply();
			FCMService.getInstance().registerToken(context);
			analytics.trackEvent(context, "Subscription", "Success", "From: "+ utils.getCountryCode(context));
			// The static flag survives the restart below, so the new instance's onResume shows the
			// success dialog and then resets it.
			Translator.purchaseCompleted = true;
			Intent intent = new Intent(this, SubscriptionActivity.class);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			startActivity(intent);
			finish();

		}

	}

	/**
	 * Resume-time check: owned subscriptions that are purchased but still unacknowledged go
	 * straight to consumePurchase, to be acknowledged and saved on this visit. Non-OK results are
	 * ignored.
	 */
	private void onPurchasesQueried(BillingResult billingResult, List<Purchase> purchasesList) {
		if (billingResult.getResponseCode() == BillingResponseCode.OK) {
			for (Purchase purchase: purchasesList) {
				if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
					// 1 PURCHASED, 2 PENDING
					consumePurchase(purchase);
				}
			}
		}
	}
	private void onBuyClicked(ProductDetails productDetailsInfo, View view) {
		prefsEditor.putInt("removeAds", 2).apply(); // 2 in progress

		launchBillingFlow(productDetailsInfo);
	}



	/**
	 * Binds the buy button only when the returned list contains the "translator_monthly" id; until
	 * then this class gives the button no click listener.
	 */
	private void onProductDetailsReceived(BillingResult billingResult,  List<ProductDetails> productDetailsList) {
		for (ProductDetails product: productDetailsList) {
			if (product.getProductId().equals("translator_monthly")) {

				product.getSubscriptionOfferDetails();

				buyButton.setOnClickListener(v -> onBuyClicked(product, v));
			}
		}
	}

	/**
	 * Adds a grey overlay with a centered 120x120 pixel indeterminate spinner over the content
	 * view, then opens the purchase screen for the product.
	 */
	private void launchBillingFlow(ProductDetails productDetails) {
		if (Translator.billingClient == null) return;

		ViewGroup layout = activity.findViewById(android.R.id.content);
		RelativeLayout parent = new RelativeLayout(context);
		int bgColor = getResources().getColor(R.color.light_grey_color);
		parent.setBackgroundColor(bgColor);

		ProgressBar progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(120, 120);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		parent.addView(progressBar,params);
		layout.addView(parent);

		// An offer is required for subscriptions; the first offer's token is used.
		ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
				ImmutableList.of(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(productDetails)
								.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
								.build()
				);


		// Launch the billing flow
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.build();

		Translator.billingClient.launchBillingFlow(activity, billingFlowParams);

	}

	/**
	 * Acknowledges by token and saves the purchase from the acknowledgement result. savePurchase
	 * ignores any non-OK result, so nothing is stored on failure; a null purchase is ignored.
	 */
	private void consumePurchase(Purchase purchase) {
		if (purchase == null) return;

		AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();

		Translator.billingClient.acknowledgePurchase(params, billingResult -> {
			savePurchase(purchase, billingResult);
		});
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		context = this;
		activity = this;

		prefs = utils.getPreferences(this);
		boolean isPurchased = prefs.getBoolean("isPurchased", false);

		userId = utils.getOrCreateUserId(context);
		buyButton = findViewById(R.id.buyButton);

		prefsEditor = prefs.edit();

		// removeAds is set to 1 on every open, before a buy click sets it to 2.
		prefsEditor.putInt("removeAds", 1).apply();

		if (analytics != null)
			analytics.trackScreen(this, "Subscription");

		// Without a network no client is built, so the buy button is not enabled from here and
		// onResume skips its purchase check.
		if (utils.isNetworkAvailable(context)) {

			Translator.billingClient = BillingClient.newBuilder(Translator.getInstance())
					.enablePendingPurchases()
					.setListener((billingResult, purchases) -> {
						onPurchasesUpdated(billingResult, purchases);
					})
					.build();

			startConnection();

		}
		if (isPurchased) {
			buyButton.setEnabled(false);
		}


		TextView manageTextview = findViewById(R.id.gplay);
		manageTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (utils.isNetworkAvailable(context)) {
					// Opens the Play subscriptions page for this product and package; without a
					// network the tap does nothing.
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/account/subscriptions?sku=translator_monthly&package=" + context.getPackageName())));
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		endConnection();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Clearing the client on pause means a later onResume in the same instance finds no client
		// and skips the owned-purchase query.
		endConnection();
	}
	@Override
	public void onResume() {
		super.onResume();

		if (utils.isNetworkAvailable(context)) {
			if (Translator.billingClient != null) {
				Translator.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), (billingResult, purchasesList) -> {
					onPurchasesQueried(billingResult, purchasesList);

				});
			}
		}

		if (Translator.purchaseCompleted) {
			showSuccessDialog();
			Translator.purchaseCompleted = false;
		}


	}

	@Override
	public void onStop() {
		super.onStop();
	}


}
