/*
 * Sets up Room's SQLite open helper for one table, vod_playback_progress, which keeps one row per
 * sourceId with chid, positionMs, durationMs and updatedAt, all non-null integers.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, reports and validates that
 * table, then passes it to the helper factory from the DatabaseConfiguration. The invalidation
 * tracker watches the same table. playbackDao lazily builds one PlaybackDao_Impl that every caller
 * shares. clearAllTables empties the table inside a transaction, then checkpoints the WAL and
 * vacuums.
 */
package com.obmeno.tv.vod;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaybackDatabase_Impl extends PlaybackDatabase {
  // Assigned only inside the lock in playbackDao. It is volatile so that the unlocked first read
  // in that method sees a fully built instance.
  private volatile PlaybackDao _playbackDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate version 1 is the schema version Room compares with the one stored in the file to
    // decide between creating, migrating or resetting. The two hash strings after the delegate are
    // checked against room_master_table when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // sourceId is the only primary key, so each source keeps at most one progress row. Every
        // column is NOT NULL, which matches the notNull flags checked in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `vod_playback_progress` (`sourceId` INTEGER NOT NULL, `chid` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`sourceId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row across repeated creation. The string written
        // here must equal the first hash passed to RoomOpenHelper below, or the next open fails
        // the identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5813fbae06187624e26d3bd525ea4ab8')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs during a destructive reset. Registered callbacks are told afterwards that the
        // stored progress is gone.
        db.execSQL("DROP TABLE IF EXISTS `vod_playback_progress`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection is stored before the invalidation tracker starts, because the tracker
        // works through it. User callbacks therefore see a database that is already being tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Clears Room's FTS content-sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Builds the expected table shape: every column is INTEGER and not null. The fourth
        // argument is the primary-key position, which is 1 only for sourceId. Foreign keys and
        // indices are expected to be empty.
        final HashMap<String, TableInfo.Column> _columnsVodPlaybackProgress = new HashMap<String, TableInfo.Column>(5);
        _columnsVodPlaybackProgress.put("sourceId", new TableInfo.Column("sourceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVodPlaybackProgress.put("chid", new TableInfo.Column("chid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVodPlaybackProgress.put("positionMs", new TableInfo.Column("positionMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVodPlaybackProgress.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVodPlaybackProgress.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVodPlaybackProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVodPlaybackProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVodPlaybackProgress = new TableInfo("vod_playback_progress", _columnsVodPlaybackProgress, _foreignKeysVodPlaybackProgress, _indicesVodPlaybackProgress);
        // Reads the live table's schema. Any difference in columns, types, nullability, key,
        // foreign keys or indices makes equals false, and the open then fails with the
        // Expected/Found text built below.
        final TableInfo _existingVodPlaybackProgress = TableInfo.read(db, "vod_playback_progress");
        if (!_infoVodPlaybackProgress.equals(_existingVodPlaybackProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "vod_playback_progress(com.obmeno.tv.vod.PlaybackProgressEntity).\n"
                  + " Expected:\n" + _infoVodPlaybackProgress + "\n"
                  + " Found:\n" + _existingVodPlaybackProgress);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5813fbae06187624e26d3bd525ea4ab8", "7a6a8a5313fc2091ea502f05582c5d35");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the configuration, so the helper uses whatever SQLite backend the
    // builder was given. The file name comes from config.name.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and vod_playback_progress is
    // the only table observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vod_playback_progress");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, because the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `vod_playback_progress`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends. The full checkpoint moves the deleted pages from the WAL
      // into the main file. VACUUM runs only if no outer transaction is still open, because SQLite
      // refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to the converters its implementation declares, so Room can check that each
    // required converter was supplied.
    _typeConvertersMap.put(PlaybackDao.class, PlaybackDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public PlaybackDao playbackDao() {
    // Double-checked locking: once the field is set, the fast path skips the lock. The second null
    // check inside synchronized stops two threads that both saw null from creating two DAOs.
    if (_playbackDao != null) {
      return _playbackDao;
    } else {
      synchronized(this) {
        if(_playbackDao == null) {
          _playbackDao = new PlaybackDao_Impl(this);
        }
        return _playbackDao;
      }
    }
  }
}
