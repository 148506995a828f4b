/*
 * Static helpers used across the app: toasts and dialogs, time and size formatting, keyboard
 * control, storage paths, package info, request parameter strings, MAC signing, Gson parsing,
 * notification sound and vibration, links, downloads and view id generation. Most methods read the
 * context stored by init, so init must run before them, and InitUtil.init does that first at
 * startup. The two showToast overloads share one Toast and post to the main looper, so any thread
 * may call them. The time helpers build on getFullTimestamp, and getSize and getDistanceStr round
 * through digit.
 */
package cn.obvoto.frame.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.com.evlezo.brains.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtil {

	/**
	 * Set by init; every helper that reads it throws a NullPointerException if init has not run
	 * yet.
	 */
	private static Context mContext;
	/**
	 * Reused across calls so a new message replaces the one on screen instead of queuing another
	 * toast; it is only touched on the main thread.
	 */
	protected static Toast toast;
	/**
	 * Next id that generateId hands out; it starts at 1 and wraps back to 1 after 0x00FFFFFF.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	public static final void init(Context context) {
		mContext = context;
	}

	/**
	 * Turns obj into a Gson JSON tree and copies each top-level field into map as a string,
	 * overwriting existing keys. Plain Gson leaves null fields out of the tree, so they are not
	 * copied. A nested object field makes getAsString throw, and a null obj becomes a JSON null
	 * that getAsJsonObject rejects.
	 */
	public static void putObj2Map(Map<String, String> map, Object obj) {
		final JsonObject _trs = new Gson().toJsonTree(obj).getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> _s = _trs.entrySet();		
		final Iterator<Map.Entry<String, JsonElement>> _i = _s.iterator();
		while (_i.hasNext()) {				
			final Map.Entry<String, JsonElement> _temp = _i.next();
			map.put(_temp.getKey(), _temp.getValue().getAsString());			
		}
	}

	/**
	 * Posting to the main looper lets background threads call this. The first call creates the
	 * shared toast, and later calls only swap its text before showing it again.
	 */
	public static final void showToast(final int info) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null == toast) {
					toast = Toast.makeText(mContext, info, Toast.LENGTH_SHORT);
				} else {
					toast.setText(info);
				}
				toast.show();
			}
		});

	}

	public static final void showToast(final String info) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null == toast) {
					toast = Toast.makeText(mContext, info, Toast.LENGTH_SHORT);
				} else {
					toast.setText(info);
				}
				toast.show();
			}
		});
	}

	/**
	 * The cancel button only dismisses the dialog, and the positive button runs clickListener. A
	 * null posButtonStr falls back to the ok string resource.
	 */
	public static final void showMessage(Activity activity, String message,
			String title, String posButtonStr,
			DialogInterface.OnClickListener clickListener) {
		String _poStr;
		if (posButtonStr == null) {
			_poStr = StringUtil.getText(R.string.ok);
		} else {
			_poStr = posButtonStr;
		}
		new AlertDialog.Builder(activity, R.style.AppAlertDialog)
				.setMessage(message).setTitle(title)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(_poStr, clickListener).show();
	}

	/**
	 * A time from today shows only as HH:mm:ss, such as 14:05:09; any other day falls through to
	 * the full date and time.
	 */
	public static final String getTimestamp(long timestamp) {
		String _result;
		if (DateUtils.isToday(timestamp)) {
			SimpleDateFormat _sdf = new SimpleDateFormat("HH:mm:ss",
					Locale.CHINESE);
			_result = _sdf.format(new Date(timestamp));
		} else {
			_result = getFullTimestamp(timestamp);
		}
		return _result;
	}
	
	/**
	 * Current time in whole seconds, the unit of PHP timestamps; integer division truncates the
	 * milliseconds.
	 */
	public static final long getNowTimePhp() {
		return System.currentTimeMillis() / 1000;
				
	}

	/**
	 * Takes seconds and multiplies them by 1000 before formatting, so 1 becomes 1000 ms.
	 */
	public static final String getFullTimestrampPHP(long timestampPHP) {
		return getFullTimestamp(timestampPHP * 1000);
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device time zone. A new formatter
	 * is built on each call because SimpleDateFormat is not thread-safe.
	 */
	public static final String getFullTimestamp(long timestamp) {
		String _result;
		SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINESE);
		_result = _sdf.format(new Date(timestamp));

		return _result;
	}

	/**
	 * Chooses a label by age: under 2 minutes gives just now, under an hour gives whole minutes,
	 * under a day gives whole hours, under 3 days gives whole days, and anything older gives the
	 * date. An age of 150000 ms becomes 2 minutes ago after integer division. A future timestamp
	 * has a negative age and lands on just now.
	 */
	public static final String getAffineTimestamp(long timestamp) {
		String _result;
		long _now = System.currentTimeMillis();
		long _interval = _now - timestamp;
		if (_interval < 2 * 60 * 1000) {
			_result = mContext.getString(R.string.time_just_now);
		} else if (_interval < 60 * 60 * 1000) {
			_result = String.format(
					mContext.getString(R.string.time_minute_ago),
					_interval / (60 * 1000));
		} else if (_interval < 24 * 60 * 60 * 1000) {
			_result = String.format(mContext.getString(R.string.time_hour_ago),
					_interval / (60 * 60 * 1000));
		} else if (_interval < 3 * 24 * 60 * 60 * 1000) {
			_result = String.format(mContext.getString(R.string.time_day_ago),
					_interval / (24 * 60 * 60 * 1000));
		} else {
			_result = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
					.format(new Date(timestamp));
		}
		return _result;
	}

	/**
	 * Divides by 1024 while the value is above 1024, stepping the unit each time, then rounds to
	 * dec places. 1536 with dec 1 gives 1.5KB. Exactly 1024 stays 1024.0Byte because the test is
	 * strictly greater than.
	 */
	public static final String getSize(long size, int dec) {
		double _size = size;
		String[] _units = { "Byte", "KB", "MB", "GB", "TB", "PB", "EB", "ZB",
				"YB", "BB", };
		int i = 0;

		while (_size > 1024) {
			_size /= 1024;
			++i;
		}

		return digit(_size, dec) + _units[i];
	}

	/**
	 * Rounds to dec places by scaling with one extra digit, adding 5 and dropping that digit. With
	 * dec 0, 1.5 becomes 15, then 20, then 2, so the result is 2.0. The cast truncates toward
	 * zero, so -1.5 gives -1.0. A negative dec returns value unchanged.
	 */
	public static final double digit(double value, int dec) {
		if (dec >= 0) {
			int _i = 1;
			for (int _j = 0; _j < dec; ++_j) {
				_i *= 10;
			}

			long _v = (long) (value * _i * 10) + 5;
			_v /= 10;

			value = ((double) _v / (double) _i);
		}
		return value;
	}

	/**
	 * Converts with the stored context's display metrics and truncates the result, so 3 dp at
	 * density 1.5 is 4.5, which becomes 4 px.
	 */
	public static final int dip2px(float dpValue) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources()
						.getDisplayMetrics());
	}

	public static final String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Uses the passed context, not the stored one.
	 */
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * Uses the decor view's window token, so the keyboard is hidden for the whole window whichever
	 * view holds focus.
	 */
	public static void hideKeyboard(Activity activity) {
		hideKeyboard(activity.getWindow().getDecorView().getWindowToken());
	}

	public static void hideKeyboard(IBinder token) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
		imm.hideSoftInputFromWindow(token,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Returns InputMethodManager.isActive(), which reports whether any view is active for input
	 * rather than whether the keyboard is visible.
	 */
	public static boolean isKeyboardShow(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/**
	 * Uses the app's external cache directory unless storage is reported removed.
	 * getExternalCacheDir can return null when storage is unavailable, and the caught
	 * NullPointerException sends that case to the internal files directory as well.
	 */
	public static final String getDir() {
		String _dir;
		String _state = Environment.getExternalStorageState();
		if (_state.equals(Environment.MEDIA_REMOVED)) {
			_dir = mContext.getFilesDir().getAbsolutePath();
		} else {
			try {
				_dir = mContext.getExternalCacheDir().getAbsolutePath();
			} catch (NullPointerException NPE) {
				_dir = mContext.getFilesDir().getAbsolutePath();
			}
		}
		return _dir;
	}

	/**
	 * Returns 0 if the package lookup fails.
	 */
	public static int getVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * Returns null if the package lookup fails.
	 */
	public static String getVersionName() {
		String versionName = null;
		try {
			PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * Takes milliseconds and marks minutes with ' and seconds with ". For example, 125000 gives
	 * 2'5" and 45000 gives 45" with no minute part.
	 */
	public static String getTimeStr(int time) {
		int _time = time / 1000;
		StringBuilder _sb = new StringBuilder();
		int _tempm = _time / 60;
		if (_tempm > 0) {
			_sb.append(_tempm).append('\'');
		}
		_sb.append(_time % 60).append('"');
		return _sb.toString();
	}

	/**
	 * The length is random in [endLen, startLen) when startLen is larger, and exactly startLen
	 * otherwise, so (8, 4) gives 4 to 7 characters. The character range also includes punctuation
	 * such as ':' and '['.
	 */
	public static String getRandomString(int startLen, int endLen) {
		Random _rd = new Random();
		int _len;
		if (startLen > endLen) {
			_len = endLen + _rd.nextInt(startLen - endLen);
		} else {
			_len = startLen;
		}

		StringBuilder _sb = new StringBuilder(_len);
		for (int _i = 0; _i < _len; ++_i) {
			// characters from '0' to 'y'
			_sb.append((char) (_rd.nextInt(74) + 48));
		}

		return _sb.toString();
	}

	/**
	 * Joins entries as key=value pairs separated by &, in the map's iteration order, and returns
	 * null for a null or empty map. A null value gives key=. With encode set, values are
	 * URL-encoded as UTF-8 and keys stay raw, so {a=1, b=x y} gives a=1&b=x+y.
	 */
	public static final String generatyParams(Map<String, String> params,
			boolean encode) {
		String _paramstr = null;
		if (params != null && params.size() > 0) {
			StringBuilder _sb = new StringBuilder();
			Iterator<String> _pIterator = params.keySet().iterator();
			while (_pIterator.hasNext()) {
				String _key = _pIterator.next();
				_sb.append(_key);
				_sb.append('=');
				if (params.get(_key) == null) {
					_sb.append("");
				} else {
					try {
						if (encode) {
							_sb.append(URLEncoder.encode(params.get(_key),
									"utf-8"));
						} else {
							_sb.append(params.get(_key));
						}
					} catch (UnsupportedEncodingException e) {
					}
				}
				_sb.append('&');
			}
			// Drops the trailing & left after the last pair.
			_paramstr = _sb.substring(0, _sb.length() - 1);
		}
		return _paramstr;
	}

	/**
	 * Computes a MAC over data, keyed with key, with both taken as UTF-8 bytes and the algorithm
	 * named by protocol, such as HmacSHA256. The result is Base64-encoded with the given flags. A
	 * rejected key returns null, and an unknown algorithm throws NoSuchAlgorithmException.
	 */
	public static String secretString(String data, String key, String protocol,
			int base) throws NoSuchAlgorithmException {
		String _encryptedDataString = null;
		byte[] _saltByte;
		try {
			_saltByte = key.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return _encryptedDataString;
		}
		SecretKey _salt = new SecretKeySpec(_saltByte, protocol);

		Mac _mac = Mac.getInstance(protocol);

		try {
			_mac.init(_salt);
		} catch (InvalidKeyException e) {
			return _encryptedDataString;
		}
		try {
			_saltByte = data.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return _encryptedDataString;
		}

		byte[] hexBytes = _mac.doFinal(_saltByte);

		_encryptedDataString = Base64.encodeToString(hexBytes,
				base);

		return _encryptedDataString;
	}

	public static <T> T json2Obj(JsonElement json, Class<T> cls) {
		return getGson().fromJson(json, cls);
	}

	public static Gson getGson() {
		return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.setVersion(2).create();
	}

	/**
	 * Plays the default notification sound if one is set. It then vibrates for 300 ms only when
	 * the audio settings call for notification vibration and the device has a vibrator.
	 */
	public static void vibrateNotify() {

		Uri notification = RingtoneManager
				.getActualDefaultRingtoneUri(mContext,
						RingtoneManager.TYPE_NOTIFICATION);
		if (notification != null) {
			Ringtone ring = RingtoneManager.getRingtone(mContext, notification);
			ring.play();
		}

		AudioManager audioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		boolean vibrate = audioManager
				.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);
		if (vibrate) {
			Vibrator vibrator = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator.hasVibrator()) {
				vibrator.vibrate(300);
			}
		}
	}

	/**
	 * Takes the build time from the modification time of classes.dex inside the installed APK. Any
	 * failure, such as a missing entry, returns the preset unknown-time text.
	 */
	public static String getBuildTime() {
		String _path;
		String _timeStr = "未知时间";
		try {
			ApplicationInfo ai = CommonUtil.mContext.getApplicationInfo();
			_path = ai.sourceDir;
			ZipFile zf = new ZipFile(_path);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			zf.close();
			_timeStr = getFullTimestamp(time);
		} catch (Exception e) {
		}
		return _timeStr;
	}


	/**
	 * Starting an activity from a context that is not an activity requires FLAG_ACTIVITY_NEW_TASK.
	 * Throws ActivityNotFoundException when no app handles the link.
	 */
	public static void openLink(String link) throws ActivityNotFoundException {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mIntent.setData(Uri.parse(link));
		mContext.startActivity(mIntent);
	}

	/**
	 * ACTION_CALL dials at once, so it needs the CALL_PHONE permission. A null activity does
	 * nothing.
	 */
	public static void callNumber(Activity activity, String number) {
		if (activity != null) {
			Intent _intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + number));
			activity.startActivity(_intent);
		}
	}

	/**
	 * A file URI returns its path directly. Any other URI is queried for the media DATA column,
	 * and the value in the first row is returned. A null uri returns null.
	 */
	public static String uri2Path(Uri uri) {
		String _result = null;
		if (uri != null) {
			if (StringUtil.isEqualsString(uri.getScheme(), "file")) {
				_result = uri.getPath();
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = mContext.getContentResolver().query(uri, proj,
						null, null, null);

				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					_result = cursor.getString(column_index);
				} finally {
					cursor.close();
				}
			}
		}
		return _result;
	}

	/**
	 * Above 1000 metres it shows kilometres rounded to two places, so 1500 gives 1.5km. Otherwise
	 * it shows whole metres, truncated, so 999.9 gives 999m and exactly 1000 gives 1000m.
	 */
	public static String getDistanceStr(double distance) {
		String _distanceStr;
		if (distance > 1000) {
			_distanceStr = CommonUtil.digit(distance / 1000, 2) + "km";
		} else {
			_distanceStr = ((int) distance) + "m";
		}
		return _distanceStr;
	}

	/**
	 * Queues a system download into the Download folder on external storage under the given name,
	 * with a visible notification. If storage is not mounted, it shows a toast and returns.
	 */
	public static void download(String url, String name) {
		String _sdState = Environment.getExternalStorageState();
		if (!_sdState.equals(Environment.MEDIA_MOUNTED)) {
			CommonUtil.showToast(R.string.download_failure_sdcard_invalid);
			return;
		}
		Logger.getLogger("CommonUtil").info(
				"downlaod : " + name + " ----> " + url);
		DownloadManager _dm = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));
		String _path = CommonUtil.getSDCardPath() + File.separator + "Download";
		File _pathFile = new File(_path);
		// mkdir creates only the Download folder itself and no parent directories.
		if (!_pathFile.isDirectory()) {
			_pathFile.mkdir();
		}
		Uri destination = Uri.fromFile(new File(_path + File.separator + name));
		request.setDestinationUri(destination);
		request.setTitle(name);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		_dm.enqueue(request);
	}

	/**
	 * Reads the next value, computes its successor, wraps past 0x00FFFFFF back to 1, and retries
	 * until compareAndSet succeeds. Concurrent callers therefore never get the same value within
	 * one cycle. Results stay in 1 to 0x00FFFFFF, which keeps them clear of the high bits that
	 * aapt puts in resource ids.
	 */
	public static int generateId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1;
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * snip is two kk:mm times joined by -, such as 22:00-06:00. The start is inclusive and the end
	 * exclusive, so 23:30 and 01:00 fall inside 22:00-06:00 and 06:00 does not. A malformed snip
	 * returns false.
	 */
	public static boolean isInTime(Date current, String snip) {
		boolean _result = false;
		String[] _hm = snip.split("-");
		// All parsed values fall on the same base date, so the comparisons below see only the time
		// of day.
		SimpleDateFormat _tf = new SimpleDateFormat("kk:mm");
		try {
			Date _start = _tf.parse(_hm[0]);
			Date _end = _tf.parse(_hm[1]);
			Date _cur = _tf.parse(_tf.format(current));
			// An end earlier than start means the span crosses midnight, so end moves one day
			// later, and so does a current time after midnight (before start).
			if (_end.before(_start)) {
				_end.setTime(_end.getTime() + 24 * 60 * 60 * 1000);
				if (_cur.before(_start)) {
					_cur.setTime(_cur.getTime() + 24 * 60 * 60 * 1000);
				}
			}
			if (!_cur.before(_start) && _end.after(_cur)) {
				_result = true;
			}
		} catch (ParseException | java.lang.ArrayIndexOutOfBoundsException e) {
		}
		return _result;
	}

	/**
	 * Maps UnzipUtils status codes to IOExceptions for no space, unexpected end of file and
	 * unknown error; any other code returns normally.
	 */
	public static void extractZipFile(String zipFile, String extraPath)
			throws IOException {
		int _c = UnzipUtils.unZip(new File(zipFile), extraPath);
		if (_c == UnzipUtils.UNZIP_NO_SPACE) {
			throw new IOException("没有更多空间");
		} else if (_c == UnzipUtils.UNZIP_EOF) {
			throw new IOException("未知的文件末端");
		} else if (_c == UnzipUtils.UNZIP_ERROR) {
			throw new IOException("未知错误");
		}
	}

	/**
	 * True only if time is at most 24 hours before now and has the same day of month as now. For
	 * example, 23:00 yesterday seen at 10:00 today is within 24 hours but on a different day, so
	 * it gives false.
	 */
	public static boolean isToday(long time) {
		boolean _istoday = false;
		if (System.currentTimeMillis() - time <= DateUtils.DAY_IN_MILLIS) {
			Calendar _ltCalendar = Calendar.getInstance();
			_ltCalendar.setTimeInMillis(time);
			Calendar _cc = Calendar.getInstance();

			if (_cc.get(Calendar.DAY_OF_MONTH) == _ltCalendar
					.get(Calendar.DAY_OF_MONTH)) {
				_istoday = true;
			}
		}
		return _istoday;
	}
}
