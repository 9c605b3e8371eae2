/*
 * Queues file downloads and runs them one at a time on a background HandlerThread that is created
 * on demand. addTask records a task in both pendingTasks and tasksByFile under the pendingTasks
 * lock, then onTaskAdded posts the queue runner. Each post of the runner takes one task and calls
 * runDownload. runDownload resumes from a .dw part file and checks the finished part's MD5 against
 * a checksum fetched from the URL plus .md5. Only after that check does it rename the part onto
 * the target. Progress and state changes are broadcast as download.changed events.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import tiny.lib.misc.utils.Events;
import tiny.lib.misc.utils.StringUtils;

import unnamed.Log2;

public class DownloadManager {

	static boolean loggingEnabled = false;

	private Runnable threadQuitter;
	private Handler handler;

	private Runnable queueRunner = new DownloadQueueRunner(this);

	/**
	 * FIFO queue of tasks the worker has not yet taken. Its monitor also guards tasksByFile and
	 * the handler.
	 */
	final LinkedList pendingTasks = new LinkedList();

	/**
	 * Maps each destination file to its task, so a second request for the same file is refused. An
	 * entry stays until its task is taken by the runner or cancelled.
	 */
	final HashMap tasksByFile = new HashMap();

	public static boolean isExistingFile(File file) {
		return file != null && file.isFile();
	}

	static void notifyChanged(DownloadTask downloader) {
		Events.send("download.changed", downloader);
	}

	private static String computeMd5(File file) {
		MessageDigest md5 = null;
		BufferedInputStream bis = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			bis = new BufferedInputStream(new FileInputStream(file));
			byte[] buff = new byte[4096];
			int i;
			while ((i = bis.read(buff)) >= 0) {
				md5.update(buff, 0, i);
			}
			byte[] result = md5.digest();

			StringBuilder sb = new StringBuilder();
			for (byte by : result) {
				// Adding 256 before formatting forces three hex digits, and substring(1) keeps the
				// last two. For example, 0x0a becomes 10a and then 0a.
				sb.append(Integer.toString((by & 0xff) + 256, 16).substring(1));
			}
			return sb.toString().toLowerCase();
		} catch (Exception e) {
			Log2.error("md5sum(%s)", e, file);
		} finally {
			try {
				if (bis != null) bis.close();
			} catch (Exception e) {}
		}
		// Returns null on any read or digest failure.
		return null;
	}

	private static String fetchRemoteMd5(final String url) throws IOException {
		InputStream is = null;
		BufferedReader br = null;
		URL md5Url = new URL(url + ".md5");
		URLConnection conn = md5Url.openConnection();
		conn.setDoInput(true);
		try {
			is = conn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			final String line = br.readLine();
			final BufferedReader reader = br;
			// Each stream is nulled before its explicit close, so the finally block does not close
			// it a second time.
			br = null;
			reader.close();
			final InputStream input = is;
			is = null;
			input.close();
			// Only the first 32 characters of the first line are kept, the length of a hex MD5
			// digest; anything after them is ignored.
			return line.substring(0, 32).toLowerCase();
		} finally {
			if (br != null) br.close();
			if (is != null) is.close();
		}
	}

	static void runDownload(DownloadTask downloader) throws IOException {

		// An existing target is treated as already done and is not downloaded or checked again.
		if (!downloader.file.exists()) {

			String sourceMd5 = fetchRemoteMd5(downloader.url);

			if (loggingEnabled) Log2.debug("remote md5 is %s", sourceMd5);

			final File part = new File(downloader.file.getAbsolutePath() + ".dw");

			part.getParentFile().mkdirs();

			// Bytes already in the part file from an earlier attempt become the resume offset. For
			// example, a 5000-byte part requests bytes=5000-.
			downloader.downloadedBytes = part.length();

			if (loggingEnabled) Log2.info("downloading task %s: %s-", downloader.file, downloader.downloadedBytes);

			URL url = null;
			InputStream is = null;
			OutputStream out = null;

			url = new URL(downloader.url);
			URLConnection conn = url.openConnection();

			// resume a partially downloaded file
			if (downloader.downloadedBytes > 0L)
				conn.setRequestProperty("Range", "bytes=" + downloader.downloadedBytes + "-");

			conn.setDoInput(true);

			is = new BufferedInputStream(conn.getInputStream());

			// A server that ignores the range sends the whole file, which then replaces the part.
			if (conn instanceof HttpURLConnection
					&& ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				downloader.downloadedBytes = 0L;

			try {

				// Append mode is used only when resuming, so a restart from zero truncates the
				// part file.
				out = new BufferedOutputStream(new FileOutputStream(part, downloader.downloadedBytes > 0L));

				// The offset is added because a range response's length counts only the remaining
				// bytes. For example, 5000 + 3000 gives a total of 8000.
				downloader.totalBytes = downloader.downloadedBytes + conn.getContentLength();

				notifyChanged(downloader);

				long timeMark = SystemClock.uptimeMillis();

				final byte[] buffer = new byte[4 * 1024];

				int bytesRead;
				while ((bytesRead = is.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
					downloader.downloadedBytes += bytesRead;

					// Progress events are throttled to about one per second.
					if ((SystemClock.uptimeMillis() - timeMark) > 1000) {
						timeMark = SystemClock.uptimeMillis();
						notifyChanged(downloader);
					}

					// A cancel leaves the part file in place, so a later task for the same file
					// resumes from it.
					if (downloader.isCancelled())
						return;
				}

				if (downloader.isCancelled())
					return;

				final InputStream input = is;
				is = null;
				input.close();

				final OutputStream output = out;
				out = null;
				output.close();

				// check file
				final String md5 = computeMd5(part);

				if (loggingEnabled) Log2.debug("local md5sum is %s", md5);

				if (!StringUtils.areEqual(md5, sourceMd5)) {

					Log2.warn("download %s failed, md5 mismatch", downloader.file);

					downloader.status = DownloadStateCode.FAILED;
					// a bad part is not resumed: the next try starts over
					part.delete();

					throw new RuntimeException("Failed to download, signature wrong");
				}

				// Renaming comes last, so the target file exists only after the checksum has
				// matched.
				if (!part.renameTo(downloader.file))
					throw new RuntimeException(String.format("Can't rename %s to %s", part, downloader.file));


				downloader.status = DownloadStateCode.DONE;

			} finally {
				if (out != null) out.close();

				if (is != null) is.close();
			}
		} else {
			// A directory at the target path counts as failed.
			downloader.status = downloader.file.isFile() ? DownloadStateCode.DONE : DownloadStateCode.FAILED;
			downloader.totalBytes = downloader.downloadedBytes = downloader.file.length();
		}
	}

	public final void cancelAll() {
		synchronized (pendingTasks) {
			if (handler != null) {
				// Posted at the front, so the looper quits before running any other queued runner.
				handler.postAtFrontOfQueue(threadQuitter);
				// Clearing the handler makes the next scheduleWorker start a new thread.
				handler = null;
				// cancel() removes the task from the queue, so a fresh iterator is taken each time
				for (Iterator iter;
							(iter = pendingTasks.iterator()).hasNext();
				) ((DownloadTask) iter.next()).cancel();

				pendingTasks.clear();
				tasksByFile.clear();
			}
		}
	}

	public final DownloadTask getTask(File file) {
		synchronized (pendingTasks) {
			return (DownloadTask) tasksByFile.get(file);
		}
	}

	protected void onTaskFinished(DownloadTask task) {

		// The worker thread is shut down once the queue has drained.
		if (pendingTasks.isEmpty()) cancelAll();
	}

	protected void onTaskAdded(DownloadTask newTask) {
		scheduleWorker();
	}

	protected void scheduleWorker() {
		// Double-checked so concurrent callers create only one worker thread. Each call still
		// posts one runner, and each runner handles one task.
		if (handler == null) {
			synchronized (pendingTasks) {
				if (handler == null) {
					HandlerThread thread = new HandlerThread("downloader-" + this.hashCode(), 1);
					thread.start();

					threadQuitter = new ThreadQuitTask(this, thread);
					handler = new Handler(thread.getLooper());
				}
			}
		}
		handler.post(queueRunner);
	}

	public final DownloadTask addTask(String url, File dst) {

		final DownloadTask newTask = new DownloadTask(url, dst, pendingTasks, tasksByFile);

		synchronized (pendingTasks) {

			// A file that is already queued or downloading is not queued again, and the caller
			// gets null.
			if (tasksByFile.get(dst) != null) {
				return null;
			}

			pendingTasks.add(newTask);
			tasksByFile.put(dst, newTask);

			if (loggingEnabled) Log2.info("add download task %s", dst);

			onTaskAdded(newTask);
		}
		notifyChanged(newTask);
		return newTask;
	}
}
