/*
 * Shows the map favorites list as a dialog with the fake action bar. When a favorite with a booth
 * location is tapped, the fragment starts a route calculation in the background. The tap shows a
 * modal progress dialog and submits the manager's executeTSPTask to the map navigation executor.
 * The result then comes back on the main thread: the progress dialog is dismissed, and the app
 * either opens a refreshed favorites list with the navigation button or shows a "route not found"
 * toast. This dialog then closes, unless the fragment has lost its activity by then.
 */
package com.meldavo.listview;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.arasthel.asyncjob.AsyncJob;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.map.navigation.favorites.FavoritesNavigationUtils;
import com.meldavo.map.navigation.favorites.MapFavoritesNavigationManager;

/**
 * Fragment for showing the map navigation favorites search dialog
 */
public class MapFavoritesNavigationListViewFragment extends ListViewFragmentWithFakeActionBar {

    /**
     * Holds the progress dialog from the most recent tap. A second tap replaces the reference, and
     * only the newest dialog can be dismissed through cancelLoadingDialog.
     */
    ProgressDialog dialog;

    public MapFavoritesNavigationListViewFragment() {

    }

    public MapFavoritesNavigationListViewFragment(String fragmentMegLink) {
        setFragmentMegLink(fragmentMegLink);
    }

    public static MapFavoritesNavigationListViewFragment newInstance(String meglink, boolean showStartPointTextView) {

        MapFavoritesNavigationListViewFragment listBoothFragmentNavigation = new MapFavoritesNavigationListViewFragment(meglink);

        // The title field is set directly, so the header built in onCreateView uses this localized
        // screen title.
        listBoothFragmentNavigation.title = LocalizationManager.getString("favorites_navigation_screen_title");
        listBoothFragmentNavigation.setFragmentMegLink(meglink);
        listBoothFragmentNavigation.setCancelable(true);
        // Shown without a title and without a search box. The top hint asking for a start point
        // appears only when showStartPointTextView is true.
        listBoothFragmentNavigation.setStyle(STYLE_NO_TITLE, 0);
        listBoothFragmentNavigation.setShowSearchBox(false);
        listBoothFragmentNavigation.setShowTopListViewText(showStartPointTextView, LocalizationManager.getString("favorites_navigation_select_start_point"));

        return listBoothFragmentNavigation;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Rows whose booth location uuid column is empty are ignored, so no dialog or task starts
        // for them.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
        if (cursor != null) {
            ContentValues contentValues = new ContentValues();
            DatabaseUtils.copyCursorToContentValues(cursor, contentValues);
            String touchPointLocationUuid = cursor.getString(cursor.getColumnIndex(FavoritesNavigationUtils.BOOTH_LOCATION_UUID_COLUMN));
            if (!TextUtils.isEmpty(touchPointLocationUuid)) {
                showLoadingDialog();
                startTSPExecutionTask(touchPointLocationUuid);
            }
        }
    }

    private void showLoadingDialog() {
        // The progress dialog cannot be cancelled by touching outside it or by pressing back, so
        // it stays up until the task finishes.
        dialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage(LocalizationManager.getString("favorites_navigation_loading"));
        dialog.show();
    }

    private void cancelLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void startTSPExecutionTask(final String touchPointLocationUuid) {
        // Keeps a reference to this fragment so the main-thread callback can dismiss it after the
        // task.
        final MapFavoritesNavigationListViewFragment thisDialog = this;
        AsyncJob.OnBackgroundJob onBackgroundJob = new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                // Runs on a thread of the application's map navigation executor and reports only
                // whether the route calculation succeeded.
                final boolean success = MapFavoritesNavigationManager
                        .getInstance(getActivity())
                        .executeTSPTask(touchPointLocationUuid);
                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        // The progress dialog is dismissed before checking for the activity, so it
                        // is closed even when the fragment has been detached.
                        cancelLoadingDialog();
                        // If the fragment has lost its activity, the callback returns here, and
                        // neither the result nor this dialog's dismissal is handled.
                        if (getActivity() == null) {
                            return;
                        }
                        if (success) {
                            ListViewFragment listViewFragment = FavoritesNavigationUtils.getMapNavigationFavoritesListFragment(
                                    getActivity(),
                                    true,
                                    false,
                                    true
                            );
                            // The new list is built with the navigation button enabled and shown
                            // as a separate dialog under its own tag, on top of this one before it
                            // closes.
                            listViewFragment.setShowMapFavoritesNavigationButton(true);
                            //now we show the updated favorites list
                            listViewFragment.show(getActivity().getSupportFragmentManager(), "mapFavoriteBoothSelectUpdated");
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    LocalizationManager.getString("favorites_navigation_route_not_found"),
                                    Toast.LENGTH_SHORT).show();
                        }

                        //no matter the result of the optimization closing the first dialog
                        thisDialog.dismiss();
                    }
                });

            }
        };
        // The job is queued on the application's map navigation executor service, not on a new
        // thread.
        AsyncJob.doInBackground(onBackgroundJob, MultiEventsApplication.getInstance().getMapNavigationExecutorService());
    }
}
