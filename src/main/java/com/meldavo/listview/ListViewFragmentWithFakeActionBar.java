/*
 * Wraps the parent list fragment's view in a vertical layout, with a header styled like an action
 * bar on top that shows a title and an up icon. The title and selection type come in through the
 * constructor. They are written to the saved state and read back in onCreate, so a fragment that
 * the system recreates through the empty constructor gets them back. onCreate also sets a
 * frameless Holo Light dialog style and turns the drawer indicator off. onPause hides the ads
 * title bar on the host activity.
 */
package com.meldavo.listview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldavo.main.MainActivity;

/**
 * Fragment to be used with list views and no real action bar but shows a fake action
 * bar instead.
 */
public class ListViewFragmentWithFakeActionBar extends ListViewFragment {

    /**
     * Bundle keys used in onSaveInstanceState and read back in onCreate. They must match in both
     * places.
     */
    private static final String KEY_TITLE = "fake_action_bar_title";
    private static final String KEY_SELECTION_TYPE = "fake_action_bar_selection_type";

    /**
     * Package-visible, so subclasses such as the favorites navigation fragment can set the title
     * directly before the view is built.
     */
    String title;
    int selectionType;

    public ListViewFragmentWithFakeActionBar() {
    }


    /**
     * The meglink goes to the parent fragment. The title and selectionType stay here until they
     * are saved to the bundle.
     */
    public ListViewFragmentWithFakeActionBar(String title, String meglinkUri, int selectionType) {
        super(meglinkUri);
        this.title = title;
        this.selectionType = selectionType;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is added below the fake bar, so the header never scrolls with the
        // list. The title has to be set before this runs, or the header is built with a null
        // title.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout viewLinearLayout = new LinearLayout(getActivity());
        viewLinearLayout.setOrientation(LinearLayout.VERTICAL);
        viewLinearLayout.addView(getLayoutLikeActionBarWithUpIcon(title));
        viewLinearLayout.addView(rootView);

        return viewLinearLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, title);
        outState.putInt(KEY_SELECTION_TYPE, selectionType);
    }

    /**
     * The host activity is cast to MainActivity, so this fragment can only be shown inside that
     * activity.
     */
    @Override
    public void onPause() {
        ((MainActivity) getActivity()).hideAdsTitleBar();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring only happens when a saved bundle exists. A fresh instance keeps the values
        // passed to its constructor.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
            selectionType = savedInstanceState.getInt(KEY_SELECTION_TYPE);
        }

        // STYLE_NO_FRAME with a full-screen Holo Light theme makes the fragment fill the window
        // when it is shown as a dialog.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

        configureDrawerIndicatorVisibility(false);


    }


}
