/*
 * Shows one row with a portrait image and HTML text from the cursor's first row. The text is the
 * summary until the reader taps "more", and the full text after that. expanded keeps that choice
 * across redraws. Each onClick flips it and asks the owning DetailViewAdapter to redraw, and the
 * redraw calls getView again, which inflates a fresh view with the other text. The view field
 * holds the latest inflated view so the handler can put an asynchronously delivered bitmap into
 * it. setGroupPosition must be given this section's group index, or a tap toggles the state
 * without a refresh.
 */
package com.meldavo.detailview.sections;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.DetailViewAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.Utils;

/**
 * An exhibitor's portrait: its image and summary, with the full text shown once "more" is tapped.
 * The section's group in the detail view adapter is refreshed when the text opens or closes.
 */
public class PortraitAdapter extends MegCursorAdapter implements View.OnClickListener {

	private FragmentActivity activity;
	private DetailViewAdapter detailViewAdapter;
	/**
	 * -1 means not set, and onClick then flips expanded without redrawing.
	 */
	private int groupPosition = -1;
	/**
	 * Kept in the adapter because every getView inflates a new view, so no view state survives a
	 * redraw.
	 */
	private boolean expanded = false;
	/**
	 * Replaced on each getView, so the handler writes into whichever view was inflated last.
	 */
	private View view;

	public PortraitAdapter(FragmentActivity activity, DetailViewAdapter detailViewAdapter) {
		// The text and image columns go to the superclass, and to is empty because getView binds
		// every view itself.
		super(activity, R.layout.detail_view_portrait_section_item, null,
				new String[]{EntityColumns.BOOTH.PORTRAIT_TEXT, EntityColumns.BOOTH.PORTRAIT_IMAGE_FULL_URL}, new int[]{}, 0);
		this.activity = activity;
		this.detailViewAdapter = detailViewAdapter;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	@Override
	public int getCount() {
		return hasDataToDisplay() ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(FragmentActivity.LAYOUT_INFLATER_SERVICE);
		// A new view on every call, with convertView ignored.
		view = inflater.inflate(R.layout.detail_view_portrait_section_item, parent, false);

		Cursor cursor = getCursor();
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			String imageUrl = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH.PORTRAIT_IMAGE_FULL_URL));
			String summary = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH.PORTRAIT_SUMMARY));
			String text = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH.PORTRAIT_TEXT));

			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// Without an image URL the ImageView is hidden, so the text takes its place.
			if (!TextUtils.isEmpty(imageUrl)) {
				Bitmap bitmap = LoadImageManager.loadImage(activity, imageUrl, handler, 0, true);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				imageView.setVisibility(View.GONE);
			}

			TextView summaryTextView = (TextView) view.findViewById(R.id.txtDescription);
			TextView moreTextView = (TextView) view.findViewById(R.id.time_more);
			// Without a summary the whole text is shown and there is nothing to open.
			String shownText = TextUtils.isEmpty(summary) || expanded ? text : summary;
			if (!TextUtils.isEmpty(shownText)) {
				Utils.bindHtmlToTextView(activity, shownText, summaryTextView);
				// LinkMovementMethod makes links inside the bound HTML respond to taps.
				summaryTextView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// "more" is hidden when either text is missing, because there is nothing to switch
			// between. Example: summary "A", text "A long", not expanded shows "A" with "more";
			// after a tap it shows "A long" with "less". Both labels come from
			// LocalizationManager.
			if (TextUtils.isEmpty(summary) || TextUtils.isEmpty(text)) {
				moreTextView.setVisibility(View.GONE);
			} else {
				moreTextView.setText(LocalizationManager.getString(expanded ? "less" : "more"));
				moreTextView.setOnClickListener(this);
			}
		}
		return view;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (view != null && msg.obj instanceof Bitmap) {
				((ImageView) view.findViewById(R.id.image)).setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		// The refresh only happens when the stored index is within range and that group is still
		// this adapter, so an index that no longer fits never redraws for another section.
		if (groupPosition >= 0 && groupPosition < detailViewAdapter.getGroupCount()
				&& detailViewAdapter.getGroup(groupPosition) == this) {
			detailViewAdapter.notifyDataSetChanged();
		}
	}
}
