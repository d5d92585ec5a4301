/*
 * Shows at most one row: an image whose URL comes from the from[0] column of the cursor's first
 * row, with to[0] as the ImageView id. getView inflates a single view once and keeps it in the
 * view field, so the handler can later put a bitmap delivered by LoadImageManager into that same
 * view. imageUrl remembers the last URL bound: a repeated getView with the same URL doesn't
 * reload, and onClick passes it to a DetailImageViewFragment pushed onto the back stack. The row
 * count follows hasDataToDisplay.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.detailview.DetailImageViewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.service.LoadImageManager;

/**
 * The detail image of an item: one row with the image from the first cursor row's from[0] column,
 * or nothing when that column is empty. Tapping the image opens it full screen.
 */
public class ImageSectionAdapter extends MegCursorAdapter implements View.OnClickListener {

	Context context;
	int layout;
	View view;
	/**
	 * Only index 0 of from and to is read: the URL column and the ImageView id.
	 */
	private String[] from;
	private int[] to;
	/**
	 * Null until getView finds a non-empty URL, and onClick does nothing while it is null.
	 */
	private String imageUrl;

	public ImageSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
		this.from = from;
		this.to = to;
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
		// One view is kept, so the bitmap the handler delivers lands in the view that is shown.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layout, parent, false);
		}

		Cursor cursor = getCursor();
		// Only the first row is read, and a null, closed or empty cursor returns the view without
		// binding anything.
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(from[0]);
			// A missing column gives index -1, which is treated as no URL rather than passed to
			// getString.
			String url = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			ImageView imageView = (ImageView) view.findViewById(to[0]);
			// Skipping a URL equal to the last one means list redraws don't restart the load: two
			// getView calls with "a.jpg" load it once.
			if (!TextUtils.isEmpty(url) && !url.equals(imageUrl)) {
				imageUrl = url;
				imageView.setOnClickListener(this);
				// A bitmap returned right away is shown at once, and the handler is passed along
				// so handleMessage can set a bitmap delivered later.
				Bitmap bitmap = LoadImageManager.loadImage(context, url, handler, 0, true);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
		return view;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that come before any view is inflated, or whose obj is not a Bitmap, are
			// ignored.
			if (view != null && msg.obj instanceof Bitmap) {
				ImageView image = (ImageView) view.findViewById(to[0]);
				if (image != null) {
					image.setImageBitmap((Bitmap) msg.obj);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The support fragment manager comes from a FragmentActivity, so a tap with any other
		// context is ignored.
		if (imageUrl != null && context instanceof FragmentActivity) {
			BaseFragment.pushFragmentToBackStack(((FragmentActivity) context).getSupportFragmentManager(),
					DetailImageViewFragment.newInstance(context, imageUrl, getDetailSectionEntity(), getUuid(), true, null),
					getMeglink());
		}
	}
}
