/*
 * Shows at most one row, a WebView holding one cursor column's HTML, and keeps that row and the
 * last loaded text between calls so the page loads only when the text changes. getDescription
 * reads the first cursor row and serves both getCount and getView, so the count is zero whenever
 * the column is absent, null or empty. A WebViewClient set at load time turns each navigation into
 * a handleMeglink call.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.listview.ListViewItemClickListenerImpl;
import com.meldavo.main.FragmentLauncher;

/**
 * One row with the HTML of a text column, shown in a WebView with the app's font. Tapped links go
 * through the app's meglink handling instead of loading inside the row.
 */
public class DescriptionInWebviewSectionAdapter extends MegCursorAdapter {

	Context context;
	int layout;
	private String databaseColumn;
	/**
	 * The one inflated row, returned by every getView call regardless of convertView.
	 */
	private View view;
	/**
	 * The text last passed to loadDataWithBaseURL; it is null until the first load, so the first
	 * non-empty description always loads.
	 */
	private String loadedDescription;

	public DescriptionInWebviewSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
			String databaseColumn) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
		this.databaseColumn = databaseColumn;
	}

	@Override
	public int getCount() {
		return TextUtils.isEmpty(getDescription()) ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private String getDescription() {
		Cursor cursor = getCursor();
		// moveToFirst repositions the cursor on each call; a cursor that is null, closed or empty
		// yields null.
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(databaseColumn);
			return columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The WebView is kept and loaded once per description, so rebinding the list does not
		// reload the page.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layout, parent, false);
		}
		String description = getDescription();
		// A rebind with the same text skips the reload and a new text reloads. An empty text
		// leaves the previous page shown, since loadedDescription is not cleared.
		if (!TextUtils.isEmpty(description) && !description.equals(loadedDescription)) {
			loadedDescription = description;
			WebView webView = (WebView) view.findViewById(R.id.webview);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					FragmentLauncher.handleMeglink((FragmentActivity) context, "", url, 0, null);
					// Returning true stops the WebView from loading the URL itself.
					return true;
				}
			});
			String html = ListViewItemClickListenerImpl.getRssNewsDescriptionInHtml(context, description);
			// The asset base URL lets relative references in the generated HTML resolve against
			// the app's bundled assets.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		}
		return view;
	}
}
