/*
 * Downloads game zip archives on a lazily created thread pool, unpacks each into its game
 * directory and reports progress and status over EventBus. download() records gameId to url in the
 * shared task map and queues a DownloadRunnable. The runnable skips the work if an existing
 * archive extracts, the game directory already exists, or the phone is not on Wi‑Fi; otherwise it
 * streams the response to targetPath, extracts it and posts events. After a download attempt the
 * runnable removes its own task, and once both the map and the queue are empty it calls
 * shutdown(), so the next download() builds a new pool. Access to the task map is guarded by the
 * singleton's monitor.
 */
package cn.com.evlezo.brains.other.utils;

import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.DataClearManager;
import cn.obvoto.frame.utils.PhoneUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * 网络游戏下载类
 */
public class GameDownloadUtils {

	/**
	 * Posted on the default EventBus; the runnable uses actionId 1 start, 4 progress, 5
	 * downloaded, 2 extracted, 3 failed. Each runnable reuses one instance, so wholeSize and
	 * downloadSize set by a progress post are still present on its later status posts.
	 */
	public static class GameDownloadEvent {
		/**下载状态*/
		public int actionId;
		
		/**游戏id*/
		public long gameId;

		/**下载总大小*/
		public long wholeSize;
		
		/**已下载大小*/
		public long downloadSize;
	}
	
	/**
	 * 实例对象
	 */
	private static GameDownloadUtils mInstance;
	
	/**
	 * 网络下载客户端
	 */
	private OkHttpClient mClient = new OkHttpClient();
	
	/**
	 * 下载任务，游戏id对应下载地址
	 */
	private static HashMap<Long, String> tasks;
	
	/**
	 * 线程池
	 */
	private ExecutorService mPool;
	
	/**
	 * 队列
	 */
	private BlockingQueue<Runnable> mBlockingQueue;
	
	/**
	 * One download job; it opens the output stream and closes it in its own finally block.
	 */
	private static class DownloadRunnable implements Runnable {
		
		private final Logger log = Logger.getLogger("GameDownloadUtils");
		
		long gameId;
		
		String url;
		
		String targetPath;
		
		OkHttpClient client;
		
		private GameDownloadEvent mGameDownloadEvent;

		DownloadRunnable(long gameId, String url, String targetPath, OkHttpClient client) {
			this.gameId = gameId;
			this.url = url;
			this.targetPath = targetPath;
			this.client = client;
		}
		
		/**
		 * 所有任务都完成后，释放资源
		 */
		private void onFinish() {
			// Locks the singleton, the same monitor used by the synchronized public methods, so
			// the emptiness check and shutdown cannot interleave with download() adding a task.
			GameDownloadUtils utils = getInstance();
			synchronized (utils) {
				if (tasks != null && tasks.size() == 0 && utils.mBlockingQueue != null && utils.mBlockingQueue.size() == 0) {
					utils.shutdown();
				}
			}
		}

		/**
		 * 从下载任务中移除本游戏；其他任务结束时可能已经释放了任务表
		 */
		private void removeTask() {
			// tasks can already be null after shutdown(), hence the null check.
			synchronized (getInstance()) {
				if (tasks != null) {
					tasks.remove(gameId);
				}
			}
		}
		
		@Override
		public void run() {
			if (url == null) {
				return;
			}
			File targetFile = new File(targetPath);
			// An archive that already extracts is treated as a finished earlier download; one that
			// fails is deleted along with the game directory so the download starts from scratch.
			if (targetFile.isFile()) {
				if (extract()) { // 如果文件已经存在，并且能解压，则认为之前已经下载过
					removeTask();
					return;
				} else { // 就算文件存在，但不能解压，就删除文件
					DataClearManager.deleteFolderFile(BrainsUtils.getGamePath(gameId), true);
					targetFile.delete();
				}
			}
			// An existing game directory counts as installed, so nothing is fetched.
			if (new File(BrainsUtils.getGamePath(gameId)).exists()) {
				removeTask();
				return;
			}
			// Without Wi‑Fi the task is dropped quietly: no failure event is posted.
			if (!PhoneUtil.isWifi()) {
				removeTask();
				return;
			}
			postGameDownloadEvent(1, gameId); // 开始下载
			FileOutputStream fos = null;
			try {
				Request request = new Request.Builder().url(url).addHeader("Content-Type", "application/json").build();
				fos = new FileOutputStream(targetPath);
				Response response = client.newCall(request).execute();
				// A non-2xx status becomes an IOException and takes the failure path, posting
				// event 3.
				if (!response.isSuccessful()) {
					throw new IOException("服务器返回 " + response.code());
				}
				// OkHttp reports -1 here when the server sends no length, and that value is passed
				// on as wholeSize.
				long wholeSize = response.body().contentLength();
				InputStream is = response.body().byteStream();
				byte[] buf = new byte[2048];
				int len = is.read(buf);
				long downloadSize = len;
				long lastTime = 0;
				while (len > 0) {
					fos.write(buf, 0, len);
					len = is.read(buf);
					downloadSize += len;
					// Progress posts are throttled to one per 200 ms; lastTime starts at 0, so the
					// first chunk read reports immediately.
					if (System.currentTimeMillis() - lastTime > 200) {
						postDownloadProgress(gameId, wholeSize, downloadSize);
						lastTime = System.currentTimeMillis();
					}
				}
				fos.flush();
				log.info("[downloadGame] 游戏下载完成 gameId == " + gameId + ", url == " + url);
				postGameDownloadEvent(5, gameId); // 下载完成
				if (!extract()) {
					throw new IOException("解压失败");
				}
				postGameDownloadEvent(2, gameId); // 解压完成
			} catch (IOException e) {
				log.error("下载失败，下载地址：" + url + ", 游戏id：" + gameId, e);
				postGameDownloadEvent(3, gameId); // 下载失败
			} catch (IllegalArgumentException e) {
				log.error("下载失败，下载地址：" + url + ", 游戏id：" + gameId, e);
				postGameDownloadEvent(3, gameId); // 下载失败
			} finally {
				// Runs on success and on both failure branches, so the task is removed and the
				// pool can be released whichever way the try ends.
				removeTask();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				onFinish();
			}
		}

		/**
		 * Unpacks targetPath into the game directory and deletes the archive on success; an
		 * IOException yields false and leaves the archive in place.
		 */
		private boolean extract() {
			boolean isSuccess = false;
			try {
				CommonUtil.extractZipFile(targetPath, BrainsUtils.getGamePath(gameId));
				new File(targetPath).delete();
				log.info("[extract] 游戏解压完成 gameId == " + gameId);
				isSuccess = true;
			} catch (IOException e) {
			}
			return isSuccess;
		}

		/**
		 * Reuses the single event object, so subscribers see this runnable's latest values.
		 */
		private void postGameDownloadEvent(int actionId, long gameId) {
			if (mGameDownloadEvent == null) {
				mGameDownloadEvent = new GameDownloadEvent();
			}
			mGameDownloadEvent.actionId = actionId;
			mGameDownloadEvent.gameId = gameId;
			EventBus.getDefault().post(mGameDownloadEvent);
		}

		private void postDownloadProgress(long gameId, long wholeSize, long downloadSize) {
			if (mGameDownloadEvent == null) {
				mGameDownloadEvent = new GameDownloadEvent();
			}
			mGameDownloadEvent.actionId = 4; // 下载进度
			mGameDownloadEvent.gameId = gameId;
			mGameDownloadEvent.wholeSize = wholeSize;
			mGameDownloadEvent.downloadSize = downloadSize;
			EventBus.getDefault().post(mGameDownloadEvent);
		}

	}

	/**
	 * Creates the singleton on first use.
	 */
	public static GameDownloadUtils getInstance() {
		if (mInstance == null) {
			mInstance = new GameDownloadUtils();
		}
		return mInstance;
	}
	
	private GameDownloadUtils() {
		// Generous timeouts, since game archives can be large.
		mClient.setConnectTimeout(1, TimeUnit.MINUTES);
		mClient.setReadTimeout(3, TimeUnit.MINUTES);
	}
	
	public synchronized boolean isInTasks(long gameId) {
		return tasks != null && tasks.containsKey(gameId);
	}
	
	/**
	 * A request with the same gameId and url already queued is ignored; a different url for the
	 * same gameId overwrites the map entry and queues another job.
	 */
	public synchronized void download(long gameId, String url, String targetPath) {
		String oldUrl = null;
		if (tasks != null) {
			oldUrl = tasks.get(gameId);
		}
		if (oldUrl == null || !StringUtil.isEqualsString(url, oldUrl)) {
			if (tasks == null) {
				tasks = new HashMap<Long, String>();
			}
			tasks.put(gameId, url);
			if (mPool == null) {
				if (mBlockingQueue == null) {
					mBlockingQueue = new LinkedBlockingQueue<Runnable>();
				}
				// Core 3, max 5, 3 s keep-alive over an unbounded queue: ThreadPoolExecutor only
				// adds threads beyond the core when the queue rejects, so at most 3 downloads run
				// at once and the rest wait in mBlockingQueue.
				mPool = new ThreadPoolExecutor(3, 5, 3, TimeUnit.SECONDS, mBlockingQueue);
			}
			mPool.execute(new DownloadRunnable(gameId, url, targetPath, mClient));
		}
	}
	
	/**
	 * 释放资源
	 */
	public synchronized void shutdown() {
		// Running jobs carry on after mPool.shutdown(), but queued jobs that have not started are
		// discarded by the clear() below.
		if (tasks != null) {
			tasks.clear();
			tasks = null;
		}
		if (mPool != null) {
			mPool.shutdown();
			mPool = null;
		}
		if (mBlockingQueue != null) {
			mBlockingQueue.clear();
			mBlockingQueue = null;
		}
	}
	
}
