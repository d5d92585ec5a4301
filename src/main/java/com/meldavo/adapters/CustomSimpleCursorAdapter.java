/*
 * Cursor-backed list adapter that binds each row's optional sub-views: a section header, the
 * favorite star, an icon, top and title labels, a bottom label, and a wrap layout of small tag
 * chips. getView lets the superclass bind the mapped columns first, then runs the configure steps
 * in a fixed order, then hands the finished row to the optional OnViewListener; if any step
 * throws, a freshly inflated, unbound layout is returned instead. Flags set through setters choose
 * the branch each step takes. The section column index is cached from the current cursor and
 * recomputed in setDisplaySection and changeCursor. Clicking the star toggles the favorite, its
 * reminder and map paths, logs analytics, then rebinds all rows and broadcasts the change.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.listbottomlabel.ListViewBottomLabelUtils;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.favorites.FavoritesFilterItem.FavoritesFilterType;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.imagesmanager.ImageServiceAdapterComponent;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.map.MapUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;
import com.meldavo.nativenetworking.tags.Tag;
import com.meldavo.nativenetworking.tags.TagViewWrapLayout;
import com.meldavo.nativenetworking.tags.TagsManager;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Serves as its own MEGAdapter (every index maps back to this instance) and as the click listener
 * attached to each row's favorite star.
 */
public class CustomSimpleCursorAdapter extends MegCursorAdapter implements View.OnClickListener, MEGAdapter {
	/**
	 * Handler on the context's main looper, handed to LoadImageManager.loadImage on the fallback
	 * icon path.
	 */
	protected Handler mHandler;
	/**
	 * Drawables keyed by image URL, consulted only when adapterComponent is null; the shown code
	 * adds entries but never removes them, so they live as long as the adapter.
	 */
	private Hashtable<String, BitmapDrawable> bitmapDrawableTable;
	private ImageServiceActivityComponent activityComponent;
	/**
	 * Created lazily by setImageServiceComponents; once non-null it replaces the in-memory table
	 * as the icon source.
	 */
	private ImageServiceAdapterComponent adapterComponent;
	private Context mContext;
	/**
	 * Row layout resource kept so getView can inflate a blank row when binding fails.
	 */
	int layout;
	/**
	 * Column holding each row's icon URL; setting it to null or to a name the cursor lacks leaves
	 * every icon hidden.
	 */
	private String imageUrlColumn = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;
	/**
	 * Together with sectionColumnName and sectionColumnIndex, decides whether rows can show a
	 * section header.
	 */
	private boolean displaySection;
	private boolean isDisplayTimeSectionEnabled = false;
	private boolean isDisplayDaySectionEnabled = false;
	private boolean isSubSession = false;
    private boolean isDocument = false;
	private boolean isStarInListEnabled = true;
	private String sectionColumnName;
	/**
	 * Last raw, unconverted section value seen while binding headers; the live-session tag
	 * compares against it, so its meaning depends on which row was bound most recently.
	 */
	private String sectionValue;
	/**
	 * Star drawables resolved once in the constructor from the app list theme attributes.
	 */
	private int myplanOnDrawableResource;
	private int myplanOffDrawableResource;
	/**
	 * The row built by the latest getView call; it is the value getView returns.
	 */
	private View view;
	/**
	 * -1 means no usable section column; any other value is an index into the current cursor and
	 * becomes stale if the cursor changes without a recompute.
	 */
	private int sectionColumnIndex = -1;
	private boolean isLocationListItem = false;
    /**
     * When true, the top shadow of the section header on row 0 is hidden, so the first header does
     * not sit under an extra shadow.
     */
    private boolean hideFirstSectionTopShadow = true;

	private OnViewListener onViewListener;

	/**
	 * Callback run at the very end of getView, after every configure step, so the listener sees
	 * and can adjust the fully bound row.
	 */
	public interface OnViewListener {
		void onGetView(int position, View view);
	}

	public void setOnViewListener(OnViewListener onViewListener) {
		this.onViewListener = onViewListener;
	}

	/**
	 * The star drawables are resolved here once per adapter, and the Handler is tied to the main
	 * looper whichever thread calls the constructor.
	 */
	public CustomSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to, 0);
		this.layout = layout;
		mContext = context;
		bitmapDrawableTable = new Hashtable<String, BitmapDrawable>();
		mHandler = new Handler(context.getMainLooper());
		myplanOnDrawableResource = StylesAndThemesUtils.getAppListResourceId(mContext, R.styleable.MEGAppList_listMyplanIconOn);
		myplanOffDrawableResource = StylesAndThemesUtils.getAppListResourceId(mContext, R.styleable.MEGAppList_listMyplanIconOff);
	}

	@Override
	public void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects) {
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		setDisplaySection(displaySection, sectionColumnName);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			this.view = super.getView(position, convertView, parent);
			// Order matters only for shared state: the section step stores sectionValue, which the
			// tag step's live-session check reads afterwards.
			configureTrackListBackgroundForItem(this.view);
			configureSectionForItem(this.view, position);
			configureFavoriteIconForItem(this.view, position);
			configureIconForItem(this.view, position);
			configureRowTopForItem(this.view, position);
			configureTitleForItem(this.view, position);
			configureRowBottomForItem(this.view, position);
			configureTagsForItem(this.view, position);

			if (onViewListener != null) {
				onViewListener.onGetView(position, this.view);
			}

			
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback on any exception: a new, unbound copy of the row layout, so the list still
			// gets a view for this position.
			this.view = View.inflate(mContext, layout, null);

		}
		return this.view;
	}

    @Override
    public long getItemId(int position) {
        long result = 0;
        try {
            result = super.getItemId(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

	@Override
	public MEGAdapter getAdapterWithItemIndex(int index) {

		return this;
	}

	@Override
	public int decodeAdapterIndex(int index) {

		return index;
	}

    @Override
    public String getTitle() {
        return null;
    }

	public void setImageUrlColumn(String imageUrlColumn) {
		this.imageUrlColumn = imageUrlColumn;
	}

	/**
	 * Hook applied to section values before they are compared and shown, and to the column name
	 * for the row-0 fallback header; here it is the identity. Example: if an override maps
	 * "2024-05-01 09:00" and "2024-05-01 09:30" to the same text, the second row gets no header.
	 */
	public String convertSectionValue(String sectionValue) {
		return sectionValue;
	}

	public String getSectionValue() {
		return sectionValue;
	}

	/**
	 * Stores the raw value; configureSectionForItem calls it before conversion.
	 */
	public void setSectionValue(String section) {
		this.sectionValue = section;
	}

	public boolean isDisplaySectionEnabled() {
		return displaySection;
	}

	/**
	 * The index is looked up only when a cursor exists, the flag is on and the column name is
	 * non-empty; getColumnIndex returns -1 for a missing column, which disables section text just
	 * as a cleared flag does. The name is kept regardless, so changeCursor can recompute the index
	 * later.
	 */
	public void setDisplaySection(boolean displaySection, String sectionColumnName) {
		this.displaySection = displaySection;

		this.sectionColumnName = sectionColumnName;
		if (getCursor() != null && displaySection && !TextUtils.isEmpty(sectionColumnName)) {
			sectionColumnIndex = getCursor().getColumnIndex(sectionColumnName);
		} else {
			sectionColumnIndex = -1;
		}
	}

	public void setStarInListEnabled(boolean isStarInListEnabled) {
		this.isStarInListEnabled = isStarInListEnabled;
	}

	public boolean isStarInListEnabled() {
		return isStarInListEnabled;
	}

    public boolean isDocument() {
        return isDocument;
    }

    public void setIsDocument(boolean isDocument) {
        this.isDocument = isDocument;
    }

	public boolean isLocationListItem() {
		return isLocationListItem;
	}

    public void setIsLocationListItem(boolean isLocationListItem) {
        this.isLocationListItem = isLocationListItem;
    }

	/**
	 * In the shown code this flag is only stored and read back through its accessors.
	 */
	private boolean isFavoritesList;

	/**
	 * BY_DATE makes a preview session on row 0 get the preview label even when its section value
	 * is set.
	 */
	private FavoritesFilterType favoriteFilterType;

	public void setIsFavoritesList(boolean isFavoritesList) {
		this.isFavoritesList = isFavoritesList;
	}

	public void setFavoriteFilterType(FavoritesFilterType favoriteFilterType) {
		this.favoriteFilterType = favoriteFilterType;
	}

	public boolean isFavoritesList() {
		return isFavoritesList;
	}

	public void setIsDisplayDaySectionEnabled(boolean isDisplayDaySectionEnabled) {
		this.isDisplayDaySectionEnabled = isDisplayDaySectionEnabled;
	}

	public boolean isDisplayDaySectionEnabled() {
		return isDisplayDaySectionEnabled;
	}

	public void setIsDisplayTimeSectionEnabled(boolean isDisplayTimeSectionEnabled) {
		this.isDisplayTimeSectionEnabled = isDisplayTimeSectionEnabled;
	}

	public boolean isDisplayTimeSectionEnabled() {
		return isDisplayTimeSectionEnabled;
	}

	/**
	 * When true, a list sectioned by the preview column shows no preview header on row 0.
	 */
	private boolean isInDetailView = false;

	public boolean isInDetailView() {
		return isInDetailView;
	}

	public void setIsInDetailView(boolean isInDetailView) {
		this.isInDetailView = isInDetailView;
	}

	public boolean isSubSession() {
		return isSubSession;
	}

	public void setIsSubSession(boolean isSubSession) {
		this.isSubSession = isSubSession;
	}

    public void setHideFirstSectionTopShadow(boolean hideFirstSectionTopShadow) {
        this.hideFirstSectionTopShadow = hideFirstSectionTopShadow;
    }

    // *** Private methods *** //
    //region - ListView item configure methods
    private void configureTrackListBackgroundForItem(View parent) {
		// Only layouts that contain the track list item view are tinted with the event's primary
		// color; other layouts are left untouched.
		View trackListLayer = parent.findViewById(R.id.track_list_item);
		if (trackListLayer != null) {
			trackListLayer.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		}
	}

	/**
	 * Chooses the header text for a row and shows the container only when there is text. Special
	 * section columns label only row 0; any other column shows a header whenever the converted
	 * value differs from the previous row's value.
	 */
	private void configureSectionForItem(View parent, int position) {
		View sectionContainer = parent.findViewById(R.id.list_category_item);
		if (sectionContainer != null) {
		    // Only row 0 can lose its top shadow, and only while hideFirstSectionTopShadow is
		    // true.
		    int topShadowVisibility = (position == 0 && hideFirstSectionTopShadow) ? View.GONE : View.VISIBLE;
			
		    if (sectionContainer.findViewById(R.id.list_category_top_shadow) != null) {
		        sectionContainer.findViewById(R.id.list_category_top_shadow).setVisibility(topShadowVisibility);
		    }
			
			String text = null;

			// Requires all three: flag on, a column name, and a column that exists in the current
			// cursor.
			if (displaySection && !TextUtils.isEmpty(sectionColumnName) && sectionColumnIndex >= 0) {

				// The recommended column yields a single header on row 0, worded for products when
				// the query entity is PRODUCT and generically otherwise.
				if (EntityColumns.SESSION.RECOMMENDED.equals(sectionColumnName)) {
					if (position == 0) {
						if (getQueryProvider().entity == DatabaseEntityAliases.PRODUCT) {
							text = LocalizationManager.getString("recommendation_products");
						} else {
							text = LocalizationManager.getString("recommendation");
						}
					}
				} else if (EntityColumns.SESSION.PREVIEW_SESSION.equals(sectionColumnName)) {
					// The preview column likewise labels only row 0, and not inside a detail view;
					// sub-session lists use their own label.
					if (position == 0 && !isInDetailView) {
						if (isSubSession()) {
							text = LocalizationManager.getString("subsession_preview_label");
						} else {
							text = LocalizationManager.getString("session_preview_label");
						}
					}
				} else {
					// Generic column: read the row's raw section value.
					Cursor cursor = (Cursor) getItem(position);
					String value = cursor.getString(sectionColumnIndex);
					boolean isPreviewSession = false;
					// The cursor may have no preview column; if the lookup or read throws, the row
					// is treated as not a preview session.
					try {
						if (cursor.getInt(cursor.getColumnIndex(EntityColumns.SESSION.PREVIEW_SESSION)) == 1) {
							isPreviewSession = true;
						} else {
							isPreviewSession = false;
						}
					} catch (Exception ignore) {
						
					}
					
					// A preview session on row 0 gets the preview label when it has no section
					// value, or, under the BY_DATE filter, even when it has one.
					if ((isPreviewSession && position == 0 && value == null) || 
						(isPreviewSession && favoriteFilterType != null && favoriteFilterType.equals(FavoritesFilterItem.FavoritesFilterType.BY_DATE) && position == 0)) {
						if (isSubSession()) {
							text = LocalizationManager.getString("subsession_preview_label");
						} else {
							text = LocalizationManager.getString("session_preview_label");
						}
					} else if (!TextUtils.isEmpty(value)) {
						
						// The raw value is stored before conversion; the live-session tag parses
						// it as a database time.
						setSectionValue(value);
						value = convertSectionValue(value);
						
						// Row 0 compares against "", so any non-empty first value always gets a
						// header.
						String previousValue = "";

						if (position > 0) {
							cursor = (Cursor) getItem(position - 1);
							previousValue = cursor.getString(sectionColumnIndex);
							if (!TextUtils.isEmpty(previousValue)) {
								previousValue = convertSectionValue(previousValue);
							}
						}
						// Case-insensitive match with the previous row hides a repeated header.
						// Example: converted values "10:00", "10:00", "11:00" on rows 0 to 2 give
						// headers on rows 0 and 2 only.
						if (value.equalsIgnoreCase(previousValue)) {
							value = null;
						}
						text = value;
					}
				}
			}

			// Hidden by default, because a recycled row may still show an old header.
			sectionContainer.setVisibility(View.GONE);
			if (TextUtils.isEmpty(text)) {
				// With no computed text, row 0 falls back to the converted column name itself;
				// with the identity conversion that displays the raw column name. This branch also
				// runs when displaySection is off but a column name was set.
				if (!TextUtils.isEmpty(sectionColumnName) && position == 0) {
					String header = convertSectionValue(sectionColumnName);
					if (!TextUtils.isEmpty(header)) {
						sectionContainer.setVisibility(View.VISIBLE);
						((TextView) sectionContainer.findViewById(android.R.id.text1)).setText(header);
					}
				}
			} else {
				sectionContainer.setVisibility(View.VISIBLE);
				((TextView) sectionContainer.findViewById(android.R.id.text1)).setText(text);
			}
		}
	}

	/**
	 * Builds a track chip only for SESSION and BOOTH rows whose cursor has both the "trackColor"
	 * and "trackName" columns and a non-empty track name.
	 */
	private Tag getTagTrackForItem(int position) {
        Tag result = null;
		Cursor cursor = (Cursor) getItem(position);

        if (cursor != null) {
            if (getQueryProvider() != null) {
                DatabaseEntityAliases databaseEntity = getQueryProvider().entity;
                if (databaseEntity != null) {
                    switch (databaseEntity) {
                    case SESSION:
                    case BOOTH:
                        int trackColorColumnIndex = cursor.getColumnIndex("trackColor");
                        int trackNameColumnIndex = cursor.getColumnIndex("trackName");
                        if (trackColorColumnIndex != -1 && trackNameColumnIndex != -1) {
                            String track = cursor.getString(trackNameColumnIndex);
                            if (!TextUtils.isEmpty(track)) {
                                if (track != null) {
                                    int trackColor = CurrentEventConfigurationProvider.getEventPrimaryColor();

                                    // The stored color is parsed as a decimal int; if it is empty,
                                    // the event primary color is used. A value Integer.parseInt
                                    // rejects throws NumberFormatException, which reaches
                                    // getView's catch.
                                    String trackColorString = cursor.getString(trackColorColumnIndex);
                                    if (!TextUtils.isEmpty(trackColorString)) {
                                        trackColor = Integer.parseInt(trackColorString);
                                    }

                                    // Text color is picked to contrast with the chosen background;
                                    // every chip in this class uses size 10.
                                    int trackForegroundColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(trackColor);

                                    result = new Tag(track, trackColor, trackForegroundColor, 10);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        return result;
	}

	/**
	 * Session entities only; the chip appears when FragmentUtils reports recurring sessions for
	 * the row, colored with the event primary color.
	 */
	private Tag getTagRecurringSessionForItem(int position) {
		Tag result = null;

        if (getQueryProvider() != null) {
            DatabaseEntityAliases databaseEntity = getQueryProvider().entity;
            if (databaseEntity != null && DatabaseUtils.isSessionEntity(databaseEntity)) {
                Cursor cursor = (Cursor) getItem(position);
                if (cursor != null && FragmentUtils.entityHasRecurringSessions(getQueryProvider().entity, cursor)) {

                    int trackColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
                    int trackForegroundColor = ColorUtils.getMatchingForegroundColorForBackgroundColor(trackColor);
                    String text = LocalizationManager.getString("recurring_session");

                    result = new Tag(text, trackColor, trackForegroundColor, 10);
                }
            }
        }

		return result;
	}

	/**
	 * The star starts hidden each bind and is shown only when stars are enabled and
	 * FavoritesManager allows favorites for the query entity. Its tag stores the row position,
	 * which handleFavoriteIconClick reads back.
	 */
	private void configureFavoriteIconForItem(View parent, int position) {
		ImageView favoriteImageView = (ImageView) parent.findViewById(R.id.favoriteIndicator);
        if (favoriteImageView != null) {
            favoriteImageView.setVisibility(View.GONE);

            if (isStarInListEnabled()) {
                if (getQueryProvider() != null) {
                    if (getQueryProvider().entity != null) {
                        boolean enableFavoriteIndicator = FavoritesManager.getInstance(mContext).entityCanBeAddedToFavorites(getQueryProvider().entity);
                        if (enableFavoriteIndicator) {
                            favoriteImageView.setOnClickListener(this);
                            favoriteImageView.setTag(Integer.valueOf(position));
                            favoriteImageView.setVisibility(View.VISIBLE);
                            Cursor cursor = (Cursor) getItem(position);
                            if (cursor != null) {
                                String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
                                boolean isFavorite = FavoritesManager.getInstance(mContext).isFavorited(getQueryProvider().entity, uuid);
                                handleFavoriteIconState(favoriteImageView, isFavorite);
                            }
                        }
                    }
                }
            }
		}
	}

	/**
	 * Favorited: the theme "on" icon tinted with the favorite highlight color; otherwise the "off"
	 * icon tinted gray.
	 */
	private void handleFavoriteIconState(ImageView favoriteImageView, boolean isFavorite) {
		if (isFavorite) {
			favoriteImageView.setColorFilter(CurrentEventConfigurationProvider.getFavoriteHighlightColor());
			favoriteImageView.setImageResource(myplanOnDrawableResource);
		} else {
			favoriteImageView.setColorFilter(Color.GRAY);
			favoriteImageView.setImageResource(myplanOffDrawableResource);
		}
	}

	/**
	 * Precedence: location rows tint their location image; document rows use file-type icons only
	 * when the event enables document list icons; every other case loads an image from
	 * imageUrlColumn.
	 */
	private void configureIconForItem(View parent, int position) {
		if (isLocationListItem()) {
			configureLocationListIconForItem(parent);
		} else if (isDocument() && CurrentEventConfigurationProvider.isDocumentListIconsEnabled()) {
            configureIconImageForDocument(parent, position);
        } else {
            configureIconImageForItem(parent, position);
        }
	}

	private void configureLocationListIconForItem(View parent) {
		ImageView iconImageView  = (ImageView) parent.findViewById(R.id.location_image);
		if (iconImageView != null) {
            iconImageView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
        }
	}

	/**
	 * Maps the FILETYPE value "pdf", "video", "image" or "audio" to a menu icon tinted with the
	 * primary color using SRC_IN; any other value, or null, leaves the icon hidden.
	 */
	private void configureIconImageForDocument(View parent, int position){
        ImageView iconImageView = (ImageView) parent.findViewById(R.id.icon);
        if(iconImageView != null){
            iconImageView.setTag(Integer.valueOf(position));
            iconImageView.setVisibility(View.GONE);
            Cursor cursor = (Cursor) getItem(position);
            if(cursor != null){
                String iconResource = cursor.getString(getCursor().getColumnIndex(EntityColumns.FILETYPE));
                int drawableId = 0;
				if (iconResource != null) {
					if (iconResource.equals("pdf")) {
						drawableId = R.drawable.menu_icons_pdf;
                    } else if (iconResource.equals("video")) {
						drawableId = R.drawable.menu_icons_video;
                    } else if (iconResource.equals("image")) {
                        drawableId = R.drawable.menu_icons_image;
                    } else if (iconResource.equals("audio")) {
						drawableId = R.drawable.menu_icons_audio;
					}

					if (drawableId != 0) {
						iconImageView.setVisibility(View.VISIBLE);
						iconImageView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
						iconImageView.setImageResource(drawableId);
                    }
                }
            }
        }
    }

	/**
	 * Runs only when the layout has the icon container, the icon and the circular mask. The
	 * container starts hidden and the icon is tagged with the row position before any image source
	 * is tried.
	 */
	private void configureIconImageForItem(View parent, int position) {
		View iconLayoutLayoutView = parent.findViewById(R.id.icon_layout);
		if (iconLayoutLayoutView != null) {
			ImageView iconImageView = (ImageView) parent.findViewById(R.id.icon);
			if (iconImageView != null) {
				ImageView iconCircularMaskImageView = (ImageView) parent.findViewById(R.id.icon_circular_mask);
				if (iconCircularMaskImageView != null) {
					
					iconLayoutLayoutView.setVisibility(View.GONE);
					iconImageView.setTag(Integer.valueOf(position));
					
					Cursor cursor = (Cursor) getItem(position);
					if (cursor != null && imageUrlColumn != null) {
						int urlColumnIndex = cursor.getColumnIndex(imageUrlColumn);
						if (urlColumnIndex != -1) {
							String imageUrl = cursor.getString(urlColumnIndex);
							if (imageUrl != null) {
								
								boolean isImageDiskCacheApplied = false;
								
								// With the image service, a cached image is applied straight to
								// the row if one exists; otherwise a request is queued under this
								// position and the row is left as is for now.
								if (adapterComponent != null) {
									
									isImageDiskCacheApplied = adapterComponent.applyCachedImage(imageUrl, parent, getQueryProvider().entity);
									
									if (!isImageDiskCacheApplied) {
										adapterComponent.addManagedImageRequest(imageUrl, position);
									}
									
								} else {
									// Fallback path: reuse the drawable for this URL, or ask
									// LoadImageManager for a bitmap and cache it. A null bitmap
									// caches nothing and keeps the icon hidden, so the next bind
									// for that URL asks again.
									BitmapDrawable bmpDrawable = bitmapDrawableTable.get(imageUrl);
									if (bmpDrawable == null) {
										Bitmap bitmap = LoadImageManager.loadImage(mContext, imageUrl, mHandler, 0, true);
										if (bitmap != null) {
											bmpDrawable = new BitmapDrawable(bitmap);
											bitmapDrawableTable.put(imageUrl, bmpDrawable);
										}
									}
									if (bmpDrawable != null) {
										iconLayoutLayoutView.setVisibility(View.VISIBLE);
										iconImageView.setImageDrawable(bmpDrawable);
										isImageDiskCacheApplied = true;
									}
								}
								
								// Once an image has been applied, person entities get a fixed 64dp
								// square icon with the circular mask shown over it.
								if (isImageDiskCacheApplied) {
									if (DatabaseEntityHelper.isPersonEntity(getQueryProvider().entity)) {
										iconCircularMaskImageView.setVisibility(View.VISIBLE);
										
										RelativeLayout.LayoutParams iconImageLayoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(64, mContext), Utils.dpToPx(64, mContext));
										iconImageView.setLayoutParams(iconImageLayoutParams);
										
										RelativeLayout.LayoutParams iconCircularMaskLayoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(64, mContext), Utils.dpToPx(64, mContext));
									iconCircularMaskImageView.setLayoutParams(iconCircularMaskLayoutParams);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only SESSION rows show a top line, filled with their session type; empty or other entities
	 * keep it hidden.
	 */
	private void configureRowTopForItem(View parent, int position) {
		TextView rowTopTextView = (TextView) parent.findViewById(R.id.rowTop);
		if (rowTopTextView != null) {
			rowTopTextView.setVisibility(View.GONE);

			Cursor cursor = (Cursor) getItem(position);
			if (cursor != null) {
				
				DatabaseEntityAliases databaseEntity = getQueryProvider().entity;
				if (databaseEntity != null) {
					String text = null;
					switch (databaseEntity) {
					case SESSION:
						text = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION_TYPE));
						break;
					default:
						break;
					}
					if (!TextUtils.isEmpty(text)) {
						rowTopTextView.setVisibility(View.VISIBLE);
						rowTopTextView.setText(text);
					}
				}
			}
		}
	}

	/**
	 * For NODE rows the title is replaced by MapUtils' entrance-node title derived from the label;
	 * other entities keep the text bound by the superclass.
	 */
	private void configureTitleForItem(View parent, int position) {
		TextView titleTextView = (TextView) parent.findViewById(R.id.rowTitle);
		if (titleTextView != null) {
			DatabaseEntityAliases databaseEntity = getQueryProvider().entity;
			if (databaseEntity != null) {
				switch (databaseEntity) {
				case NODE:
					Cursor cursor = (Cursor) getItem(position);
					if (cursor != null) {

						String title = cursor.getString(cursor.getColumnIndex(EntityColumns.LABEL));

						if (!TextUtils.isEmpty(title)) {
							titleTextView.setText(MapUtils.getTitleForEntranceNode(title));
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Delegates the bottom label to ListViewBottomLabelUtils, passing the row cursor, the entity
	 * and the query provider.
	 */
	private void configureRowBottomForItem(View parent, int position) {
		Cursor cursor = (Cursor) getItem(position);
		if (cursor != null) {

			if(getQueryProvider() != null) {
				DatabaseEntityAliases databaseEntity = getQueryProvider().entity;
				if (databaseEntity != null) {
					ListViewBottomLabelUtils.configureRowBottomViewForEntity(mContext, parent, cursor, databaseEntity, getQueryProvider());
				}
			}
		}
	}

	/**
	 * Gathers chips in a fixed display order: track, documents, note, recurring, live. Each
	 * builder returns null when its chip does not apply.
	 */
	private void configureTagsForItem(View parent, int position) {
		ArrayList<Tag> tagsList = new ArrayList<Tag>();
		Tag tagTrack = getTagTrackForItem(position);
		if (tagTrack != null) {
			tagsList.add(tagTrack);
		}

		Tag tagAttachments = getTagAttachmentsForItem(position);
		if (tagAttachments != null) {
			tagsList.add(tagAttachments);
		}

		Tag tagNote = getTagNoteForItem(position);
		if (tagNote != null) {
			tagsList.add(tagNote);
		}

		Tag tagRecurringSession = getTagRecurringSessionForItem(position);
		if (tagRecurringSession != null) {
			tagsList.add(tagRecurringSession);
		}

		Tag tagCurrentSession = configureCurrentSessionIndicatorForItem(position);
		if (tagCurrentSession != null) {
			tagsList.add(tagCurrentSession);
		}

        TagViewWrapLayout tagsViewWrapLayout = (TagViewWrapLayout) parent.findViewById(R.id.tagsView);
        if (tagsViewWrapLayout != null) {
			// Cleared on every bind, since a recycled row would otherwise keep the chips of the
			// row it showed before.
			tagsViewWrapLayout.removeAllViews();
			tagsViewWrapLayout.setVisibility(View.GONE);

            if (tagsList.size() > 0) {
                tagsViewWrapLayout.setVisibility(View.VISIBLE);
                for (Tag tag : tagsList) {
                    tagsViewWrapLayout.addView(TagsManager.getTagView(mContext, tag));
                }
			}
        }
    }

    /**
     * Adds a note chip when NotesManager reports a note for the row's UUID; the count in its text
     * is always the literal "1".
     */
    private Tag getTagNoteForItem(int position) {
        Tag result = null;
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            if (getQueryProvider() != null) {
                DatabaseEntityAliases databaseEntity = getQueryProvider().entity;
                if (databaseEntity != null) {
                    String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
                    if (NotesManager.getInstance(mContext).objectHasNote(databaseEntity, uuid)) {
                        int tagBackgroundColor = mContext.getResources().getColor(R.color.default_list_tag_background_color);
                        int tagForegroundColor = android.graphics.Color.parseColor("#ffffff");
                        String text = String.format("%s %s", "1", LocalizationManager.getString("note"));
                        result = new Tag(text, tagBackgroundColor, tagForegroundColor, 10);
                    }
                }
            }
        }
        return result;
    }

	/**
	 * Counts the DOCUMENTS value split on single spaces, for non-document lists only. Example: "a
	 * b c" gives "3" with the plural label, "a" gives "1" with the singular; " " splits to an
	 * empty array, so no chip.
	 */
	private Tag getTagAttachmentsForItem(int position) {
		Tag result = null;
        if (!isDocument()) {
			Cursor cursor = (Cursor) getItem(position);
            if (cursor != null) {
                int documentListColumnIndex = cursor.getColumnIndex(EntityColumns.DOCUMENTS);
                if (documentListColumnIndex != -1) {
                    String documentString = cursor.getString(documentListColumnIndex);
                    if (!TextUtils.isEmpty(documentString)) {
                        String[] documents = documentString.split(" ");
                        int documentCounter = documents.length;
                        if (documentCounter != 0) {
                            int tagBackgroundColor = mContext.getResources().getColor(R.color.default_list_tag_background_color);
                            int tagForegroundColor = android.graphics.Color.parseColor("#ffffff");
                            String label = documentCounter == 1 ? LocalizationManager.getString("document") : LocalizationManager.getString("documents");
                            String text = String.format("%s %s", documentCounter, label);
                            result = new Tag(text, tagBackgroundColor, tagForegroundColor, 10);
                        }
                    }
                }
            }
        }
        return result;
	}

	/**
	 * Marks a session as live when it starts on today's formatted date and the stored section
	 * value, formatted with the session section time pattern, equals the current time in that same
	 * pattern.
	 */
	private Tag configureCurrentSessionIndicatorForItem(int position) {
        Tag result = null;
        if (getQueryProvider() != null) {
            DatabaseEntityAliases databaseEntity = getQueryProvider().entity;
            if (databaseEntity != null && DatabaseUtils.isSessionEntity(databaseEntity)) {
                try {
                    Cursor cursor = (Cursor) getItem(position);
                    if (cursor != null) {
                        String itemStartTime = cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
                        if (itemStartTime != null) {
                            Calendar itemStartTimeCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(itemStartTime);
                            if (itemStartTimeCalendar != null) {
                                long itemStartTimeMillis = itemStartTimeCalendar.getTimeInMillis();
                                String formattedItemStartTime = DateTimeUtils.getFormattedDate(mContext, itemStartTimeMillis);
                                
                                // Reads sectionValue, which holds the section of the most recently
                                // bound row rather than one fetched for this position.
                                Calendar sectionCalendar = DateTimeUtils.parseDatabaseTimeToCalendar(getSectionValue());
                                String sessionTimesesctionPattern = DateTimeUtils.getSessionSectionTimePattern(mContext);
                                String sectionValueTime = (String) DateFormat.format(sessionTimesesctionPattern, sectionCalendar);

                                long currentTime = System.currentTimeMillis();
                                String currentDate = DateTimeUtils.getFormattedDate(mContext, currentTime);
                                Calendar currentTimeCal = DateTimeUtils.parseDatabaseTimeToCalendar(currentTime);
                                String scrollViewValueTime = (String) DateFormat.format(sessionTimesesctionPattern, currentTimeCal);

                                if (currentDate.equals(formattedItemStartTime) && sectionValueTime.equals(scrollViewValueTime)) {

                                    int tagBackgroundColor = android.graphics.Color.parseColor("#00B642");
                                    int tagForegroundColor = android.graphics.Color.parseColor("#ffffff");

                                    String text = LocalizationManager.getString("live_session");
                                    result = new Tag(text, tagBackgroundColor, tagForegroundColor, 10);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Invalid long");
                }
            }
        }
		return result;
	}

	public ImageServiceActivityComponent getActivityComponent() {
		return activityComponent;
	}

    /**
     * Keeps the activity component and builds the adapter component on the first non-null call;
     * later calls only update its top views. A null activity component leaves any existing adapter
     * component in use.
     */
    @Override
    public void setImageServiceComponents(AdapterView<?> adapterView, ImageServiceActivityComponent activityComponent, int topItems) {
        this.activityComponent = activityComponent;
        if (activityComponent != null) {
            if (adapterComponent == null) {
                adapterComponent = new ImageServiceAdapterComponent(activityComponent, adapterView, R.id.icon, topItems);
            } else {
                adapterComponent.setTopViews(topItems, adapterView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the star and its layout are handled; a failure while toggling is printed and the
        // click is dropped.
        if (v.getId() == R.id.favoriteIndicator || v.getId() == R.id.favoriteLayout) {
            try {
                handleFavoriteIconClick(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	// *** Private methods ***

	private void handleFavoriteIconClick(View v) {

		// Reads the row from the position tag set during binding, then takes the favorite state
		// from FavoritesManager rather than from the icon.
		if (v != null) {
			Integer pos = (Integer) v.getTag();

			if (getQueryProvider() != null) {

				if (getQueryProvider().entity != null) {

					Cursor cursor = (Cursor) getItem(pos);
					if (cursor != null) {
						if (cursor.getCount() > 0) {

							String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
							boolean isFavorite = FavoritesManager.getInstance(mContext).isFavorited(getQueryProvider().entity, uuid);

							// The star is looked up in the clicked view's parent, so a click on
							// either the star or its layout updates the same icon.
							ImageView iv = (ImageView) ((ViewGroup) v.getParent()).findViewById(R.id.favoriteIndicator);
							if (iv != null) {

								// The icon flips before storage changes, and logging receives the
								// state from before the click.
								handleFavoriteIconState(iv, !isFavorite);

								logFavoriteClickInAnalytics(isFavorite, uuid);

								boolean isSessionEntity = DatabaseUtils.isSessionEntity(getQueryProvider().entity);
								boolean isSessionReminderEnabled = SessionReminderManager.getInstance(mContext).isSessionRemindersEnabled();

								boolean isDeleteFromFavorite = isFavorite;

								if (!isFavorite) {

									FavoritesManager.getInstance(mContext).addItemToFavorites(getQueryProvider().entity, uuid);

									// Reminders change only for session entities while session
									// reminders are enabled.
									if (isSessionEntity && isSessionReminderEnabled) {
										SessionReminderManager.getInstance(mContext).createSessionReminder(uuid);
									}

								} else {

									FavoritesManager.getInstance(mContext).removeItemFromFavorites(getQueryProvider().entity, uuid);

									if (isSessionEntity && isSessionReminderEnabled) {
										SessionReminderManager.getInstance(mContext).deleteSessionReminder(uuid);
									}
								}

								// isDeleteFromFavorite holds the state from before the click, so
								// true means the item was just removed.
								if (MapFavoritesNavigationManager.getInstance(mContext).canCalculateShortestPaths(getQueryProvider().entity)) {
									MapFavoritesNavigationManager.getInstance(mContext).calculateMapFavoritesNavigationShortestPathsTask(isDeleteFromFavorite, uuid);
								}

								// Rebinds every visible row, so other rows sharing this item pick
								// up the new state before the change is broadcast.
								notifyDataSetChanged();

								FavoritesManager.getInstance(mContext).sendItemFavoriteStateChangedBroadcast(mContext);
							}
						}
					}
				}
			}
		}
	}

	private void logFavoriteClickInAnalytics(boolean isFavorite, String uuid) {
		String uriString = DatabaseUtils.getContentUri(getQueryProvider().entity).toString();
		String[] uriParts = uriString.split("/");
        String passLogPattern = "%s|meglink://%s/%s";
        LoggingUtils.logInAnalytics(String.format(passLogPattern, !isFavorite ? "added_to_favorites" : "removed_from_favorites", uriParts[uriParts.length - 1],
                uuid));

		if (!isFavorite) {
			String formattString = "(%s):%s";
			String action = String.format(formattString, getQueryProvider().entity, uuid);
			LoggingUtils.logEventInGA("List view", "Add to favorites", action);
		} else {
			String formattString = "(%s):%s";
			String action = String.format(formattString, getQueryProvider().entity, uuid);
			LoggingUtils.logEventInGA("List view", "Remove from favorites", action);
        }
    }
}
//endregion
