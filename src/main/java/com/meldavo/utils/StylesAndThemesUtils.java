/*
 * Static helpers for the look of the app. They tint the action bar's back arrow with the event
 * font color and choose one of eight app styles. They also read resource ids from theme
 * attributes, build a sized and styled toolbar title, and extend the toolbar under the status bar.
 * The values come from the current event configuration and ApplicationManager's font style.
 */
package com.meldavo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;

import com.meldavo.ApplicationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.widget.TypefaceSpan;

public class StylesAndThemesUtils {

	/**
	 * The context must be an AppCompatActivity with a support action bar. SRC_ATOP paints the font
	 * color over the arrow's opaque pixels.
	 */
	public static void configureHomeAsUpIconInActionBar(Context context){
	    Drawable homeDrawable = new BitmapDrawable( context.getResources(), 
	    		Utils.getDecodedBitmapFromResources(context ,R.drawable.abc_ic_ab_back_mtrl_am_alpha));
	    int fontColor = CurrentEventConfigurationProvider.getEventFontColor();
	    homeDrawable.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
	    ((AppCompatActivity)context).getSupportActionBar().setHomeAsUpIndicator(homeDrawable);
	}
	
	/**
	 * Returns Unification when appType is null or any call throws. Otherwise the style is chosen
	 * by three inputs: a Light variant when the foreground matching the font color is black or
	 * dark gray and a Dark variant otherwise, KM or Default by isKMApp, and an Ads variant when
	 * table banner ads are enabled. For example, a KM app with ads and a black foreground gets
	 * KMAdsLight.
	 */
	public static int getApplicationStyle() {

		int style = R.style.Unification;

		try {
			boolean isBannerEnabled;
			String appType = EventsManager.getInstance().getAppType();
			int color = CurrentEventConfigurationProvider.getEventFontColor();

			if ((Integer.toHexString(color)).length() > 0 && appType != null) {

				// Drops the alpha byte of the ARGB hex string to form a "#rrggbb" color.
				String hexColor = "#" + (Integer.toHexString(color)).substring(2);

				int combination_adapted_color = ColorUtils.getMatchingForegroundColorForBackgroundColor(hexColor);

				if (combination_adapted_color == Color.BLACK || combination_adapted_color == Color.DKGRAY) {

					if (EventsManager.getInstance().isKMApp()) {
						isBannerEnabled = CurrentEventConfigurationProvider.isTableBannerAdsEnabled();
						if(isBannerEnabled){
							style = R.style.KMAdsLight;
						}else{
							style = R.style.KMLight;
						}

					} else {
						isBannerEnabled = CurrentEventConfigurationProvider.isTableBannerAdsEnabled();
						if(isBannerEnabled){
							style = R.style.DefaultAdsLight;
						}else{
							style = R.style.DefaultLight;
						}
					}

				} else {
					if (EventsManager.getInstance().isKMApp()) {
						isBannerEnabled = CurrentEventConfigurationProvider.isTableBannerAdsEnabled();
						if(isBannerEnabled){
							style = R.style.KMAdsDark;
						}else{
							style = R.style.KMDark;
						}
					} else {
						isBannerEnabled = CurrentEventConfigurationProvider.isTableBannerAdsEnabled();
						if(isBannerEnabled){
							style = R.style.DefaultAdsDark;
						}else{
							style = R.style.DefaultDark;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return style;
	}

	public static int getAppListResourceId(Context context, int styleableResource){
		return getStyleableResourceId(context, R.styleable.MEGAppList, styleableResource);
	}
	
	/**
	 * Reads the attribute from the current theme and returns 0 when the attribute is not set.
	 * recycle() must come after the read, because it releases the TypedArray.
	 */
	public static int getStyleableResourceId(Context context, int[] styleableTheme, int styleableResource){
		
		TypedArray a = context.getTheme().obtainStyledAttributes(styleableTheme);
		int resourceId = a.getResourceId(styleableResource, 0);
		a.recycle();
		return resourceId;
	}
	
	/**
	 * The title text is colored with the event font color. Its size comes from the integer
	 * resource named "action_bar_text_height_" plus the font style, taken as sp and converted to
	 * pixels for the display. Any style other than "Default" also sets a typeface from assets, so
	 * a style named Bold would load "fonts/normalBold.ttf".
	 */
	public static SpannableString getToolBarTitle(Context context, CharSequence title) {
		CharSequence eventToolBarColoredTitle = ColorUtils.getEventFontColoredText(title.toString());
        String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
        SpannableString s = new SpannableString( eventToolBarColoredTitle);
		int heightToSP = context.getResources().getInteger(Utils.getResourcesInteger(
				"action_bar_text_height_".concat(fontStyle)));

		int spToPxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, heightToSP,
				context.getResources().getDisplayMetrics());

		s.setSpan(new AbsoluteSizeSpan(spToPxHeight), 0, eventToolBarColoredTitle.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if( !fontStyle.equals("Default")){
        	s.setSpan(new TypefaceSpan(context, "fonts/normal".concat(fontStyle).concat(".ttf")), 0, s.length(),
        			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
		return s;
	}

    /**
     * Only for SDK levels above 19. The toolbar gets the status bar height as top padding and an
     * equal increase in layout height, so its content area keeps its size. The layout params must
     * be AppBarLayout.LayoutParams. Each call adds the height again.
     */
    public static void configureStatusBar(Activity activity, Toolbar mToolbar) {
        //Add the status bar height as top padding and extra height to the toolbar.
        if (Build.VERSION.SDK_INT > 19) {
            if(mToolbar != null) {
                mToolbar.setPadding(0, ActionBarUtils.getStatusBarHeight(activity), 0, 0);
                AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
                if (lp != null) {
                    lp.height += ActionBarUtils.getStatusBarHeight(activity);
                }
            }
        }
    }
}
