/*
 * Runs one DownloadRequest at a time and reports the outcome to the queue's ResponseDispatcher.
 * start resets the per-download counters, then checks whether the destination, or a numbered
 * variant of it, already holds a file of the expected length; if so it reports completion,
 * otherwise it fetches the URL with OkHttp. Redirect codes recurse on the Location header and
 * share one redirect counter. A 200 or 206 body is streamed to the destination, and every other
 * code or exception becomes an error. The request's status moves from 2 at start to 4 once a
 * response arrives, then to 16 on completion or 32 on error.
 */
package app.transfer;

import android.content.res.Resources;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.helper.FileUtils;
import app.util3.LogHelper;

public class DownloadTask {
	private static final String TAG = "DownloadTask";
	/**
	 * Cleared when a 200/206 body is accepted or any error is reported, which ends the redirect
	 * loops still running in outer downloadFile frames.
	 */
	boolean canRedirect;
	private final int bufferSize = 4096;
	private final ApplicationController application;
	/**
	 * Last percentage posted; notifyProgress skips repeats of it.
	 */
	private int lastProgress;
	private final DownloadQueue.ResponseDispatcher listener;
	private long startTime;
	/**
	 * Content-Length of the current body; progress is posted only while it is above zero.
	 */
	private long totalSize;
	/**
	 * Result of checkExistingFile: the path the download finally uses.
	 */
	private String filePath;

	public DownloadTask(ApplicationController context, DownloadQueue.ResponseDispatcher responseDispatcher) {
		application = context;
		listener = responseDispatcher;
		redirectCount = 0;
		maxRedirects = 5;
		retryCount = 0;
		canRedirect = true;
	}

	private int redirectCount;
	public final int maxRedirects;
	private int retryCount;

	/**
	 * Recurses until it finds a file whose length equals message.getSortOrder(), which returns
	 * true, or a name that does not exist yet, which returns false. For example, if "a.jpg" exists
	 * with another length, retryCount becomes 1 and numberedFileName("a.jpg", 1) is tried; if that
	 * also exists with the wrong length, the next call numbers that name with 2. Either way,
	 * filePath ends up holding the chosen name.
	 */
	private boolean checkExistingFile(ChatMessage2 message, String nameFile) {
		File file = new File(nameFile);
		if (file.exists()) {
			if (file.length() == message.getSortOrder()) {
				filePath = nameFile;
				return true;
			} else {
				retryCount++;
				filePath = FileUtils.numberedFileName(nameFile, retryCount);
				LogHelper.logVerbose(TAG, "kiem tra file: " + filePath);
				return checkExistingFile(message, filePath);
			}
		} else {
			filePath = nameFile;
			return false;
		}
	}

	/**
	 * Only a ChatMessage2 tag gives the expected length; any other tag returns false and leaves
	 * the destination untouched. In both ChatMessage2 branches the destination is rewritten, so a
	 * new download goes to the free numbered name rather than overwriting a mismatched file.
	 */
	private boolean checkAlreadyDownloaded(DownloadRequest request) {

		Object extObj = request.getTag();
		if (extObj != null && extObj instanceof ChatMessage2) {
			if (checkExistingFile((ChatMessage2) extObj, request.getDestination())) {
				LogHelper.logDebug(TAG, " check file da down truoc do");
				request.setDestination(filePath);
				return true;
			} else {
				request.setDestination(filePath);
				return false;
			}
		}
		return false;
	}

	private void deleteDestination(DownloadRequest downloadRequest) {
		LogHelper.logDebug(TAG, "cleanupDestination() deleting " + downloadRequest.getDestination());
		File destinationFile = new File(downloadRequest.getDestination());
		if (destinationFile.exists()) {
			destinationFile.delete();
		}
	}

	/**
	 * Checks for cancellation before any network work, and isCancelled posts error 1008 itself. A
	 * new client with 300-second connect, read and write timeouts is built on every call,
	 * including each redirect hop.
	 */
	private void downloadFile(DownloadRequest request, String url) {
		if (isCancelled(request)) {
			return;
		}
		try {
			OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(300, TimeUnit.SECONDS)
			.readTimeout(300, TimeUnit.SECONDS)
			.writeTimeout(300, TimeUnit.SECONDS)
			.build();
			Request requestHttp = new Request.Builder()
			.url(url)
			.get()
			.build();
			Response response = FirebasePerfOkHttpClient.execute(client.newCall(requestHttp));

			// Status 4 is set as soon as any response arrives, whatever its code.
			setStatus(request, 4);


			LogHelper.logDebug(TAG, "Response code obtained for downloaded url " + request.getUrl() + " : " + "httpResponse Code " + response.code());

			switch (response.code()) {

				case 302:
				case 303:
				case 307:
				case 301:

					// redirectCount is post-incremented and tested before canRedirect, so it grows
					// even on the pass that exits. Example: one redirect followed by a 200 raises
					// the count 0→1 and recurses; the success clears canRedirect, the next test
					// raises the count to 2 and exits, and 2 is not above 5, so no error. With
					// five redirects in a row the count reaches 6, and error 1005 follows.
					while (redirectCount++ < maxRedirects && canRedirect) {
						LogHelper.logDebug(TAG, "Redirect for downloaded Id "
								+ request.getSequence());
						final String location = response.header("Location");
						downloadFile(request, location);
					}
					if (redirectCount > maxRedirects) {
						notifyError(request, 1005,
								"Too many redirects, giving up");
						break;
					}
					break;

				case 200:
				case 206:
					// Stops every enclosing redirect loop once the body is taken.
					canRedirect = false;

					if (response.isSuccessful()) {
						writeResponseBody(request, response);
					} else
						notifyError(request, 1006, "Transfer-Encoding not found as well as can't know size of download, giving up");

					break;

				case 416: // invalid range;
					notifyError(request, 416, response.message());
					break;

				case 500: // Internal Server Error
					notifyError(request, 500, response.message());
					break;

				case 503: // Service Unavailable
					notifyError(request, 503, response.message());
					break;

				default:
					notifyError(request, 1002, "Unhandled HTTP response:" + response.code() + " message:" + response.message());

			}
		} catch (Exception exception) {
			LogHelper.logWarning(TAG, "Exception", exception);
			notifyError(request, -1, exception.getMessage());
		}
	}

	private boolean isCancelled(DownloadRequest request) {
		if (request.isCancelled()) {
			notifyError(request, 1008,
					"DownloadManager cancelled");
			return true;
		}
		return false;
	}


	/**
	 * Copies the body in 4096-byte chunks. Progress is total*100/totalSize, computed in long
	 * before the cast so large files do not overflow; for example, 2048 of 8192 bytes gives 25.
	 */
	private void writeResponseBody(DownloadRequest request, Response response) {
		InputStream inputStream = null;
		InputStream inputStreamBuffer = null;
		OutputStream outPutStream = null;

		try {
			totalSize = response.body().contentLength();
			inputStream = response.body().byteStream();
			inputStreamBuffer = new BufferedInputStream(inputStream, bufferSize);
			outPutStream = new FileOutputStream(request.getDestination());
			byte[] data = new byte[4096];
			int count;
			long total = 0;

			while ((count = inputStreamBuffer.read(data)) != -1) {
				// Returning here still runs the finally block, so the streams and the response are
				// closed. notifyError removes the partial file only when the request is resumable.
				if (isCancelled(request)) return;
				total += count;
				outPutStream.write(data, 0, count);
				if (totalSize > 0) {
					int progress = (int) (total * 100 / totalSize);
					notifyProgress(request, progress, total);
				}
			}

			outPutStream.flush();
			// Completion is posted first. The timing event then logs the milliseconds elapsed
			// since start set startTime.
			notifyComplete(request);

			Resources res = application.getResources();
			// track time download file
			application.logTimingEvent(
					res.getString(R.string.ga_category_speed_file),
					res.getString(R.string.ga_label_speed_down),
					(System.currentTimeMillis() - startTime));

		} catch (FileNotFoundException e) {
			notifyError(request, 1001,
					"Error in FileNotFoundException");
			LogHelper.logInfo(TAG, "Exception", e);
		} catch (IOException e) {
			notifyError(request, 1001,
					"Error in IOException");
			LogHelper.logInfo(TAG, "Exception", e);
		} catch (Exception e) {
			notifyError(request, 1001,
					"Error in Exception");
			LogHelper.logInfo(TAG, "Exception", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					LogHelper.logInfo(TAG, "Exception", e);
				}
			}

			if (inputStreamBuffer != null) {
				try {
					inputStreamBuffer.close();
				} catch (Exception e) {
					LogHelper.logInfo(TAG, "Exception", e);
				}
			}

			if (outPutStream != null) {
				try {
					outPutStream.flush();
				} catch (Exception e) {
					LogHelper.logInfo(TAG, "Exception", e);
				} finally {
					try {
						outPutStream.close();
					} catch (Exception e) {
						LogHelper.logInfo(TAG, "Exception", e);
					}
				}
			}
			if (response != null) {
				try {
					response.close();
				} catch (Exception e) {
					LogHelper.logInfo(TAG, "Exception", e);
				}
			}
		}
	}

	/**
	 * The counters must be reset before checkAlreadyDownloaded, because checkExistingFile numbers
	 * candidate names from retryCount.
	 */
	public void start(DownloadRequest request) {
		startTime = System.currentTimeMillis();
		setStatus(request, 2);
		retryCount = 0;
		redirectCount = 0;
		canRedirect = true;
		// From here we've started handling this download
		boolean already = checkAlreadyDownloaded(request);
		if (already)
			this.notifyComplete(request);
		else
			downloadFile(request, request.getUrl());
		LogHelper.logDebug(TAG, "end download");
	}


	/**
	 * The dispatcher is notified before the status becomes 16.
	 */
	public void notifyComplete(DownloadRequest request) {
		listener.postComplete(request);
		request.setStatus(16);
	}

	/**
	 * Called when a downloaded error takes place.
	 *
	 * @param request     DownloadRequest associated with the error
	 * @param errorCode   Error type
	 * @param errorMesage Descriptive message for the error
	 */
	public void notifyError(DownloadRequest request, int errorCode,
	                        String errorMesage) {
		LogHelper.logError(TAG, "Download File Error: " + errorMesage);
		// Clearing this stops any redirect loop that is waiting on this request.
		canRedirect = false;
		request.setStatus(32);
		if (request.isResumable())
			deleteDestination(request);
		listener.postError(request, errorCode, errorMesage);
	}

	/**
	 * Called periodically to notify downloaded progress.
	 *
	 * @param request Request for which notification is sent
	 */
	public void notifyProgress(DownloadRequest request, int progress, long downloaded) {
		// Posts only when the whole percentage changes, so a download sends at most about 101
		// updates however many chunks it reads.
		if (progress != lastProgress) {
			lastProgress = progress;
			listener.postProgress(request, downloaded, totalSize, progress);
		}
	}

	public void setStatus(DownloadRequest request, int status) {
		request.setStatus(status);
	}
}
