/*
 * Streams a URL into a temporary ".part" file in the background and reports percentages to the
 * dialog. When the download completes, the file is renamed to its real name. On the UI thread the
 * result goes to the listener, or the file is opened with a MIME type guessed from its extension.
 * A null result shows an error toast. url and filePath are set in doInBackground and read in
 * onPostExecute.
 */
package com.meldavo.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.logging.LoggingUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Downloads one document (params: url, file path under the event's assets folder) while the
 * progress dialog shows the percentage. The file gets its final name only once it is complete,
 * so a cancelled or failed download leaves nothing behind. When done, the listener gets the file;
 * without a listener the document is opened.
 */
public class DocumentDownloadAsyncTask extends AsyncTask<String, Integer, File> {

	private FragmentActivity activity;
	/**
	 * Optional. When it is null, the document is opened directly instead.
	 */
	private DocumentDownloadProgressFragment.OnAssetDownloadListener listener;
	private String title;
	private ProgressDialog dialog;
	private String url;
	private String filePath;

	public DocumentDownloadAsyncTask(FragmentActivity activity, DocumentDownloadProgressFragment.OnAssetDownloadListener listener,
									 String title, ProgressDialog dialog) {
		this.activity = activity;
		this.listener = listener;
		this.title = title;
		this.dialog = dialog;
	}

	@Override
	protected File doInBackground(String... params) {
		url = params[0];
		filePath = params[1];
		// filePath is relative to the event assets storage path.
		File file = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + filePath);
		File partFile = new File(file.getPath() + ".part");
		InputStream input = null;
		OutputStream output = null;
		try {
			// Creates any missing parent folders. The result is not checked, and a failure shows
			// up later when the output stream is opened.
			file.getParentFile().mkdirs();
			URLConnection connection = new URL(url).openConnection();
			// -1 when the server gives no length, and then no progress is published.
			int length = connection.getContentLength();
			input = connection.getInputStream();
			output = new FileOutputStream(partFile);
			byte[] buffer = new byte[8192];
			long total = 0;
			int count;
			// Cancellation is checked after each read, so a cancelled task stops with a partial
			// .part file.
			while ((count = input.read(buffer)) != -1 && !isCancelled()) {
				output.write(buffer, 0, count);
				total += count;
				if (length > 0) {
					// Computed in long, so total*100 cannot overflow for large files. For example,
					// 4096 of 16384 bytes gives 25.
					publishProgress((int) (total * 100 / length));
				}
			}
			output.close();
			input.close();
			// A failed rename falls through to the cleanup below and returns null, just as a
			// cancel does.
			if (!isCancelled() && partFile.renameTo(file)) {
				return file;
			}
		} catch (Exception e) {
			LoggingUtils.logMessage("Error downloading document " + url, e);
		} finally {
			// Runs on every path, so the streams are released even when an exception skipped the
			// closes above.
			closeQuietly(output);
			closeQuietly(input);
		}
		// Reached after a cancel, a failed rename or an exception, and removes the partial file.
		partFile.delete();
		return null;
	}

	/**
	 * Close errors are swallowed so that they cannot replace the download's outcome.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setMessage(title + " " + values[0] + "%");
	}

	@Override
	protected void onPostExecute(File file) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Null covers failure, cancellation and a failed rename alike.
		if (file == null) {
			Toast.makeText(activity, LocalizationManager.getString("error_occured"), Toast.LENGTH_SHORT).show();
		} else if (listener != null) {
			listener.onAssetDownloaded(url, filePath, file.getAbsolutePath());
		} else {
			// The extension is lowercased before the MIME lookup. A name with no recognized
			// extension yields a null MIME type.
			String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
			DocumentDownloadProgressFragment.documentPostAvailabilityAction(activity, title, file.getAbsolutePath(),
					MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		}
	}
}
