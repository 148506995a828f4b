/*
 * Opens and maintains the SQLite database NURKDB at schema version 2 through ORMLite, with tables
 * for GameInfo, GameScoreConfig and CorrelationInfo. Callers share one helper from getInstance and
 * must balance each call with close, because a static use count decides when the connection is
 * really released. onCreate builds the tables on a new database, onUpgrade moves a version 1
 * database forward, and each DAO is created lazily and cached on the instance.
 */
package cn.com.evlezo.brains.other.utils.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import cn.com.evlezo.brains.other.pojo.CorrelationInfo;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.GameScoreConfig;
import cn.obvoto.frame.application.RKApplication;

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

public class NUOpenHelper extends OrmLiteSqliteOpenHelper {
	
	private final Logger log = Logger.getLogger("NUOpenHelper");
	
	private Dao<GameInfo, Integer> mGameInfoDao;
	
	private Dao<GameScoreConfig, Integer> mGameScoreConfigDao;
	
	private Dao<CorrelationInfo, Integer> mCorrelationInfoDao;
	
	/**
	 * Shared instance handed out by getInstance; set back to null when the last holder closes, so
	 * the next request opens a new helper.
	 */
	private static NUOpenHelper mOpenHelper;
	
	/**
	 * Count of getInstance calls not yet matched by close; read and changed only under the class
	 * lock.
	 */
	private static transient Integer useCount = 0;
	
	private static final String DB_NAME = "NURKDB";
	
	private static final int DB_VERSION = 2;
	
	public NUOpenHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	public NUOpenHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion, int configFileId) {
		super(context, databaseName, factory, databaseVersion, configFileId);
	}
	
	public NUOpenHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion, File configFile) {
		super(context, databaseName, factory, databaseVersion, configFile);
	}
	
	public NUOpenHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion, InputStream configStream) {
		super(context, databaseName, factory, databaseVersion, configStream);
	}
	
	/**
	 * Creates the helper on first use and counts every request. For example, two requests give a
	 * count of 2: the first close drops it to 1 and leaves the database open, and the second drops
	 * it to 0 and releases it.
	 */
	public static final NUOpenHelper getInstance() {
		synchronized (NUOpenHelper.class) {
			if (mOpenHelper == null) {
				mOpenHelper = new NUOpenHelper();
			}
			useCount++;

			return mOpenHelper;
		}
	}

	@Override
	public void close() {
		synchronized (NUOpenHelper.class) {
			useCount--;
			log.debug("[close] useCount == " + useCount);

			// An extra close would push the count below zero, so it is reset to 0 and later
			// requests count from a clean value.
			if (useCount <= 0) {
				useCount = 0;

				super.close();

				mOpenHelper = null;
			}
		}
	}
	
	public NUOpenHelper() {
		this(RKApplication.getInstance(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		log.debug("[onCreate]");
		createTable();
	}
	
	/**
	 * Each table is created only when absent, so existing data stays; an SQLException is logged
	 * and skips the tables after the failing one.
	 */
	private void createTable() {
		try {
			TableUtils.createTableIfNotExists(connectionSource, GameInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, GameScoreConfig.class);
			TableUtils.createTableIfNotExists(connectionSource, CorrelationInfo.class);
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
		// Only the step from version 1 to 2 does work; a database below version 1, or any other
		// version pair, is just logged.
		if (oldVersion != newVersion) {
			if (oldVersion < 1) {
				// do nothing
			} else {
				if (oldVersion == 1 && newVersion == 2) {
					// Adds GameStatus to an existing GameInfo table; an SQLException here is
					// dropped without a log entry.
					try {
						getGameInfoDao()
								.executeRaw(
										"ALTER TABLE 'GameInfo' ADD COLUMN GameStatus INTEGER");
					} catch (SQLException e) {
					}
				}

				log.info(String.format("[onUpgrade] dbVersion == %d",
						database.getVersion()));
			}
		}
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
	 * Builds the DAO once and caches it; on SQLException it returns null and caches nothing, so a
	 * later call tries again. The other DAO getters follow the same pattern, and callers must
	 * handle null.
	 */
	public Dao<GameInfo, Integer> getGameInfoDao() {
		if (mGameInfoDao == null) {
			try {
				mGameInfoDao = getDao(GameInfo.class);
			} catch (SQLException e) {
				return null;
			}
		}
		
		return mGameInfoDao;
	}
	
	public Dao<GameScoreConfig, Integer> getGameScoreConfigDao() {
		if (mGameScoreConfigDao == null) {
			try {
				mGameScoreConfigDao = getDao(GameScoreConfig.class);
			} catch (SQLException e) {
				return null;
			}
		}
		
		return mGameScoreConfigDao;
	}
	
	public Dao<CorrelationInfo, Integer> getCorrelationInfoDao() {
		if (mCorrelationInfoDao == null) {
			try {
				mCorrelationInfoDao = getDao(CorrelationInfo.class);
			} catch (SQLException e) {
				return null;
			}
		}

		return mCorrelationInfoDao;
	}
}
