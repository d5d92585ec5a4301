/*
 * Shows one downloaded image inside an InteractiveMapView and keeps the loading and retry overlays
 * in step with the download. Each onResume starts a worker thread that runs setValues, which asks
 * LoadImageManager for the bitmap and sends the result back through mHandler, so the view updates
 * it triggers run on the main thread via setImageBitmap or errorLoadingImage. The paused flag
 * decides whether a bitmap that arrives late is shown or recycled, and onPause and onStop clear
 * the map. The url, title and action-bar flag survive recreation through saveInstanceState and
 * restoreInstanceState.
 */
package com.meldavo.detailview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.map.MapAnnotation;
import com.meldavo.service.LoadImageManager;
import com.meldavo.widget.InteractiveMapView;
import com.meldavo.widget.MegButton;
import com.meldavo.widget.MegTextView;

import java.util.Vector;

/**
 * The lint suppression covers the anonymous Handler subclass created in onCreateView, which holds
 * an implicit reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class DetailImageViewFragment extends BaseFragment implements View.OnClickListener
{

	/**
	 * Found in onActivityCreated via initViews and null until then; setImageBitmap shows nothing
	 * while it is null.
	 */
	private InteractiveMapView mapView;

	/**
	 * True between onPause and the next onResume; the handler recycles bitmaps that arrive while
	 * it is set instead of showing them.
	 */
	private boolean paused;

	/**
	 * May carry a query string; setValues drops everything from the first '?' before loading.
	 */
	private String url;

	/**
	 * Inflated once and reused across onCreateView calls so the loaded content and listeners
	 * persist; cleared in onDestroy.
	 */
	private View view;

	/**
	 * Created in onCreateView on the main thread, so its messages and posts run there; it is
	 * passed to LoadImageManager and nulled in onDestroy, which is why the worker thread copies it
	 * to a local before use.
	 */
	Handler mHandler;

	/**
	 * Per instance; set by the newInstance call that created this fragment and kept in the saved
	 * state.
	 */
	String titleString;

	/**
	 * Per instance like titleString; set by the newInstance call that created this fragment.
	 */
	boolean displayBar;

	/**
	 * Logs the opening to analytics with alias and uuid, then stores url, title and action-bar
	 * flag on a new instance; the context parameter is not read here.
	 */
	public static DetailImageViewFragment newInstance(Context context, String url, DatabaseEntityHelper.DatabaseEntityAliases alias, String uuid, boolean displayActionBar, String titleString)
	{
		DetailImageViewFragment mapDetail = new DetailImageViewFragment();

		LoggingUtils.logInAnalytics("show_image|meglink://" + alias + "/" + uuid);
		LoggingUtils.logEventInGA("Detail view", "Detail image", "(" + alias + "):" + uuid);

		mapDetail.setImageUrl(url);
		mapDetail.titleString = titleString;
		mapDetail.displayBar = displayActionBar;

		return mapDetail;
	}

	/**
	 * 
	 * @param url
	 *            the url to set
	 */
	public void setImageUrl(String url)
	{
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// In the reuse branch, a View can have only one parent, so a cached view still attached to
		// an old container is detached before it is returned again.
		if (view == null)
		{
			view = View.inflate(getActivity(), R.layout.detail_image_view_fragment, null);

			view.findViewById(R.id.retryButton).setOnClickListener(this);

			MegTextView txtVwImageLoading = (MegTextView) view.findViewById(R.id.txtVwDetailImageLoadingText);
			txtVwImageLoading.setText(LocalizationManager.getString("loading_image"));

			MegButton btnRetry = (MegButton) view.findViewById(R.id.retryButton);
			btnRetry.setText(LocalizationManager.getString("retry"));

			MegTextView txtVwImageError = (MegTextView) view.findViewById(R.id.txtVwDetailImageErrorText);
			txtVwImageError.setText(LocalizationManager.getString("error_downloading_image"));

			// Failure messages switch the overlay to retry and show a toast only if the fragment
			// is visible; loaded messages carry the bitmap in msg.obj.
			mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						// image loading failed
						case LoadImageManager.MESSAGE_IMAGE_FAILED:

							errorLoadingImage();
							if (isVisible())
							{
								Toast.makeText(getContext(), LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
							}
							break;
						// image loaded
						case LoadImageManager.MESSAGE_IMAGE_LOADED:
							switch (msg.what)
							{
								case LoadImageManager.MESSAGE_IMAGE_LOADED:
									// Bitmaps that arrive after onPause are recycled at once to
									// free their pixel memory rather than drawn into a map that
									// has just been cleared.
									if (paused)
									{
										if (msg.obj != null)
										{
											((Bitmap) msg.obj).recycle();
										}
										super.handleMessage(msg);
										return;
									}
									setImageBitmap((Bitmap) msg.obj);
									super.handleMessage(msg);
									return;
							}
							break;
					}
					super.handleMessage(msg);
				}
			};
		}
		else if (view.getParent() != null)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onResume()
	{
		paused = false;
		if (titleString != null)
		{
			getActivity().setTitle(titleString);
		}

		// The loading overlay is shown on each resume because onPause cleared the previous image
		// and the load starts over.
		findViewById(R.id.loading).setVisibility(View.VISIBLE);

		// Loading runs off the main thread; any exception from setValues becomes a
		// MESSAGE_IMAGE_FAILED message so the retry overlay appears.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					setValues();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Handler handler = mHandler;
					if (handler != null)
					{
						handler.sendEmptyMessage(LoadImageManager.MESSAGE_IMAGE_FAILED);
					}
				}
			}
		}).start();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// paused is set back to false in onResume and in onCreate, which runs from
		// onActivityCreated.
		paused = true;
		// Passing null takes the clear branch of setImageBitmap, emptying the map view while the
		// fragment is not in front.
		setImageBitmap(null);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{

		// With the handler nulled, the worker's failure path finds null and posts nothing to a
		// destroyed fragment.
		mHandler = null;
		url = null;
		view = null;
		super.onDestroy();
	}

	@Override
	public boolean shouldDisplayActionBar()
	{
		return displayBar;
	}

	@Override
	public void saveInstanceState(Bundle outState)
	{
		super.saveInstanceState(outState);
		// The url is written only when set; title and displayBar are always written, the title
		// possibly as null.
		if (url != null)
		{
			outState.putString("url", url);
		}
		outState.putString("titleString", titleString);
		outState.putBoolean("displayBar", displayBar);
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState)
	{
		super.restoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			String url = savedInstanceState.getString("url");
			this.url = url;
			titleString = savedInstanceState.getString("titleString");
			displayBar = savedInstanceState.getBoolean("displayBar");
		}

	}

	@Override
	public void onClick(View v)
	{
		// Retry runs setValues directly on the click's thread rather than through a worker thread
		// as onResume does.
		if (v.getId() == R.id.retryButton)
		{
			try
			{
				setValues();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The url is normally set by newInstance or restoreInstanceState; the saved bundle is read
		// here only when both left it null.
		if (url == null)
		{
			if (savedInstanceState != null)
			{
				url = savedInstanceState.getString("url");
				setImageUrl(url);
			}
		}
		// This must run after the view exists, since initViews looks up the map view through
		// getView.
		onCreate();
	}

	@Override
	public void onStop()
	{
		setImageBitmap(null);
		super.onStop();
	}

	protected void onCreate()
	{
		paused = false;

		initViews();

	}

	void errorLoadingImage()
	{
		try
		{
			// Overlays change only while the fragment is visible; any exception from the lookups
			// is caught and printed.
			if (isVisible())
			{
				findViewById(R.id.loading).setVisibility(View.GONE);
				findViewById(R.id.retry).setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void initViews()
	{
		mapView = (InteractiveMapView) findViewById(R.id.mapView);
	}

	/**
	 * Looks up the id in the fragment's root view, so it throws a NullPointerException if getView
	 * returns null.
	 */
	private View findViewById(int id)
	{
		return getView().findViewById(id);
	}

	/**
	 * Set the bitmap to the detailed image view
	 * 
	 * @param bitmap
	 */
	public void setImageBitmap(Bitmap bitmap)
	{
		// The clear branch covers two cases: a null bitmap just empties the map, while a real
		// bitmap that cannot be shown because the activity or view is gone is recycled first.
		if (bitmap == null || getActivity() == null || getView() == null)
		{
			if (bitmap != null)
			{
				bitmap.recycle();
			}

			if (mapView != null)
			{
				mapView.clear();
			}

		}
		else if (mapView != null)
		{
			findViewById(R.id.loading).setVisibility(View.GONE);
			findViewById(R.id.retry).setVisibility(View.GONE);
			// No annotations are passed, so the map view shows the bare image.
			Vector<MapAnnotation> annotations = null;
			mapView.setBitmap(bitmap, annotations, null, true);

			// Posted so that resizing runs on a later pass of the main loop, after setBitmap has
			// returned.
			mHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					if (mapView != null)
					{
						mapView.resizeAndReposition();
					}
				}
			});
		}
	}

	@Override
	public Context getContext()
	{
		// Returns the cached view's context, so it throws if view is null, as it is after
		// onDestroy.
		return view.getContext();
	}

	private void setValues()
	{
		if (url != null)
		{
			// strip the query part of the url
			String url;
			// For example, "images/plan.png?w=800" becomes "images/plan.png", and a url without
			// '?' is used unchanged.
			if (this.url.contains("?"))
			{
				url = this.url.substring(0, this.url.indexOf("?"));
			}
			else
			{
				url = this.url;
			}
			// A non-null direct result is posted to setImageBitmap on the main thread; a null
			// result only hides the retry overlay.
			final Bitmap b = LoadImageManager.loadImage(getContext(), url, mHandler, 0, true);
			if (b != null)
			{
				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						setImageBitmap(b);
					}
				});
			}
			else
			{
				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							if (getView() != null)
							{
								findViewById(R.id.retry).setVisibility(View.GONE);
							}
						}
						catch (Exception e)
						{
						}
					}
				});
			}
		}
	}
}
