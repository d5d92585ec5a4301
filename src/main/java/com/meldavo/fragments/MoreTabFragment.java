/*
 * Shows one configurable item in a WebView. setValues supplies a type, title, value and HTML
 * description, and onCreateView then loads either the value as a URL (link type) or the
 * description written to a cache file (detail type). A custom WebViewClient routes each
 * navigation: mail and phone links go to other apps, PDF links are wrapped in a viewer URL,
 * app-internal links go to FragmentLauncher, and all other URLs stay in the same WebView. For link
 * items the activity's floating button is set up on resume to open the current page in a browser
 * and is hidden on pause.
 */
package com.meldavo.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.widget.ObservableWebView;
import com.meldavo.widget.floatingbutton.CustomFloatingActionButton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MoreTabFragment extends BaseFragment implements View.OnClickListener {

	public final static String TYPE_LINK = "link";
	public final static String TYPE_PHONE = "phone";
	public final static String TYPE_IMAGE = "image";
	public final static String TYPE_MARKET = "market";
	public final static String TYPE_DETAIL = "detail";

	/**
	 * Filled by setValues or restoreInstanceState; onCreateView and configureFloatingButton read
	 * them, so one of these must run before the view is created.
	 */
	private String type, description, title, value;
	ObservableWebView webView;
	ContentValues moreTabValues;

	/**
	 * Set from outside before the view is built; showWebView reads it to choose both the wide
	 * viewport setting and the default zoom level.
	 */
	boolean useWideViewPort = false;

	public MoreTabFragment() {}

	public void setUseWideViewPort(boolean useWideViewPort){
		this.useWideViewPort = useWideViewPort;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = null;

		view = inflater.inflate(R.layout.more_tab_item, container, false);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_bar);
		progress.setVisibility(View.VISIBLE);
		
		webView = (ObservableWebView) view.findViewById(R.id.more_tab_webview);
		// A scale of 0 leaves the initial zoom to the WebView's own default.
		webView.setInitialScale(0);
		
		setWebview(webView);

		// Only link and detail types load anything; a null type or any other type constant leaves
		// the progress bar visible and the WebView empty.
		if (type != null) {
			if (type.equalsIgnoreCase(TYPE_LINK)) {
				showWebView(progress, value);
			} else if (type.equalsIgnoreCase(TYPE_DETAIL)) {
				if (description != null) {
					showWebView(progress, getDescriptionUrl(getActivity(), description));
				} else {
					if (progress != null) {
						progress.setVisibility(View.GONE);
					}
				}
			}
		}

		return view;

	}

	@Override
	public void onResume() {
		// The title is set before super.onResume so the toolbar shows this item's title.
		getActivity().setTitle (title); // Toolbar title
		super.onResume();
		configureFloatingButton();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		handleFloatingButtonVisibility(View.GONE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {


		// Acting only on ACTION_UP keeps the key-down event of the same press from stepping back a
		// second time.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if(this.getView() != null) {
				WebView wv = (WebView) this.getView().findViewById(R.id.more_tab_webview);
				if (wv != null && wv.canGoBack()) {
					wv.goBack();
					// Returning true consumes the back press; false lets the caller handle it, for
					// example when there is no history left.
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
		// Keys must stay identical to the ones read in restoreInstanceState; value is stored under
		// "link" whatever the type is.
		outState.putString(EntityColumns.MORE_TAB.TITLE, title);
		outState.putString("description", description);
		outState.putString("type", type);
		outState.putString("link", value);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(EntityColumns.MORE_TAB.TITLE);
			description = savedInstanceState.getString("description");
			type = savedInstanceState.getString("type");
			value = savedInstanceState.getString("link");
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// The tag is set in configureFloatingButton, so only the open-in-browser button
			// reaches this branch.
			if (v.getTag() != null && v.getTag().equals(R.id.openURLButton)){
				if (webView != null) {
					String url = webView.getUrl();
					if (url != null) {
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}
				}
			}
		}
		
	}
	
	/**
	 * Must be called before the fragment's view is created; the whole ContentValues is kept while
	 * type, description and value are copied out of it.
	 */
	public void setValues(String title, ContentValues moreTabValues) {
		this.moreTabValues = moreTabValues;
		this.type = moreTabValues.getAsString(EntityColumns.MORE_TAB.TYPE);
		this.description = moreTabValues.getAsString(EntityColumns.MORE_TAB.DESCRIPTION);
		this.title = title;
		this.value = moreTabValues.getAsString(EntityColumns.MORE_TAB.VALUE);
	}


	private void showWebView(final ProgressBar progressBar, final String link) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// With wide viewport on, the default zoom is also set to FAR below; otherwise MEDIUM.
		webView.getSettings().setUseWideViewPort(useWideViewPort);

		webView.setFocusableInTouchMode(true);
		if (useWideViewPort){
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}else {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		webView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		webView.loadUrl(link);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} else {
					// The suffix test is case-sensitive and matches only all-lowercase or
					// all-uppercase endings.
					if (url.endsWith("pdf") || url.endsWith("PDF")) {
						// URLs already on the viewer host are loaded directly, so a viewer page is
						// not wrapped a second time.
						if(url.startsWith("http://docs.google") || url.startsWith("https://docs.google")){
							webView.loadUrl(url);
						} else {
							// Show PDFs through the Google Docs viewer
							String newUrl = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
							webView.loadUrl(newUrl);
						}
					} else if (url.startsWith("meglink") || url.startsWith("meg-")) {
						// App-internal links are handed to FragmentLauncher instead of being
						// loaded in the WebView.
						FragmentLauncher.handleMeglink(getActivity(), "", url, 0, null);
					}else{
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
			
			public void onPageFinished(WebView view, final String url) {
				// Any page finishing, including a redirect step, hides the progress bar shown
				// again by onPageStarted.
				progressBar.setVisibility(View.GONE);
		    }

			@Override
			public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
				// Without an attached activity no dialog can be built, and the SSL handler
				// receives neither proceed nor cancel.
				if(getActivity() != null) {
					final AlertDialog.Builder sslErrorPromptBuilder =
							new AlertDialog.Builder(getActivity());
					final AlertDialog errorDialog = sslErrorPromptBuilder.setTitle(getActivity().getResources().getString(R.string.ssl_error_title))
							.setMessage(getActivity().getResources().getString(R.string.ssl_error_message))
							.setPositiveButton(LocalizationManager.getString("continue"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											// Continue lets the load go on despite the certificate
											// error.
											sslErrorHandler.proceed();
											dialog.cancel();
										}
									}
							).setNegativeButton(LocalizationManager.getString("cancel"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											sslErrorHandler.cancel();
											// Cancel stops the load and clears the remembered SSL
											// choices, so the next error prompts again.
											webView.clearSslPreferences();
											dialog.cancel();
										}
									}
							)
							.create();
					// Showing a dialog on a finishing activity would fail, so it is shown only
					// while the activity is alive.
					if (errorDialog != null && !errorDialog.isShowing() && !getActivity().isFinishing()){
						errorDialog.show();
					}
				}
			}
		});
	}
	
	private String getDescriptionUrl(Context context, String description){
		
		File descriptionFile = new File(context.getCacheDir(), "description.html");
		FileWriter fileWritter = null;
		try {
			fileWritter = new FileWriter(descriptionFile);
			fileWritter.write(description);
			fileWritter.flush();
			fileWritter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileWritter != null) {
				try {
					fileWritter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return "file://" + descriptionFile.getAbsolutePath(); 
	}

	private void configureFloatingButton() {
		// Only link items get the open-in-browser button; other types leave the activity's button
		// as it is.
		if (type != null && type.equalsIgnoreCase(TYPE_LINK)) {
			// Assumes the host activity is MainActivity; any other host would fail this cast.
			CustomFloatingActionButton customFloatingActionButton = ((MainActivity) getActivity()).getFloatingActionButton();
			if (customFloatingActionButton != null) {

				if (webView != null) {
					customFloatingActionButton.attachToWebView(getWebviewScrollDetector());
				}

				customFloatingActionButton.setOnClickListener(this);
				customFloatingActionButton.setTag(R.id.openURLButton);
				customFloatingActionButton.setSize(0);
				Drawable openInBrowserDrawable = getActivity().getResources().getDrawable(R.drawable.action_open_in_browser);
				// The icon is tinted with the current event's primary color and drawn on a white
				// button.
				openInBrowserDrawable.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
				customFloatingActionButton.setIconDrawable(openInBrowserDrawable);
				customFloatingActionButton.setColorNormalResId(android.R.color.white);
				customFloatingActionButton.setColorPressedResId(android.R.color.darker_gray);
				handleFloatingButtonVisibility(View.VISIBLE);
			}
		}
	}
}
