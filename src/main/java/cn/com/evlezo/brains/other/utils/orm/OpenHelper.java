/*
 * Opens and maintains the main ORMLite SQLite database at schema version 3, with tables for
 * UserInfo, VedioInfo, the chat and system message types, PTCommitInfo, TRCommitInfo, GameOverInfo
 * and GameDiffInfo. Its file name depends on the logged-in user, so each user id gets a separate
 * database. Callers share one helper from getInstance and must balance each call with close,
 * because a static use count releases the connection after the last close. onCreate builds the
 * tables on a new database, onUpgrade brings older ones forward step by step, and each DAO is
 * created lazily and cached.
 */
package cn.com.evlezo.brains.other.utils.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import cn.com.evlezo.brains.other.pojo.GameDiffInfo;
import cn.com.evlezo.brains.other.pojo.GameOverInfo;
import cn.com.evlezo.brains.other.pojo.PTCommitInfo;
import cn.com.evlezo.brains.other.pojo.TRCommitInfo;
import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.pojo.VedioInfo;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.application.RKApplication;
import cn.obvoto.frame.net.tcp.pojo.ChatGroupMessage;
import cn.obvoto.frame.net.tcp.pojo.ChatOneMessage;
import cn.obvoto.frame.net.tcp.pojo.SystemMessage;
import cn.obvoto.frame.utils.RKUtil;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OpenHelper extends OrmLiteSqliteOpenHelper {

	private final Logger log = Logger.getLogger("OpenHelper");

	private Dao<UserInfo, Integer> mUserInfoDao;

	private Dao<VedioInfo, Integer> mVedioInfoDao;

	private Dao<ChatOneMessage, Integer> mChatOneMessageDao;

	private Dao<ChatGroupMessage, Integer> mChatGroupMessageDao;

	private Dao<SystemMessage, Integer> mSystemMessageDao;

	private Dao<PTCommitInfo, Integer> mPTCommitDao;

	private Dao<TRCommitInfo, Integer> mTRCommitInfoDao;

	private Dao<GameOverInfo, Integer> mGameOverInfoDao;

	private Dao<GameDiffInfo, Integer> mGameDiffInfoDao;

	/**
	 * Shared instance; set back to null when the use count reaches zero, so the next getInstance
	 * opens the database again and picks its file name afresh.
	 */
	private static OpenHelper mOpenHelper;

	/**
	 * Count of getInstance calls not yet closed; read and changed only under the class lock.
	 */
	private static transient Integer useCount = 0;

	private static final String DB_NAME = "RKDB";

	private static final int DB_VERSION = 3;

	public OpenHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	public OpenHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion, int configFileId) {
		super(context, databaseName, factory, databaseVersion, configFileId);
	}

	public OpenHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion, File configFile) {
		super(context, databaseName, factory, databaseVersion, configFile);
	}

	public OpenHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion, InputStream configStream) {
		super(context, databaseName, factory, databaseVersion, configStream);
	}

	/**
	 * Creates the helper on first use and counts each request; close depends on this count to
	 * decide when to really release the database.
	 */
	public static final OpenHelper getInstance() {
		synchronized (OpenHelper.class) {
			if (mOpenHelper == null) {
				mOpenHelper = new OpenHelper();
			}
			useCount++;

			return mOpenHelper;
		}
	}

	@Override
	public void close() {
		synchronized (OpenHelper.class) {
			useCount--;
			log.debug("[close] useCount == " + useCount);

			// For example, after three getInstance calls the count is 3: the first two closes
			// leave the database open and the third releases it. An extra close below zero is
			// reset to 0.
			if (useCount <= 0) {
				useCount = 0;

				super.close();

				mOpenHelper = null;
			}
		}
	}
	
	/**
	 * When a user is logged in and their info is available, the name becomes the user id, a hyphen
	 * and RKDB, for example 42-RKDB; otherwise the plain RKDB name is used. The name is fixed when
	 * the helper is built, so a change of user takes effect only after every holder has closed it.
	 */
	private static String getDbPath() {
		String _dbPath = DB_NAME;
		if (RKUtil.checkUserLogin(null, false)) {
			UserInfo _ui = PersistentUtils.getInstance().getCurrentUserInfo();
			if (_ui != null) {
				_dbPath = _ui.id + "-" + DB_NAME;
			}
		}
		return _dbPath;
	}

	/**
	 * getInstance uses this constructor; the database name comes from getDbPath at that moment,
	 * and the null factory selects the default cursor factory.
	 */
	public OpenHelper() {
		this(RKApplication.getInstance(), getDbPath(), null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		log.debug("[onCreate]");
		createTable();
	}

	/**
	 * Each table is created only when missing, so existing data stays; an SQLException is logged
	 * and stops the creations after it.
	 */
	private void createTable() {
		try {
			TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
			TableUtils.createTableIfNotExists(connectionSource,
					GameOverInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, VedioInfo.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ChatOneMessage.class);
			TableUtils.createTableIfNotExists(connectionSource,
					ChatGroupMessage.class);
			TableUtils.createTableIfNotExists(connectionSource,
					SystemMessage.class);
			TableUtils.createTableIfNotExists(connectionSource,
					PTCommitInfo.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TRCommitInfo.class);
			TableUtils.createTableIfNotExists(connectionSource,
					GameOverInfo.class);
			TableUtils.createTableIfNotExists(connectionSource,
					GameDiffInfo.class);
		} catch (SQLException e) {
			log.error("数据库创建失败", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		log.info(String.format(
				"[onUpgrade] oldVersion == %1$d, newVersion == %2$d, dbVersion == %3$d",
				oldVersion, newVersion, database.getVersion()));
		// Each step runs when oldVersion is below it, so a version 1 database gets the GameDiffInfo
		// table and then the IsTodayPlan column.
		if (oldVersion < 2) {
			// Creating only when missing leaves a GameDiffInfo table that already exists
			// untouched.
			try {
				TableUtils.createTableIfNotExists(connectionSource,
						GameDiffInfo.class);
			} catch (SQLException e) {
				log.error("数据库创建失败", e);
			}
		}
		if (oldVersion < 3) {
			try {
				// The new column defaults to 0, so rows already in UserInfo read 0 rather than
				// null. If the column is already there, the ALTER fails and the error is only
				// logged.
				getUserInfoDao().executeRawNoArgs(
						"ALTER TABLE UserInfo add IsTodayPlan smallint default 0");
			} catch (SQLException e) {
				log.error("数据库更新失败，User表添加IsTodayPlan列失败", e);
			}
		}
		log.info(String.format("[onUpgrade] dbVersion == %d",
				database.getVersion()));
	}

	public List<String> obtainTableField(SQLiteDatabase db, String tableName) {
		Cursor c = db.rawQuery(String.format("PRAGMA table_info(%s)", tableName), null);
		try {
			if ((c == null) || (c.getCount() == 0)) {
				return new ArrayList<String>(0);
			}
			List<String> fields = new ArrayList<String>(c.getCount());
			int nameIndex = c.getColumnIndex("name");
			c.moveToFirst();
			do {
				fields.add(c.getString(nameIndex));
			} while (c.moveToNext());

			return fields;
		} finally {
			c.close();
		}
	}

	/**
	 * Builds the DAO on the first call and keeps it on this instance; on SQLException it returns
	 * null without caching, so a later call retries. Every DAO getter below follows this pattern,
	 * and callers must handle a null result.
	 */
	public Dao<UserInfo, Integer> getUserInfoDao() {
		if (mUserInfoDao == null) {
			try {
				mUserInfoDao = getDao(UserInfo.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mUserInfoDao;
	}

	public Dao<VedioInfo, Integer> getVedioInfoDao() {
		if (mVedioInfoDao == null) {
			try {
				mVedioInfoDao = getDao(VedioInfo.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mVedioInfoDao;
	}

	public Dao<ChatOneMessage, Integer> getChatOneMessageDao() {
		if (mChatOneMessageDao == null) {
			try {
				mChatOneMessageDao = getDao(ChatOneMessage.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mChatOneMessageDao;
	}

	public Dao<ChatGroupMessage, Integer> getChatGroupMessageDao() {
		if (mChatGroupMessageDao == null) {
			try {
				mChatGroupMessageDao = getDao(ChatGroupMessage.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mChatGroupMessageDao;
	}

	public Dao<SystemMessage, Integer> getSystemMessageDao() {
		if (mSystemMessageDao == null) {
			try {
				mSystemMessageDao = getDao(SystemMessage.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mSystemMessageDao;
	}

	public Dao<PTCommitInfo, Integer> getPTCommitInfoDao() {
		if (mPTCommitDao == null) {
			try {
				mPTCommitDao = getDao(PTCommitInfo.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mPTCommitDao;
	}

	public Dao<TRCommitInfo, Integer> getTRCommitInfoDao() {
		if (mTRCommitInfoDao == null) {
			try {
				mTRCommitInfoDao = getDao(TRCommitInfo.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mTRCommitInfoDao;
	}

	public Dao<GameOverInfo, Integer> getGameOverInfoDao() {
		if (mGameOverInfoDao == null) {
			try {
				mGameOverInfoDao = getDao(GameOverInfo.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mGameOverInfoDao;
	}

	public Dao<GameDiffInfo, Integer> getGameDiffInfoDao() {
		if (mGameDiffInfoDao == null) {
			try {
				mGameDiffInfoDao = getDao(GameDiffInfo.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mGameDiffInfoDao;
	}

}
