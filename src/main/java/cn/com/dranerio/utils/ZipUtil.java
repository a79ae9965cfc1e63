/*
 * Extracts a zip archive with zip4j in zip4j's own thread, while a second thread polls the
 * progress monitor and reports to an Android Handler. An invalid archive throws at once;
 * everything after extractAll runs asynchronously, so both methods return before the extraction
 * ends. The second method can also delete the archive once polling has stopped.
 */
package cn.com.dranerio.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipUtil {

	private static final String EMPTY_PASSWORD = "";

	/**
	 * 解压到指定文件夹下面
	 */
	public static void extractWithProgress(File zip, String path, final Handler handler) throws ZipException {
		final ZipFile zipArchive = new ZipFile(zip);
		// Entry names inside the archive are decoded as UTF-8.
		zipArchive.setFileNameCharset("UTF-8");
		if (!zipArchive.isValidZipFile()) {
			throw new ZipException("压缩文件不合法,可能被损坏.");
		}
		File destDir = new File(path);
		if (destDir.isDirectory() && !destDir.exists()) {
			destDir.mkdir();
		}
		if (zipArchive.isEncrypted()) {
			zipArchive.setPassword(EMPTY_PASSWORD);
		}
		final ProgressMonitor monitor = zipArchive.getProgressMonitor();
		// Extraction starts first, so the monitor is already busy when the thread below polls it;
		// zip4j sets the percent back to 0 when it ends, so the loop also stops once it is not busy.
		zipArchive.setRunInThread(true);
		// With run-in-thread set, extractAll returns at once.
		zipArchive.extractAll(path);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Without a handler nothing is polled and the extraction simply runs on.
					if (handler == null) {
						return;
					}
					// The messages go in this order: START, then one PROGRESS per poll with the
					// percent under KEY_PERCENT, then COMPLETED or FAILED.
					handler.sendEmptyMessage(CompressStatus.STATUS_START);
					int percentDone = 0;
					do {
						Thread.sleep(5L);
						percentDone = monitor.getPercentDone();
						Bundle data = new Bundle();
						data.putInt(CompressStatus.KEY_PERCENT, percentDone);
						Message msg = new Message();
						msg.what = CompressStatus.STATUS_PROGRESS;
						msg.setData(data);
						handler.sendMessage(msg);
					} while (percentDone < 100 && monitor.getState() == ProgressMonitor.STATE_BUSY);
					// FAILED is sent only when the monitor reports an error result; any other
					// result counts as COMPLETED.
					handler.sendEmptyMessage(monitor.getResult() == ProgressMonitor.RESULT_ERROR ? CompressStatus.STATUS_FAILED : CompressStatus.STATUS_COMPLETED);
				} catch (InterruptedException e) {
					Bundle data = new Bundle();
					data.putString(CompressStatus.KEY_ERROR, e.getMessage());
					Message msg = new Message();
					msg.what = CompressStatus.STATUS_FAILED;
					msg.setData(data);
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 解压并删除zip文件
	 * 
	 * @param remove
	 *            是否删除文件
	 */
	public static void extractWithProgressAndCleanup(final File zip, final String path, final Handler handler, final boolean remove)
			throws ZipException {
		// Follows the same flow as extractWithProgress, with optional deletion of the zip
		// afterwards.
		final ZipFile zipArchive = new ZipFile(zip);
		zipArchive.setFileNameCharset("UTF-8");
		if (!zipArchive.isValidZipFile()) {
			throw new ZipException("压缩文件不合法,可能被损坏.");
		}
		File destDir = new File(path);
		if (destDir.isDirectory() && !destDir.exists()) {
			destDir.mkdir();
		}
		if (zipArchive.isEncrypted()) {
			zipArchive.setPassword(EMPTY_PASSWORD);
		}
		final ProgressMonitor monitor = zipArchive.getProgressMonitor();
		// Extraction starts first, so the monitor is already busy when the thread below polls it;
		// zip4j sets the percent back to 0 when it ends, so the loop also stops once it is not busy.
		zipArchive.setRunInThread(true);
		zipArchive.extractAll(path);
		new Thread(new Runnable() {
			public void run() {
				try {
					if (handler == null) {
						// The zip is removed below only once the extraction has ended.
						while (monitor.getState() == ProgressMonitor.STATE_BUSY)
							Thread.sleep(5L);
						return;
					}
					handler.sendEmptyMessage(CompressStatus.STATUS_START);
					int percentDone = 0;
					do {
						Thread.sleep(5L);
						percentDone = monitor.getPercentDone();
						Bundle data = new Bundle();
						data.putInt(CompressStatus.KEY_PERCENT, percentDone);
						Message msg = new Message();
						msg.what = CompressStatus.STATUS_PROGRESS;
						msg.setData(data);
						handler.sendMessage(msg);
					} while (percentDone < 100 && monitor.getState() == ProgressMonitor.STATE_BUSY);
					handler.sendEmptyMessage(monitor.getResult() == ProgressMonitor.RESULT_ERROR ? CompressStatus.STATUS_FAILED : CompressStatus.STATUS_COMPLETED);
				} catch (InterruptedException e) {
					Bundle data = new Bundle();
					data.putString(CompressStatus.KEY_ERROR, e.getMessage());
					Message msg = new Message();
					msg.what = CompressStatus.STATUS_FAILED;
					msg.setData(data);
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					// Runs on every way out of the thread, including an interruption and the wait
					// without a handler, so deletion comes only after polling has stopped.
					if (remove) {
						zip.delete();
					}
				}
			}
		}).start();
	}

}
