/*
 * Shows a spinner dialog while a document or map file is downloaded into the app's external event
 * assets folder, and opens or reports files that are already there. The static entry points
 * openDocument and downloadMap first look for the local file. Only when it is missing do they
 * build a fragment, set its url, filePath and title fields directly, and show it. onCreateDialog
 * then starts a DocumentDownloadAsyncTask with that url and path, and hands it the dialog and the
 * listener. Cancelling the dialog or destroying the fragment cancels that task.
 */
package com.meldavo.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.utils.SaveMapBinariesToInternalStorage;
import com.meldavo.utils.Utils;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import java.io.File;

/**
 * Fragment showing a download progress dialog for single document
 */
@Instrumented
public class DocumentDownloadProgressFragment extends DialogFragment implements TraceFieldInterface {

	/**
	 * Callback used by downloadMap with the source URL, the file name relative to the assets
	 * folder, and the absolute path of the file on disk.
	 */
	public interface OnAssetDownloadListener {
		public void onAssetDownloaded(String url, String fileName, String filePath);
	}
	
	private OnAssetDownloadListener listener;
	
	/**
	 * Created and started in onCreateDialog and kept here so that onCancel and onDestroy can
	 * cancel it.
	 */
	private DocumentDownloadAsyncTask downloadTask;

	private ProgressDialog dialog;

	/**
	 * Relative to the external event assets storage path, not absolute; onCreateDialog passes it
	 * to the task after the url.
	 */
	private String filePath;
	private String url;
	private String title;

	private Trace trace;

	/**
	 * Opens a local file with an ACTION_VIEW intent, using dataType as the MIME type. If no
	 * installed app can handle it, a localized toast is shown and the store page of a PDF reader
	 * app is opened instead. Any other failure shows the exception message as a toast.
	 */
	public static void documentPostAvailabilityAction(FragmentActivity activity, String title, String filePath, String dataType) {
	    try {
            File file = new File(filePath);
            
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(file), dataType);
    		// NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(intent);
	    } catch (ActivityNotFoundException e) {
	    	try {
				Toast.makeText(activity, LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT).show();
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
	            activity.startActivity(intent);
	    	} catch (Exception ee) {
	    		ee.printStackTrace();
	    	}
		} catch (Exception e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
	}
	
	
	public static void downloadMap(String locationUuid, FragmentActivity activity, String title, String urlString, OnAssetDownloadListener listener) {
		
		final String extension = MimeTypeMap.getFileExtensionFromUrl(urlString).toLowerCase();
		String localFilePath = urlString;
		localFilePath = localFilePath.replace("?", "").replace(":", "").replace("%", "");
		localFilePath = localFilePath + "." + extension.toLowerCase();
		
		File documentFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + localFilePath);
		
		// A zero-length file counts as missing, so an empty leftover is fetched again rather than
		// handed to the listener.
		if (documentFile.exists() && documentFile.length() > 0){
			listener.onAssetDownloaded(urlString, localFilePath, documentFile.getAbsolutePath());
		} else {
			boolean mapDownloaded = false;
			try {
				// Image or PDF binaries are fetched depending on Utils.showMapsImages(); an
				// exception leaves mapDownloaded false and falls through to the dialog.
				if (Utils.showMapsImages()) {
					mapDownloaded = SaveMapBinariesToInternalStorage.downloadMapImageBinaries(activity, locationUuid);
				} else {
					mapDownloaded = SaveMapBinariesToInternalStorage.downloadMapPdfBinaries(activity, locationUuid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mapDownloaded) {
				// After a successful fetch the whole lookup runs again, so the listener is only
				// ever notified from the disk check above.
				DocumentDownloadProgressFragment.downloadMap(locationUuid, activity, title, urlString, listener);
			} else {
				// Fields are assigned directly, not through arguments. The saved state keeps all
				// but the listener.
				DocumentDownloadProgressFragment progressFrag = new DocumentDownloadProgressFragment();
				progressFrag.filePath = localFilePath;
				progressFrag.url = urlString;
				progressFrag.title = title;
				progressFrag.listener = listener;
				// show() can throw, for instance when the activity has already saved its state;
				// the error is only printed and no download starts.
				try {
					progressFrag.show(activity.getSupportFragmentManager(), "documentDownload");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*
	 * Static method, that handles document downloading logic.
	 */
	public static void openDocument(FragmentActivity activity, String title, String urlPath, String filePath, String extension){

		File documentFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + filePath);
		if (documentFile.exists()){ // if a file is already downloaded just show it
			DocumentDownloadProgressFragment.documentPostAvailabilityAction(activity,title, documentFile.getAbsolutePath(), extension);
		} else { // show a progress dialog and download the file
			DocumentDownloadProgressFragment progressFrag = new DocumentDownloadProgressFragment();
			progressFrag.filePath = filePath;
			progressFrag.url = urlPath;
			progressFrag.title = title;
			try {
				progressFrag.show(activity.getSupportFragmentManager(), "documentDownload");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light);
		// A rebuilt dialog takes the document from the saved state.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
			filePath = savedInstanceState.getString("filePath");
			title = savedInstanceState.getString("title");
		}
		dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(false);
        // The fragment itself is the cancel listener, so dismissing the dialog with back reaches
        // onCancel and stops the download.
        dialog.setOnCancelListener(this);
        dialog.setMessage(title);
        //start asynctask that downloads the file
        downloadTask = new DocumentDownloadAsyncTask(getActivity(), listener, title, dialog);
        // The task receives the url first and the relative file path second; the instrumentation
        // wrapper executes it.
        AsyncTaskInstrumentation.execute(downloadTask, url, filePath);
		return dialog;
	}
	
	/**
	 * Stores the same three values that onCreateDialog reads back, so a recreated fragment
	 * downloads the same document.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
		outState.putString("filePath", filePath);
		outState.putString("title", title);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The rebuilt dialog starts its own download, so this instance's one stops.
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	/**
	 * cancel(true) also interrupts the task's thread if the download is already running.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		downloadTask.cancel(true);
	}

	/**
	 * Reports start and stop to the instrumentation's application state monitor, as an activity
	 * would.
	 */
	@Override
	public void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}

	// receives the trace used by the New Relic instrumentation
	@Override
	public void _nr_setTrace(Trace trace) {
		this.trace = trace;
	}
}
