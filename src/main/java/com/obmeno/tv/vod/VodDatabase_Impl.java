/*
 * Implements the Room database for the VOD tables: `createOpenHelper` wires a `RoomOpenHelper`
 * delegate that creates, drops, validates and opens a schema at version 2 with three tables
 * (`vod_items`, `vod_sources`, `vod_playback_progress`). On every open it sets `mDatabase`, turns
 * on SQLite foreign keys and starts the invalidation tracker before user callbacks run. The
 * tracker watches the same three tables, `clearAllTables` empties them inside one transaction and
 * then compacts the file, and `vodDao` hands out one lazily built DAO shared by all callers. Table
 * SQL, validation expectations and the identity hash must be kept in step whenever an entity
 * changes.
 */
package com.obmeno.tv.vod;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VodDatabase_Impl extends VodDatabase {
  // Null until the first `vodDao()` call; `volatile` lets the unlocked read in `vodDao` see a
  // fully built instance once another thread has published it.
  private volatile VodDao _vodDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The `2` is the schema version. The two hash strings passed after the delegate are compared
    // by `RoomOpenHelper` with the hash stored in `room_master_table` to detect a schema change
    // that has no migration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // `chid` is the primary key. Only `name`, `description`, `category`, `subgenre` and
        // `syncVersion` are NOT NULL; every metadata column may hold null. `IF NOT EXISTS` makes a
        // repeated create harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS `vod_items` (`chid` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `logoUrl` TEXT, `category` TEXT NOT NULL, `subgenre` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `tmdbId` INTEGER, `year` INTEGER, `rating` REAL, `genre` TEXT, `cast` TEXT, `director` TEXT, `releaseDate` TEXT, `backdropUrl` TEXT, `trailerUrl` TEXT, `numberOfSeasons` INTEGER, `numberOfEpisodes` INTEGER, `seriesStatus` TEXT, `titleLogoUrl` TEXT, `runtime` INTEGER, `contentRating` TEXT, `platformName` TEXT, `platformLogoUrl` TEXT, PRIMARY KEY(`chid`))");
        // With `category`, `subgenre`, `chid` in this order, SQLite can use the index for lookups
        // on `category` alone or on `category` plus `subgenre`. The next index covers `subgenre`
        // without `category`.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_items_category_subgenre_chid` ON `vod_items` (`category`, `subgenre`, `chid`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_items_subgenre_chid` ON `vod_items` (`subgenre`, `chid`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `vod_sources` (`id` INTEGER NOT NULL, `forCh` INTEGER NOT NULL, `address` TEXT NOT NULL, `subTitle` TEXT, `epName` TEXT, `epOverview` TEXT, `epStillUrl` TEXT, `epAirDate` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`forCh`) REFERENCES `vod_items`(`chid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // This index on the child column lets cascade deletes and parent-key checks find matching
        // sources without scanning the whole table. `onValidateSchema` also expects it to exist.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_vod_sources_forCh` ON `vod_sources` (`forCh`)");
        // Progress is keyed by `sourceId` alone and has no foreign key, so its rows stay behind
        // when the item or source they refer to is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `vod_playback_progress` (`sourceId` INTEGER NOT NULL, `chid` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`sourceId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash that later opens compare against. It must equal the first hash
        // string passed to `RoomOpenHelper` below.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0d9199c1293c85bc0ce4b84a2f6d149a')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Runs on a destructive migration. Callbacks are notified only after all three tables are
        // gone.
        db.execSQL("DROP TABLE IF EXISTS `vod_items`");
        db.execSQL("DROP TABLE IF EXISTS `vod_sources`");
        db.execSQL("DROP TABLE IF EXISTS `vod_playback_progress`");
        final List<? extends RoomDatabase.Callback> _callbacks = VodDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = VodDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // `mDatabase` is assigned before the tracker is set up and before callbacks run, so both
        // see the opened connection.
        VodDatabase_Impl.this.mDatabase = db;
        // SQLite leaves foreign-key enforcement off per connection by default. Without this line
        // the `vod_sources` cascade and parent checks would not apply.
        db.execSQL("PRAGMA foreign_keys = ON");
        VodDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = VodDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          final SupportSQLiteDatabase db) {
        // Each `TableInfo.Column` gives the name, the SQL type, the NOT NULL flag and the
        // primary-key position (1 for the key column, 0 otherwise). The tables are checked in
        // order, and the first mismatch returns a failure showing the expected and found layouts.
        final HashMap<String, TableInfo.Column> _columnsVodItems = new HashMap<String, TableInfo.Column>(24);
        _columnsVodItems.put("chid", new TableInfo.Column("chid", "INTEGER", true, 1, null, 1));
        _columnsVodItems.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsVodItems.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsVodItems.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
        _columnsVodItems.put("subgenre", new TableInfo.Column("subgenre", "TEXT", true, 0, null, 1));
        _columnsVodItems.put("syncVersion", new TableInfo.Column("syncVersion", "INTEGER", true, 0, null, 1));
        _columnsVodItems.put("tmdbId", new TableInfo.Column("tmdbId", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("year", new TableInfo.Column("year", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("rating", new TableInfo.Column("rating", "REAL", false, 0, null, 1));
        _columnsVodItems.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("cast", new TableInfo.Column("cast", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("director", new TableInfo.Column("director", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("releaseDate", new TableInfo.Column("releaseDate", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("backdropUrl", new TableInfo.Column("backdropUrl", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("trailerUrl", new TableInfo.Column("trailerUrl", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("numberOfSeasons", new TableInfo.Column("numberOfSeasons", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("numberOfEpisodes", new TableInfo.Column("numberOfEpisodes", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("seriesStatus", new TableInfo.Column("seriesStatus", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("titleLogoUrl", new TableInfo.Column("titleLogoUrl", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("runtime", new TableInfo.Column("runtime", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("contentRating", new TableInfo.Column("contentRating", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("platformName", new TableInfo.Column("platformName", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("platformLogoUrl", new TableInfo.Column("platformLogoUrl", "TEXT", false, 0, null, 1));
        // An empty set means `vod_items` must have no foreign keys at all for validation to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVodItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVodItems = new HashSet<TableInfo.Index>(2);
        _indicesVodItems.add(new TableInfo.Index("index_vod_items_category_subgenre_chid", false, Arrays.asList("category", "subgenre", "chid"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesVodItems.add(new TableInfo.Index("index_vod_items_subgenre_chid", false, Arrays.asList("subgenre", "chid"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoVodItems = new TableInfo("vod_items", _columnsVodItems, _foreignKeysVodItems, _indicesVodItems);
        final TableInfo _existingVodItems = TableInfo.read(db, "vod_items");
        if (!_infoVodItems.equals(_existingVodItems)) {
          return new RoomOpenHelper.ValidationResult(false, "vod_items(com.obmeno.tv.vod.VodItemEntity).\n"
                  + " Expected:\n" + _infoVodItems + "\n"
                  + " Found:\n" + _existingVodItems);
        }
        final HashMap<String, TableInfo.Column> _columnsVodSources = new HashMap<String, TableInfo.Column>(8);
        _columnsVodSources.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsVodSources.put("forCh", new TableInfo.Column("forCh", "INTEGER", true, 0, null, 1));
        _columnsVodSources.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, 1));
        _columnsVodSources.put("subTitle", new TableInfo.Column("subTitle", "TEXT", false, 0, null, 1));
        _columnsVodSources.put("epName", new TableInfo.Column("epName", "TEXT", false, 0, null, 1));
        _columnsVodSources.put("epOverview", new TableInfo.Column("epOverview", "TEXT", false, 0, null, 1));
        _columnsVodSources.put("epStillUrl", new TableInfo.Column("epStillUrl", "TEXT", false, 0, null, 1));
        _columnsVodSources.put("epAirDate", new TableInfo.Column("epAirDate", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVodSources = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, the ON DELETE action, the ON UPDATE action, then the
        // child and parent columns. They must mirror the FOREIGN KEY clause in `createAllTables`.
        _foreignKeysVodSources.add(new TableInfo.ForeignKey("vod_items", "CASCADE", "NO ACTION", Arrays.asList("forCh"), Arrays.asList("chid")));
        final HashSet<TableInfo.Index> _indicesVodSources = new HashSet<TableInfo.Index>(1);
        _indicesVodSources.add(new TableInfo.Index("index_vod_sources_forCh", false, Arrays.asList("forCh"), Arrays.asList("ASC")));
        final TableInfo _infoVodSources = new TableInfo("vod_sources", _columnsVodSources, _foreignKeysVodSources, _indicesVodSources);
        final TableInfo _existingVodSources = TableInfo.read(db, "vod_sources");
        if (!_infoVodSources.equals(_existingVodSources)) {
          return new RoomOpenHelper.ValidationResult(false, "vod_sources(com.obmeno.tv.vod.VodSourceEntity).\n"
                  + " Expected:\n" + _infoVodSources + "\n"
                  + " Found:\n" + _existingVodSources);
        }
        final HashMap<String, TableInfo.Column> _columnsVodPlaybackProgress = new HashMap<String, TableInfo.Column>(5);
        _columnsVodPlaybackProgress.put("sourceId", new TableInfo.Column("sourceId", "INTEGER", true, 1, null, 1));
        _columnsVodPlaybackProgress.put("chid", new TableInfo.Column("chid", "INTEGER", true, 0, null, 1));
        _columnsVodPlaybackProgress.put("positionMs", new TableInfo.Column("positionMs", "INTEGER", true, 0, null, 1));
        _columnsVodPlaybackProgress.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", true, 0, null, 1));
        _columnsVodPlaybackProgress.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVodPlaybackProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVodPlaybackProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVodPlaybackProgress = new TableInfo("vod_playback_progress", _columnsVodPlaybackProgress, _foreignKeysVodPlaybackProgress, _indicesVodPlaybackProgress);
        final TableInfo _existingVodPlaybackProgress = TableInfo.read(db, "vod_playback_progress");
        if (!_infoVodPlaybackProgress.equals(_existingVodPlaybackProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "vod_playback_progress(com.obmeno.tv.vod.PlaybackProgressEntity).\n"
                  + " Expected:\n" + _infoVodPlaybackProgress + "\n"
                  + " Found:\n" + _existingVodPlaybackProgress);
        }
        // This is reached only when all three tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0d9199c1293c85bc0ce4b84a2f6d149a", "139239de89c8440fd5ab68febbf7768e");
    // The database file name comes from `config.name`. In `SupportSQLiteOpenHelper`, a null name
    // gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps stay empty and only the three named
    // tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vod_items","vod_sources","vod_playback_progress");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign-key checks to commit, so the DELETE order does not matter. By commit time
      // every table is empty, so no check can fail.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `vod_items`");
      _db.execSQL("DELETE FROM `vod_sources`");
      _db.execSQL("DELETE FROM `vod_playback_progress`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in `finally`, so it happens even after a failed delete. `VACUUM` cannot run inside a
      // transaction, so it is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO class so Room can check at build time that every converter the DAO needs was
    // supplied.
    _typeConvertersMap.put(VodDao.class, VodDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared. Any version upgrade must come from migrations added on
    // the builder, or from a destructive fallback.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public VodDao vodDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists. The second null
    // check inside `synchronized` stops two racing threads from each building one.
    if (_vodDao != null) {
      return _vodDao;
    } else {
      synchronized(this) {
        if(_vodDao == null) {
          _vodDao = new VodDao_Impl(this);
        }
        return _vodDao;
      }
    }
  }
}
