/*
 * Shows either a remote page or an inline HTML string in an observable web view, with a progress
 * bar that follows page loading. newInstance chooses the source, with a link taking precedence
 * over HTML. onCreateView applies the settings, which starts loading, and then installs the client
 * that routes clicked links. Back walks the web history, while the main activity's floating
 * button, set up on resume and hidden on pause, opens the current URL in an external browser. The
 * link and HTML survive recreation through saved state.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.widget.ObservableWebView;
import com.meldavo.widget.floatingbutton.CustomFloatingActionButton;

public class WebviewFragment extends BaseFragment implements View.OnClickListener {
	ObservableWebView webView;
	ProgressBar progressBar;
	/**
	 * newInstance sets at most one of link and htmlString; title is a localisation key looked up
	 * in onResume.
	 */
	private String link = null;
	private String title = null;
	private String htmlString=null;

	public static WebviewFragment newInstance(String title, String link, String htmlString) {
		WebviewFragment webviewFragment = new WebviewFragment();
		if (title != null) {
			webviewFragment.title = title;
		}
		if (link != null) {
			webviewFragment.link = link;
		} else if (htmlString != null) {
			webviewFragment.htmlString = htmlString;
		}

		return webviewFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.webview_fragment, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		webView = (ObservableWebView) v.findViewById(R.id.webview);
		setWebview(webView);
		setWebViewPreferences();
		setWebviewClient();
		return v;
	}

	@Override
	public void onResume() {
		if (!TextUtils.isEmpty(title)) {
			getActivity().setTitle(LocalizationManager.getString(title));
		}
		super.onResume();
		configureFloatingButton();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Swapping in a plain client detaches the anonymous client, which refers to this fragment,
		// before the view reference is dropped.
		if (webView != null) {
			webView.setWebViewClient(new WebViewClient());
		}
		webView = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		handleFloatingButtonVisibility(View.GONE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back is consumed only when the web history can go back; otherwise returning false leaves
		// it to the caller.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				if (!TextUtils.isEmpty(htmlString) && webView.getUrl().equalsIgnoreCase("about:blank")) {
					// back at the blank start page, so the HTML content has to be loaded again
					webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		outState.putString("link", link);
		outState.putString("htmlString", htmlString);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			this.link = savedInstanceState.getString("link");
			this.htmlString = savedInstanceState.getString("htmlString");
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null && v.getTag() != null && v.getTag().equals(R.id.openURLButton)) {
			if (webView != null) {
				String webUrl = webView.getUrl();
				if (webUrl != null) {
					if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
						webUrl = "http://" + webUrl;
					}
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
					startActivity(browserIntent);
				}
			}
		}
	}

	private void setWebViewPreferences() {
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setFocusableInTouchMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// All cookies are removed before each load, so pages start without stored cookies.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		// Wide viewport is turned on only for links. Inline HTML is loaded with a null base URL,
		// which gives it the about:blank address that onKey checks for.
		if (!TextUtils.isEmpty(link)){
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webView.loadUrl(link);
		} else if (!TextUtils.isEmpty(htmlString)) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		}

	}

	private void setWebviewClient() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView wv, final String url) {
				if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					if (url.endsWith("pdf") || url.endsWith("PDF")) {
						if (!url.startsWith("http://docs.google") && !url.startsWith("https://docs.google")) {

							String newUrl = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
							webView.loadUrl(newUrl);
						} else {
							webView.loadUrl(url);
						}
					} else if (url.startsWith("meglink") || url.startsWith("meg-")) {
						FragmentLauncher.handleMeglink(getActivity(), "", url, 0, null);
					}else {
						webView.loadUrl(url);
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
				// Asks the user whether to continue past the certificate error: continue lets the
				// load proceed, while cancel aborts it and clears the remembered SSL choices. When
				// the fragment is detached or the activity is finishing, no dialog is shown and
				// the handler is not called.
				if (getActivity() != null) {
					AlertDialog.Builder sslErrorPromptBuilder = new AlertDialog.Builder(getActivity());
					AlertDialog errorDialog = sslErrorPromptBuilder.setTitle(getActivity().getResources().getString(R.string.ssl_error_title))
							.setMessage(getActivity().getResources().getString(R.string.ssl_error_message))

							.setPositiveButton(LocalizationManager.getString("continue"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									sslErrorHandler.proceed();
									dialog.cancel();
								}
							}).setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									sslErrorHandler.cancel();
									webView.clearSslPreferences();
									dialog.cancel();
								}
							}).create();
					if (errorDialog != null && !errorDialog.isShowing() && !getActivity().isFinishing()) {
						errorDialog.show();
					}

				}
			}
		});
	}

	private void configureFloatingButton() {
		// Casts the host to MainActivity, so it only works inside that activity. When the button
		// exists, it is attached to the web view's scroll detector if a view is present, tagged so
		// onClick recognises it, and given an icon tinted with the event's primary colour.
		CustomFloatingActionButton floatingActionButton = ((MainActivity) getActivity()).getFloatingActionButton();
		if (floatingActionButton != null) {
			if (webView != null) {
				floatingActionButton.attachToWebView(getWebviewScrollDetector());
			}
			floatingActionButton.setOnClickListener(this);
			floatingActionButton.setTag(R.id.openURLButton);
			floatingActionButton.setSize(0);
			Drawable drawable = getActivity().getResources().getDrawable(R.drawable.action_open_in_browser);
			drawable.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
			floatingActionButton.setIconDrawable(drawable);
			floatingActionButton.setColorNormalResId(android.R.color.white);
			floatingActionButton.setColorPressedResId(android.R.color.darker_gray);
			handleFloatingButtonVisibility(View.VISIBLE);
		}

	}
}
