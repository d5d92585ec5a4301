/*
 * Displays one cursor row as an image plus text fields, reusing a single view that is inflated
 * once and kept. getView copies the first row into ContentValues. configureImage then binds column
 * from[0] to view to[0], and configureTitle binds each later from[i] to to[i]. An optional
 * recurring-session label is added when EventsManager reports isKMApp. The setters feed state that
 * getView reads, so the image loader, placeholder text, title and entity alias should be set
 * before the list first draws this section.
 */
package com.meldavo.detailview.sections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.TextRotated;

import java.util.Arrays;
import java.util.List;

public class ImageTitleSectionAdapter extends MegCursorAdapter{

	private ImageLoader imageLoader;
	String meglink;
	/**
	 * Cached row view returned by every getView call, so convertView is ignored; the image handler
	 * also writes into it.
	 */
	View view;
	int layout;
	Context context;
	/**
	 * When non-empty, this text is put into every text view instead of the row's own column
	 * values.
	 */
	String title;
	private String imagePlaceHolderText;
	DatabaseEntityHelper.DatabaseEntityAliases alias;
	private String[] from;
	private int[] to;

	public ImageTitleSectionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		this.context = context;
		this.layout = layout;
		this.from = from;
		this.to = to;
	}

	public int getCount() {
		// The section is either one row or nothing; the base class decides whether there is data.
		return super.hasDataToDisplay() ? 1 : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated only on the first call; later calls rebind the same view from the cursor.
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(layout, null);
		}

		Cursor cursor = getCursor();
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			// Only the first row is used, whatever the cursor count.
			if (cursor.moveToFirst()) {
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.copyCursorToContentValues(cursor,contentValues);
				configureImage(view,contentValues);
				configureTitle(view,contentValues,title);

				if (EventsManager.getInstance().isKMApp()) {
					configureTrack(view, cursor);
				}
			}
		}

		return view;
	}

	private void configureImage(View view, ContentValues contentValues) {
		ImageView imageView = (ImageView) view.findViewById(to[0]);
		if (imageView != null) {

			if (imageView instanceof NetworkImageView) {
				String urlNormal = contentValues.getAsString(from[0]);
				String urlLowResolution = contentValues.getAsString("TABLE_IMAGE_URL");
				ImageLoader.ImageUrl imageUrl;
				// A non-empty low-resolution URL becomes the primary request, and the normal URL
				// is linked to it as a follow-up. Example: low "a", normal "null" gives
				// ImageUrl("a", null, 5, 5, true), because the literal text "null" counts as no
				// URL.
				if (!TextUtils.isEmpty(urlLowResolution)) {
					List<ImageLoader.ImageUrl> linkedimages= null;
					if (!TextUtils.isEmpty(urlNormal) && !urlNormal.equalsIgnoreCase("null")) {
						linkedimages = Arrays.asList(new ImageLoader.ImageUrl(urlNormal, null, 20, 20, true));
					}

					imageUrl = new ImageLoader.ImageUrl(urlLowResolution, linkedimages, 5, 5, true);
				} else {
					imageUrl = new ImageLoader.ImageUrl(urlNormal, true);
				}

				String placeholderForLowResolution;
				Drawable imageInitialized = imageView.getDrawable();
				// If the view already shows a drawable and some URL exists, that drawable becomes
				// the default and no text placeholder is passed. Otherwise the default is cleared
				// and imagePlaceHolderText is used.
				if(imageInitialized != null && (!TextUtils.isEmpty(urlLowResolution) || !TextUtils.isEmpty(urlNormal))){
					((NetworkImageView)imageView).setDefaultImageDrawable(imageInitialized);
					placeholderForLowResolution = null;
				} else {
					((NetworkImageView)imageView).setDefaultImageDrawable(null);
					placeholderForLowResolution = imagePlaceHolderText;
				}

				Utils.setupItemImageUrlWithPlaceHolder(imageLoader, (NetworkImageView) imageView, placeholderForLowResolution, imageUrl, 42);
			} else {
				String url = contentValues.getAsString(from[0]);
				// Loads only when the view has no drawable yet, so repeated getView calls on the
				// cached view do not load again.
				if(!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("null") && imageView.getDrawable() == null){
					// The returned bitmap is posted through the handler below, which sets it on
					// the image view when the message is handled.
					Bitmap bitmap = LoadImageManager.loadImage(context, url, handler, 0, true);
					Message msg = Message.obtain();
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Targets R.id.image in the cached view rather than to[0], and ignores messages whose obj is
	 * not a Bitmap, including null.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (view != null) {
				ImageView image = (ImageView) view.findViewById(R.id.image);
				if (image != null && msg.obj instanceof Bitmap) {
					image.setVisibility(View.VISIBLE);
					image.setImageBitmap((Bitmap) msg.obj);
				}
			}
		}
	};

	private void configureTitle(View view, ContentValues contentValues, String header) {
		// Starts at 1 because index 0 of from/to is the image pair.
		for(int i = 1; i < to.length; i++) {
			TextView textView = (TextView) view.findViewById(to[i]);
			if (textView != null) {
				String text = header;
				// With no header each view takes its own column. An empty result leaves the view's
				// text and visibility unchanged.
				if(TextUtils.isEmpty(header))
					text = contentValues.getAsString(from[i]);
				if (!TextUtils.isEmpty(text)) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(text);
				}
			}
		}
	}

	private void configureTrack(View view, Cursor cursor) {
		TextRotated trackColor = (TextRotated) view.findViewById(R.id.trackColor);
		if (trackColor != null) {
			// The check uses the alias from setEntity. A match shows the localized label in white
			// on the event primary color; otherwise the view is hidden.
			if (FragmentUtils.entityHasRecurringSessions(alias, cursor)) {
				trackColor.setVisibility(View.VISIBLE);
				trackColor.setText(LocalizationManager.getString("recurring_session"), mContext.getResources().getColor(android.R.color.white));
				trackColor.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			} else {
				trackColor.setVisibility(View.GONE);
			}
		}
	}

	public void setImagePlaceHolderText(String imagePlaceHolderText) {
		this.imagePlaceHolderText = imagePlaceHolderText;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void setEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
		this.alias = alias;
	}

}
