/*
 * Picks and shows one banner-style ad in a caller's LinearLayout by walking a fallback chain of ad
 * sources: a Google banner falls back to a Facebook native banner, then a Wortise banner, then a
 * Google native ad, which falls back to the Google banner again. Each counted failure raises a
 * shared counter. Once the counter passes its limit, every loader hands off to loadWebBanner,
 * which loads an HTML banner page into a WebView. All state lives in the single BANNER constant,
 * so every screen shares the same ad objects and failure budget. pauseAds, resumeAds and
 * destroyAds act on whatever the last loads left in the fields.
 */
package app.translator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.wortise.ads.banner.BannerAd;

import ingles.espanol.R;
import ingles.espanol.Translator;

import java.util.ArrayList;
import java.util.List;

public enum BannerAdManager {
	BANNER;

	/**
	 * Failure budget for the chain. failureCount starts at 1, and each counted failure adds one.
	 * Loaders try ad networks while the count is 6 or less. After six counted failures (count 7),
	 * every loader goes straight to loadWebBanner. Nothing in this enum lowers the count, so the
	 * budget spans every screen that uses BANNER.
	 */
	private final int maxFailures = 6;
	private final AnalyticsTracker analytics;
	private final TranslatorHelper policy;
	private int failureCount = 1;
	private NativeBannerAd fbBannerAd;
	private LinearLayout fbNativeView;
	/**
	 * Last layout handed to any loader; loadWebBanner searches it for the WebView and destroyAds
	 * empties it.
	 */
	private LinearLayout container;
	private NativeAdLayout fbAdContainer;
	private AdView adView;
	private NativeAdView nativeAdView;
	private WebView webView;
	private WebView popupWebView;
	private BannerAd wortiseBanner;
	private NativeAd nativeAd;
	private boolean webError;
	/**
	 * Set by loadGoogleNative from detailNumber and passed to populateNativeAd to pick the zoom
	 * variant of the native binding.
	 */
	boolean zoom = false;

	/**
	 * Both helpers are the single constants of other enums, so every caller shares them.
	 */
	BannerAdManager() {
		analytics = AnalyticsTracker.TRANSLATOR;
		policy = TranslatorHelper.TRANSLATOR;
	}

	private void incrementFailures() {
		failureCount++;
	}

	/**
	 * detailNumber 1 gives a full-width, auto-height banner on banner_ad_unit_id. Any other value,
	 * including 0 or 3, gives a 300x250 MEDIUM_RECTANGLE on the zoom unit ID.
	 */
	public void loadGoogleBanner(final Context context, final Activity activity, final int detailNumber, final LinearLayout layout) {

		container = layout;
		AdSize adSize;
		String bannerId;

		if (detailNumber == 1) {
			bannerId = context.getResources().getString(R.string.banner_ad_unit_id);
			adSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
		} else {
			bannerId = context.getResources().getString(R.string.banner_ad_unit_id_zoom);
			adSize = AdSize.MEDIUM_RECTANGLE;
		}

		if (failureCount <= maxFailures) {

			// Google disabled or a null layout moves on to Facebook without counting a failure.
			if (Translator.googleAdsEnabled && layout != null) {
				// Built on the application context.
				// The previous one is released first.
				if (adView != null) {
					adView.destroy();
				}
				adView = new AdView(context.getApplicationContext());
				adView.setAdSize(adSize);
				adView.setAdUnitId(bannerId);
				layout.setGravity(android.view.Gravity.CENTER);
				AdRequest.Builder adBuilder = new AdRequest.Builder();
				adView.loadAd(adBuilder.build());

				// The view is added to the layout only in onAdLoaded, so a failed load only has to
				// take adView back out.
				adView.setAdListener(new AdListener() {

					@Override
					public void onAdOpened() {
						//do nothing
					}

					@Override
					public void onAdFailedToLoad(LoadAdError errorCode) {
						// Counted failure: removes the banner, logs the error, bumps the budget
						// and tries Facebook next.
						layout.removeView(adView);
						analytics.trackEvent(context, "Google Ads", "Banner", "Error: " + errorCode);
						incrementFailures();
						loadFacebookBanner(context, activity, detailNumber, layout);
					}

					@Override
					public void onAdClicked() {
						analytics.trackEvent(context, "Google Ads", "Banner", "Click");
					}

					@Override
					public void onAdClosed() {
						analytics.trackEvent(context, "Google Ads", "Banner", "Closed");
					}

					@Override
					public void onAdLoaded() {
						// Clearing first replaces whatever an earlier loader or an older ad left
						// in the layout.
						layout.removeAllViews();
						layout.addView(adView);
					}
				});
			} else {
				//move on to next ad service
				loadFacebookBanner(context, activity, detailNumber, layout);
			}
		} else {
			loadWebBanner(context, activity, detailNumber, layout);
		}
	}

	/**
	 * A null layout returns at once with no fallback. detailNumber 1 picks the normal native
	 * layout and 2 picks the zoom one. Any other value leaves the ad unit ID null, so the call
	 * drops to loadGoogleBanner uncounted.
	 */
	public void loadGoogleNative(final Context context, final Activity activity, final int detailNumber, final LinearLayout layout) {

		container = layout;
		if (layout == null) {
			return;
		}

		int id = 0;
		String nativeAdId = null;

		if (detailNumber == 1) {
			nativeAdId = context.getResources().getString(R.string.native_ad_unit_id);
			zoom = false;
			id = R.layout.admob_native;
		} else if (detailNumber == 2) {
			nativeAdId = context.getResources().getString(R.string.native_zoom_unit_id);
			zoom = true;
			id = R.layout.admob_native_zoom;
		}

		if (failureCount <= maxFailures) {

			if (Translator.googleAdsEnabled) {
				if (nativeAdId != null && !nativeAdId.equals("")) {
					AdLoader.Builder builder = new AdLoader.Builder(context, nativeAdId);
					final int inflateLayoutId = id;

					builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(NativeAd ad) {
							// An ad that arrives while the activity is finishing or being
							// recreated is destroyed unshown, so it never inflates views into a
							// dying window.
							if (activity.isFinishing() || activity.isChangingConfigurations()) {
								ad.destroy();
								return;
							}
							// Only one native ad is held; the old one is destroyed before the
							// field points at the new one.
							if (nativeAd != null) {
								nativeAd.destroy();
							}
							nativeAd = ad;
							nativeAdView = (NativeAdView) activity.getLayoutInflater().inflate(inflateLayoutId, null);
							policy.populateNativeAd(nativeAd, nativeAdView, zoom);
							layout.removeAllViews();
							layout.addView(nativeAdView);
						}
					});

					VideoOptions videoOptions = new VideoOptions.Builder()
							.setStartMuted(true)
							.build();

					NativeAdOptions adOptions = new NativeAdOptions.Builder()
							.setVideoOptions(videoOptions)
							.build();

					builder.withNativeAdOptions(adOptions);

					AdRequest.Builder requestBuild = new AdRequest.Builder();

					// Failures here are counted and go back to loadGoogleBanner, closing the loop
					// of the chain.
					final com.google.android.gms.ads.AdLoader adLoader = builder.withAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(LoadAdError errorCode) {
							layout.removeView(nativeAdView);
							analytics.trackEvent(context, "Admob", "Native", "Error: " + errorCode.toString());
							incrementFailures();
							loadGoogleBanner(context, activity, detailNumber, layout);
						}

						@Override
						public void onAdClicked() {
							analytics.trackEvent(context, "Admob", "Native", "Click");
						}

						@Override
						public void onAdClosed() {
							analytics.trackEvent(context, "Admob", "Native", "Closed");
						}
					}).build();

					adLoader.loadAd(requestBuild.build());
				} else {
					loadGoogleBanner(context, activity, detailNumber, layout);
				}
			} else {
				// Unlike the banner's disabled path, this one counts a failure, so the loop still
				// ends. With Google and Wortise off and Facebook unavailable, the count goes:
				// Facebook 2, Wortise uncounted, native 3, Facebook 4, native 5, Facebook 6,
				// native 7. Then Facebook sees 7 > 6 and calls loadWebBanner.
				incrementFailures();
				loadFacebookBanner(context, activity, detailNumber, layout);
			}
		} else {
			loadWebBanner(context, activity, detailNumber, layout);
		}
	}

	public void loadFacebookBanner(final Context context, final Activity activity, final int detailNumber, final LinearLayout layout) {

		container = layout;
		if (failureCount <= maxFailures) {
			// Needs isFacebookInstalled, the Facebook flag and a layout. Otherwise the failure is
			// counted and Wortise is tried.
			if (policy.isFacebookInstalled(context) && Translator.facebookAdsEnabled && layout != null) {
				if (fbBannerAd != null) {
					fbBannerAd.destroy();
				}
				fbBannerAd = new NativeBannerAd(context, context.getResources().getString(R.string.facebookBannerNative));
				NativeAdListener nativeAdListener = new NativeAdListener() {

					@Override
					public void onMediaDownloaded(Ad ad) {
						//do nothing
					}

					@Override
					public void onError(Ad ad, AdError adError) {
						analytics.trackEvent(context, "Facebook Ads", "Native", "Error: " + adError.getErrorMessage());
						layout.removeView(fbNativeView);
						incrementFailures();
						loadWortiseBanner(context, activity, detailNumber, layout);
					}

					@Override
					public void onAdLoaded(Ad ad) {

						// The ad is drawn into the activity's native_banner_ad_container, not into
						// layout, which is only emptied. Without that container nothing is shown
						// and no fallback runs.
						if (fbBannerAd != null) {
							// Drops any earlier view registration before a freshly inflated view
							// is registered below.
							fbBannerAd.unregisterView();
							fbAdContainer = activity.findViewById(R.id.native_banner_ad_container);
							if (fbAdContainer != null) {
								fbAdContainer.setVisibility(View.VISIBLE);
								LayoutInflater inflater = LayoutInflater.from(activity);
								fbNativeView = (LinearLayout) inflater.inflate(R.layout.fb_native, fbAdContainer, false);
							}
							if (fbNativeView != null && fbAdContainer != null) {
								layout.removeAllViews();
								fbAdContainer.removeAllViews();
								fbAdContainer.addView(fbNativeView);
								MediaView nativeAdIcon = fbNativeView.findViewById(R.id.native_ad_icon);
								TextView adTitle = fbNativeView.findViewById(R.id.native_ad_title);
								TextView adBody = fbNativeView.findViewById(R.id.native_ad_body);
								Button cta = fbNativeView.findViewById(R.id.native_ad_call_to_action);
								adTitle.setText(fbBannerAd.getAdvertiserName());
								adBody.setText(fbBannerAd.getAdBodyText());
								cta.setText(fbBannerAd.getAdCallToAction());
								LinearLayout adChoicesContainer = activity.findViewById(R.id.ad_choices_container);

								// The ad-choices icon is put at index 0 of the activity's
								// ad_choices_container after older children are removed.
								AdOptionsView adOptionsView = new AdOptionsView(context, fbBannerAd, fbAdContainer);
								adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.primaryColor));
								adOptionsView.setSingleIcon(true);
								adOptionsView.setIconSizeDp(14);
								adChoicesContainer.removeAllViews();
								adChoicesContainer.addView(adOptionsView, 0);
								// Icon, title, body and call-to-action button are the views that
								// take ad clicks.
								List<View> clickableViews = new ArrayList<>();
								clickableViews.add(nativeAdIcon);
								clickableViews.add(adTitle);
								clickableViews.add(adBody);
								clickableViews.add(cta);
								fbBannerAd.registerViewForInteraction(fbNativeView, nativeAdIcon, clickableViews);
							}
						} else {
							// A null ad at load time is logged and passed to Wortise without
							// counting a failure.
							analytics.trackEvent(context, "Facebook Ads", "Native", "Error: null onAdLoaded");
							layout.removeView(fbNativeView);
							loadWortiseBanner(context, activity, detailNumber, layout);
						}
					}

					@Override
					public void onLoggingImpression(Ad ad) {
						//do nothing
					}

					@Override
					public void onAdClicked(Ad ad) {
						analytics.trackEvent(context, "Facebook Ads", "Native", "Click");
					}
				};

				// The listener travels in the load config, so it must be built before loadAd.
				NativeAdBase.NativeLoadAdConfig config = fbBannerAd.buildLoadAdConfig()
						.withAdListener(nativeAdListener)
						.build();

				fbBannerAd.loadAd(config);
			} else {
				//go to next step
				incrementFailures();
				loadWortiseBanner(context, activity, detailNumber, layout);
			}
		} else {
			loadWebBanner(context, activity, detailNumber, layout);
		}
	}

	/**
	 * Last stage of the chain. It has no failure budget check and needs only a layout and an
	 * available network. It finds the WebView iframe_ban inside the layout and does nothing if it
	 * is absent. The page URL is serverUrl + "/inc/" + package name + suffix. For package a.b and
	 * detailNumber 2, it ends in "/inc/a.b.squa.html".
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWebBanner(final Context context, final Activity activity, final int detailNumber, LinearLayout layout) {

		container = layout;
		if (layout != null && policy.isNetworkAvailable(context)) {
			String url;
			if (detailNumber == 2) {
				url = ".squa.html";
			} else {
				url = ".ban.html";
			}
			webView = container.findViewById(R.id.iframe_ban);

			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				WebSettings webSettings = webView.getSettings();
				// The third-party cookie switch only exists from API 21, hence the version check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
				}
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setSupportMultipleWindows(true);

				String adUrl = context.getResources().getString(R.string.serverUrl) + "/inc/" + context.getPackageName() + url;

				// Pop-up windows opened by the page are handled here only when policy reports that
				// package as installed.
				if (policy.isPackageInstalled(context, "com.android.chrome")) {

					webView.setWebChromeClient(new WebChromeClient() {

						@Override
						public boolean onCreateWindow(WebView view, boolean isDialog,
													  boolean isUserGesture, Message resultMsg) {

							// The new window is a throwaway WebView; navigation in it is handed to
							// openUrlInBrowser.
							// The previous one is released first.
							if (popupWebView != null) {
								popupWebView.destroy();
							}
							WebView newWebView = new WebView(view.getContext());
							popupWebView = newWebView;
							// The new WebView must be set on the transport and the message sent
							// back before the page's window request gets its window.
							WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
							transport.setWebView(newWebView);
							resultMsg.sendToTarget();

							newWebView.setWebViewClient(new WebViewClient() {

								@Override
								@SuppressLint("NewApi")
								public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
									String url = request.getUrl().toString();
									return shouldOverrideUrlLoading(view, url);
								}

								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									// Any non-empty URL in the popup goes to the browser, and
									// returning true keeps the popup itself from loading anything.
									if (url != null && !url.isEmpty()) {
										policy.openUrlInBrowser(context, url);
										return true;
									}
									return false;
								}
							});

							return true;
						}
					});
				}

				// the banner page itself stays in the view, other links open outside
				final String pageSuffix = url;
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {

						// With detailNumber 1, an https link to another page goes to the browser
						// and returns true. A URL ending in ".ban.html" stays in the view. A
						// scheme other than http, https or market returns false and is left to the
						// WebView.
						if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(pageSuffix)) {
							policy.openUrlInBrowser(context, url);
							return true;
						} else {
							return false;
						}
					}

					@Override
					public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
						super.doUpdateVisitedHistory(view, url, isReload);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// webError is reset in onPageStarted and set here. onPageFinished then
						// hides the view with INVISIBLE, which still keeps its space in the
						// layout.
						webError = true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						if (webError && webView != null) {
							webView.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						webError = false;
					}

					@Override
					public void onLoadResource(WebView view, String url) {
						//do nothing
					}
				});

				webView.loadUrl(adUrl);
			}
		}
	}

	/**
	 * Wortise: a disabled flag or null layout moves to loadGoogleNative uncounted, and a failed
	 * load moves there counted.
	 */
	public void loadWortiseBanner(final Context context, final Activity activity, final int detailNumber, final LinearLayout layout) {

		container = layout;
		if (failureCount <= maxFailures) {

			if (Translator.wortiseAdsEnabled && layout != null) {
				final BannerAd banner = new BannerAd(context);
				wortiseBanner = banner;
				// Uses an anchored adaptive size worked out from the layout it will sit in.
				banner.setAdSize(com.wortise.ads.AdSize.getAnchoredAdaptiveBannerAdSize(layout));
				banner.setAdUnitId(context.getResources().getString(R.string.wortise_banner));
				layout.setGravity(android.view.Gravity.CENTER);
				banner.loadAd();

				banner.setListener(new BannerAd.Listener() {

					@Override
					public void onBannerClicked(BannerAd bannerAd) {
						analytics.trackEvent(context, "Wortise", "Banner", "Click");
					}

					@Override
					public void onBannerFailed(BannerAd bannerAd, com.wortise.ads.AdError adError) {
						layout.removeView(banner);
						analytics.trackEvent(context, "Wortise", "Banner", "Error: " + adError);
						incrementFailures();
						loadGoogleNative(context, activity, detailNumber, layout);
					}

					@Override
					public void onBannerLoaded(BannerAd bannerAd) {
						// As with the Google banner, the layout is cleared so the new banner
						// replaces earlier content.
						layout.removeAllViews();
						layout.addView(banner);
					}
				});
			} else {
				loadGoogleNative(context, activity, detailNumber, layout);
			}
		} else {
			loadWebBanner(context, activity, detailNumber, layout);
		}
	}

	/**
	 * Only hides the layout; its children stay attached, unlike clearLayout.
	 */
	public void hideLayout(LinearLayout layout) {
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Releases each held ad object and the popup WebView, then empties the last container.
	 */
	public void destroyAds() {

		if (fbBannerAd != null) {
			fbBannerAd.destroy();
		}

		if (adView != null) {
			adView.destroy();
		}

		if (webView != null) {
			webView.destroy();
		}

		if (popupWebView != null) {
			popupWebView.destroy();
		}

		if (wortiseBanner != null) {
			wortiseBanner.destroy();
		}

		if (this.container != null) {
			this.container.removeAllViews();
		}

		if (nativeAd != null) {
			nativeAd.destroy();
		}
	}

	/**
	 * Only the Google banner and the web view are paused; the Facebook and Wortise ads are left
	 * alone.
	 */
	public void pauseAds(Context context) {

		if (adView != null) {
			adView.pause();
		}

		// The web view is paused only when the network check passes; it is always resumed.
		if (policy.isNetworkAvailable(context) && webView != null) {
			webView.onPause();
		}
	}

	public void resumeAds(Context context) {

		if (adView != null) {
			adView.resume();
		}

		if (webView != null) {
			webView.onResume();
		}
	}

	/**
	 * Releases just the Google native ad and leaves the other ads running.
	 */
	public void destroyNativeAd() {
		if (nativeAd != null) {
			nativeAd.destroy();
		}
	}

	/**
	 * Empties the layout and also takes it out of the layout pass with GONE.
	 */
	public void clearLayout(LinearLayout layout) {
		if (layout != null) {
			layout.removeAllViews();
			layout.setVisibility(View.GONE);
		}
	}
}
