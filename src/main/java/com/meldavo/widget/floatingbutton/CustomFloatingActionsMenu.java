/*
 * Extends the library floating actions menu in three ways: it keeps a record of the buttons added
 * to it, holds two optional special buttons (favorite and note) whose icons are tinted from a
 * stored on/off flag, and hides itself automatically on list scrolling. A caller sets a special
 * button, sets its state, then calls the matching update method, which does nothing while no
 * button is set. Once the menu is attached, the scroll detector calls onFloatingMenuHide and
 * onFloatingMenuShow, which slide the menu below its bottom edge and back. reset clears all of
 * this so the menu can be filled again.
 */
package com.meldavo.widget.floatingbutton;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.interfaces.FloatingMenuScrollListener;
import com.meldavo.widget.scrollview.ListViewScrollDetectorImpl;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class CustomFloatingActionsMenu extends FloatingActionsMenu implements FloatingMenuScrollListener{

    /**
     * Mirrors every button passed to addButton, so that reset can remove them one by one.
     */
    private ArrayList<FloatingActionButton> listOfFloatingButtons = new ArrayList<FloatingActionButton>();
    private boolean noteFloatingMenuButtonEnabled;
    private boolean favoriteFloatingMenuButtonEnabled;
    private FloatingActionButton noteFloatingMenuButton;
    private FloatingActionButton favoriteFloatingMenuButton;
    private Context context;

    //auto hide/show fields

    private boolean mVisible;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private static final int TRANSLATE_DURATION_MILLIS = 200;

    /**
     * Every constructor marks the menu visible, matching its initial untranslated position.
     */
    public CustomFloatingActionsMenu(Context context) {
        super(context);
        this.context = context;
        this.mVisible=true;
    }

    public CustomFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mVisible=true;
    }

    public CustomFloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.mVisible=true;
    }

    /**
     * A null detector is ignored; otherwise this menu becomes the detector's hide/show listener.
     */
    public void attachToListView(ListViewScrollDetectorImpl listViewScrollDetector) {
        if (listViewScrollDetector != null) {
            listViewScrollDetector.setOnFloatingMenuScrollListener(this);
        }
    }

    @Override
    public void addButton(FloatingActionButton button) {
        super.addButton(button);
        listOfFloatingButtons.add(button);
    }

    /**
    * Reset all fields keeping only necessary data
     */
    public void reset(){
        // Drops the special buttons and both flags, and sets the visibility flag back to true
        // without calling toggle.
        this.favoriteFloatingMenuButton=null;
        this.noteFloatingMenuButton=null;
        this.mVisible=true;

        removeAllButtons();

        this.listOfFloatingButtons = new ArrayList<FloatingActionButton>();
        this.noteFloatingMenuButtonEnabled=false;
        this.favoriteFloatingMenuButtonEnabled=false;
    }

    private void removeAllButtons(){
        if(listOfFloatingButtons!=null){
            for(FloatingActionButton floatingActionButton : listOfFloatingButtons){
                // The inherited removeButton takes each button out of the menu; the mirror list is
                // emptied afterwards.
                removeButton(floatingActionButton);
            }
            listOfFloatingButtons.clear();
        }
    }

    public ArrayList<FloatingActionButton> getListOfFloatingButtons(){
        // Returns the live list, not a copy, so callers see later additions; the null branch
        // yields a fresh empty list.
        return listOfFloatingButtons==null ? new ArrayList<FloatingActionButton>() : listOfFloatingButtons;
    }

    public void setFavoriteFloatingMenuButton(FloatingActionButton floatingActionButton){
        this.favoriteFloatingMenuButton=floatingActionButton;
    }

    public void setNoteFloatingMenuButton(FloatingActionButton floatingActionButton){
        this.noteFloatingMenuButton=floatingActionButton;
    }

    public FloatingActionButton getFavoriteFloatingMenuButton(){
        return favoriteFloatingMenuButton;
    }

    public FloatingActionButton getNoteFloatingMenuButton(){
        return noteFloatingMenuButton;
    }


    // favorite button

    public void setFavoriteFloatingMenuButtonState(boolean isFavorited){
        this.favoriteFloatingMenuButtonEnabled=isFavorited;
    }

    public boolean getFavoriteFloatingMenuButtonState(){
        return favoriteFloatingMenuButtonEnabled;
    }

    public void updateFavoriteFloatingMenuButton(){

        // Picks icon and tint from the favorite flag: when on, action_myplan_on in the favorite
        // highlight colour; when off, action_myplan_off in the event primary colour. SRC_IN paints
        // the colour over the icon's opaque pixels only, and requestLayout makes the menu lay out
        // again.
        FloatingActionButton floatingActionMenuButton = getFavoriteFloatingMenuButton();
        if(floatingActionMenuButton!=null) {
            int drawableId;
            int color;
            if (favoriteFloatingMenuButtonEnabled) {
                drawableId = R.drawable.action_myplan_on;
                color = CurrentEventConfigurationProvider.getFavoriteHighlightColor();
            } else {
                drawableId = R.drawable.action_myplan_off;
                color = CurrentEventConfigurationProvider.getEventPrimaryColor();
            }

            Drawable coloredIcon = context.getResources().getDrawable(drawableId);
            coloredIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            floatingActionMenuButton.setIconDrawable(coloredIcon);
            setFavoriteFloatingMenuButton(floatingActionMenuButton);
            requestLayout();
        }
    }

    // note button

    public void setNoteFloatingMenuButtonState(boolean hasNote){
        noteFloatingMenuButtonEnabled=hasNote;

    }

    public boolean getNoteFloatingMenuButtonState(){
        return noteFloatingMenuButtonEnabled;
    }

    public void updateNoteFloatingMenuButton(){
        FloatingActionButton floatingActionMenuButton = getNoteFloatingMenuButton();
        if(floatingActionMenuButton!=null) {
            int color;
            if (noteFloatingMenuButtonEnabled) {
                color = CurrentEventConfigurationProvider.getNoteHighlightColor();;
            } else {
                color = CurrentEventConfigurationProvider.getEventPrimaryColor();;
            }

            // The note icon is the same in both states; only its tint changes, to the note
            // highlight colour when a note exists.
            Drawable coloredIcon = context.getResources().getDrawable(R.drawable.action_note);
            coloredIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            floatingActionMenuButton.setIconDrawable(coloredIcon);
            setNoteFloatingMenuButton(floatingActionMenuButton);
            requestLayout();
        }
    }

    //auto hide

    public boolean isVisible() {
        return mVisible;
    }

    public void show(boolean animate) {
        toggle(true, animate, false);
    }

    public void hide(boolean animate) {
        toggle(false, animate, false);
    }


    /**
     * Runs only when the requested state differs from mVisible or when force is set. mVisible is
     * updated first, so a repeat call for the same state is ignored even while the move is still
     * deferred.
     */
    private void toggle(final boolean visible, final boolean animate, boolean force) {
        if (mVisible != visible || force) {
            mVisible = visible;

            int height = getHeight();

            // A height of 0 means the menu has not been laid out yet, so the move waits for the
            // next pre-draw pass. The listener removes itself and calls again with force, which
            // skips both the state check and this deferral. If the observer is not alive, the move
            // goes ahead with height 0.
            if (height == 0 && !force) {
                ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            toggle(visible, animate, true);
                            return true;
                        }
                    });
                    return;
                }
            }

            // Hiding moves the menu down by its height plus its bottom margin, e.g. 56 + 16 = 72
            // px, so it slides fully out past the margin; showing returns it to 0.
            int translationY = visible ? 0 : height + getMarginBottom();

            if (animate) {

                // translationY here is an absolute target, so a hide that arrives during a show
                // animation runs from the current position.
                ViewPropertyAnimator.animate(this).setInterpolator(mInterpolator).
                        setDuration(TRANSLATE_DURATION_MILLIS).translationY(translationY);

            } else {

                ViewHelper.setTranslationY(this, translationY);

            }
            // Before Honeycomb, clickability is toggled manually along with visibility
            if (!hasHoneycombApi()) {
                setClickable(visible);
            }
        }
    }

    private boolean hasHoneycombApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private int getMarginBottom() {
        // Defaults to 0 when the layout parameters carry no margins.
        int marginBottom = 0;

        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            marginBottom = ((MarginLayoutParams) layoutParams).bottomMargin;
        }

        return marginBottom;
    }

    @Override
    public void onFloatingMenuHide() {
        // Both scroll callbacks always animate.
        hide(true);
    }

    @Override
    public void onFloatingMenuShow() {
        show(true);
    }
}
