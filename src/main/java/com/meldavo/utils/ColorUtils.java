package com.meldavo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.MultiEventsApplication;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.lang.reflect.Field;

/**
 * Utility class that provides functionality for parsing colors.
 *
 */
public class ColorUtils {
    /**
     * Method that returns primary color of current event that is being used in application.
     * Or it returns application primary color.
     *
     * @return primary color
     */
    public static int getPrimaryColor() {
        // Starts from the EventsManager primary color and switches to the event's configured color
        // only when a current event exists. Any exception from that lookup keeps the fallback
        // rather than failing.
        int color = EventsManager.getInstance().getPrimaryColor();
        try {
            Event event = EventsManager.getInstance().getCurrentEvent();
            if (event != null) {
                color = CurrentEventConfigurationProvider.getEventPrimaryColor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    /**
     * @param color value
     * @param scale value
     */
    public static int darkerColor(int color, float scale) {
        // Scales only the HSV value (brightness). For example, scale 0.8 on a value of 1.0 gives
        // 0.8. Hue and saturation are unchanged, and the result from HSVToColor is fully opaque,
        // so the input alpha is lost.
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= scale; // value component
        color = Color.HSVToColor(hsv);

        return color;
    }

    /**
     * A null string leaves 0, which has luma 0 and maps to LTGRAY. Without a leading '#' the
     * string is read as a decimal integer, so plain hex digits throw NumberFormatException.
     */
    public static int getMatchingForegroundColorForBackgroundColor(String backgroundColorHex) {
        int backgroundColorValue = 0;
        if (null != backgroundColorHex) {
            if (!backgroundColorHex.startsWith("#")) {
                backgroundColorValue = Integer.parseInt(backgroundColorHex);
            } else {
                backgroundColorValue = Color.parseColor(backgroundColorHex);
            }
        }

        return getMatchingForegroundColorForBackgroundColor(backgroundColorValue);
    }

    /**
     * Method that returns matching foreground color for background color. If color has dark tones for background - it returns
     * foreground color suitable for dark background, and vice versa.
     *
     * @param backgroundColor the color
     * @return foreground color
     */
    public static int getMatchingForegroundColorForBackgroundColor(int backgroundColor) {
        final int matchingFontColor;

        // Alpha is ignored; only the RGB channels feed the luma, with each channel scaled to 0..1.
        float red = Color.red(backgroundColor) / 255.0f;
        float green = Color.green(backgroundColor) / 255.0f;
        float blue = Color.blue(backgroundColor) / 255.0f;

        // These weights give pure white 1.0, pure green 0.7152, pure red 0.2126 and black 0.
        float luma = 0.2126f * red + 0.7152f * green + 0.0722f * blue;

        float primarySwapPosition = 0.65f;
        float secondarySwapPosition = 0.1f;

        // Bands: above 0.9 gives DKGRAY, (0.65, 0.9] gives BLACK, (0.1, 0.65] gives WHITE, and 0.1
        // or less gives LTGRAY. So white maps to DKGRAY, green to BLACK, red to WHITE and black to
        // LTGRAY.
        if (luma > 1f - secondarySwapPosition) {
            matchingFontColor = Color.DKGRAY;
        } else if (luma > primarySwapPosition) {
            matchingFontColor = Color.BLACK;
        } else if (luma > secondarySwapPosition) {
            matchingFontColor = Color.WHITE;
        } else {
            matchingFontColor = Color.LTGRAY;
        }

        return matchingFontColor;
    }

    /**
     * Parses hex values and segment values to colors.
     * Hex values have formats 0x666666, FF0000 and #666666.
     * Segment values are built using format R, G, B, A where R, G and B are
     * values between 0 and 255 and A is a value between 0.0 and 1.0.
     *
     * @param data the hex value or segment values
     * @return color
     */
    public static int parseColor(String data) {
        // Null or empty input returns TRANSPARENT. A '#' anywhere sends the whole string to
        // Color.parseColor, which throws on formats it does not know.
        int color = Color.TRANSPARENT;
        if (data != null && data.length() > 0) {
            if (data.contains("#")) {
                color = Color.parseColor(data);
            } else if (data.startsWith("0x")) {
                String htmlColor = data.replace("0x", "#");
                color = Color.parseColor(htmlColor);
            } else {
                // Only exactly six characters get a '#' prefix. An eight-digit hex without '#'
                // falls through to the comma split, yields one part and stays TRANSPARENT.
                if (data.length() == 6 && !data.contains(",")) {
                    String hex = "#" + data;
                    color = Color.parseColor(hex);
                } else {
                    String[] rgbA = data.split(",");
                    // Any count other than four parts leaves TRANSPARENT. Integer.parseInt does
                    // not accept surrounding spaces, so R, G and B are read as in "255,0,0,0.5".
                    if (rgbA != null && rgbA.length == 4) {
                        // Alpha comes last in the string but first in argb, and it is truncated:
                        // 0.5 * 255 gives 127.
                        float rValue = Float.parseFloat(rgbA[3]);
                        color = Color.argb((int) (rValue * 255), Integer.parseInt(rgbA[0]), Integer.parseInt(rgbA[1]), Integer.parseInt(rgbA[2]));
                    }
                }

            }
        }

        return color;
    }



    /**
     * Opacity cycles through four steps and then repeats.
     */
    static int DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS     = 4;

    public static int getDetailViewGroupBackgroundAlpha(int groupPosition, int numberOfAdaptersWithoutSectionHeader) {
        int positionWithoutFirstHeaders = groupPosition - numberOfAdaptersWithoutSectionHeader;
        // Steps 0..3 give opacity 1.0, 0.8, 0.6 and 0.4, which is an alpha of about 255, 204, 153
        // and 102. The offset position needs to be non-negative, since Java's % keeps the sign and
        // -1 would give opacity 1.2.
        float opacity = 1.0f - 0.2f * (positionWithoutFirstHeaders % DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS);
        int alpha = (int) (opacity * 255);

        return alpha;
    }

    public static LayerDrawable getDetailViewGroupBackground(int alpha) {
        // add white background to the drawable (because we will change event color alpha and we want
        // white color text to be visible on any color combination
        ShapeDrawable whiteBackground = new ShapeDrawable(new RectShape());
        // The white layer sits underneath, so a translucent event color blends against white
        // instead of against whatever is behind the view.
        whiteBackground.getPaint().setColor(MultiEventsApplication.getAppContext().getResources().getColor(android.R.color.white));

        // event color background
        ShapeDrawable eventColorBackground = new ShapeDrawable(new RectShape());
        eventColorBackground.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        // Alpha is set after setColor because setColor also replaces the paint's alpha.
        eventColorBackground.getPaint().setAlpha(alpha);

        // stack the event color on top of the white background
        LayerDrawable groupLayerBackground = new LayerDrawable(new Drawable[]{whiteBackground, eventColorBackground});

        return groupLayerBackground;
    }

    /**
     * Tints the given drawable in place and returns the same instance. SRC_IN keeps the icon's
     * shape and fills it with the event font color, or white when there is no current event.
     */
    public static Drawable combinationColorImage(Drawable icon){
        int color = Color.WHITE;
        if(EventsManager.getInstance().getCurrentEvent() != null){
            color = CurrentEventConfigurationProvider.getEventFontColor();
        }
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return icon;
    }

    public static Drawable combinationColorImage(Context context, int icon){
        // A fresh BitmapDrawable is created here, so the color filter applies only to this
        // instance.
        Drawable newDrawable = new BitmapDrawable(context.getResources(), Utils.getDecodedBitmapFromResources(context, icon));
        int color = Color.WHITE;
        if(EventsManager.getInstance().getCurrentEvent() != null){
            color = CurrentEventConfigurationProvider.getEventFontColor();
        }
        newDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return newDrawable;
    }

    public static int getGroupBackgroundAlpha(int groupPosition, int numberOfAdaptersWithoutSectionHeader) {
        int positionWithoutFirstHeaders = groupPosition - numberOfAdaptersWithoutSectionHeader;
        float opacity = 1.0f - 0.2f * (positionWithoutFirstHeaders % DETAIL_VIEW_SECTION_HEADER_BACKGROUND_MAX_ALPHA_STEPS);
        int alpha = (int) (opacity * 255);

        return alpha;
    }

    public static LayerDrawable getGroupBackground(int alpha) {
        // add white background to the drawable (because we will change event color alpha and we want
        // white color text to be visible on any color combination
        ShapeDrawable whiteBackground = new ShapeDrawable(new RectShape());
        whiteBackground.getPaint().setColor(MultiEventsApplication.getAppContext().getResources().getColor(android.R.color.white));

        // event color background
        ShapeDrawable eventColorBackground = new ShapeDrawable(new RectShape());
        eventColorBackground.getPaint().setColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        eventColorBackground.getPaint().setAlpha(alpha);

        // stack the event color on top of the white background
        LayerDrawable groupLayerBackground = new LayerDrawable(new Drawable[]{whiteBackground, eventColorBackground});

        return groupLayerBackground;
    }

    public static Spanned getEventFontColoredText(String text) {
        Spanned coloredText = new SpannedString(text != null ? text : "");
        int eventFontColor = CurrentEventConfigurationProvider.getEventFontColor();

        // When the event font color is 0, the text is returned without any font markup.
        if (text != null && eventFontColor != 0) {
            // Drops the two alpha hex digits to build an HTML color. For example, 0xFF336699
            // becomes "#336699".
            String hexColor = "#" + Integer.toHexString(eventFontColor).substring(2);
            coloredText = Html.fromHtml("<font color='" + hexColor + "'>" + text + "</font>");
        }


        return coloredText;
    }


    /**
     * Uses reflection on private TextView and editor fields. Any failure is swallowed and leaves
     * the cursor unchanged.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            Context context = editText.getContext();
            // The drawable is loaded twice so the two-element array holds two separate instances,
            // each tinted on its own.
            drawables[0] = ContextCompat.getDrawable(context, mCursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(context, mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }

    }

    /**
     * @param color color with alpha
     * @param ratio between 0.0f an 1.0f inclusive
     */
    public static int getColorWithAlpha(int color, float ratio){
        int newColor;
        // Multiplies the existing alpha instead of replacing it. For example, alpha 200 with ratio
        // 0.5 gives 100, and 255 with ratio 0.25 rounds 63.75 up to 64.
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }
}
