package com.obmeno.tv.vod;

import B1.g_2;
import B1.h_2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VodDatabase_Impl extends VodDatabase {
  private volatile VodDao _vodDao;

  @Override
  protected h_2 createOpenHelper(final DatabaseConfiguration config) {
    // The 2 passed to the delegate is the schema version. Raising it without a migration or
    // destructive fallback stops existing databases from opening.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(final g_2 db) {
        // Column names, types and NOT NULL flags here must match the expected columns in
        // onValidateSchema exactly, or validation fails.
        db.C("CREATE TABLE IF NOT EXISTS `vod_items` (`chid` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `logoUrl` TEXT, `category` TEXT NOT NULL, `subgenre` TEXT NOT NULL, `syncVersion` INTEGER NOT NULL, `tmdbId` INTEGER, `year` INTEGER, `rating` REAL, `genre` TEXT, `cast` TEXT, `director` TEXT, `releaseDate` TEXT, `backdropUrl` TEXT, `trailerUrl` TEXT, `numberOfSeasons` INTEGER, `numberOfEpisodes` INTEGER, `seriesStatus` TEXT, `titleLogoUrl` TEXT, `runtime` INTEGER, `contentRating` TEXT, `platformName` TEXT, `platformLogoUrl` TEXT, PRIMARY KEY(`chid`))");
        db.C("CREATE INDEX IF NOT EXISTS `index_vod_items_category_subgenre_chid` ON `vod_items` (`category`, `subgenre`, `chid`)");
        db.C("CREATE INDEX IF NOT EXISTS `index_vod_items_subgenre_chid` ON `vod_items` (`subgenre`, `chid`)");
        // Deleting a vod_items row removes its vod_sources rows through ON DELETE CASCADE. This
        // only happens while foreign_keys is ON for the connection.
        db.C("CREATE TABLE IF NOT EXISTS `vod_sources` (`id` INTEGER NOT NULL, `forCh` INTEGER NOT NULL, `address` TEXT NOT NULL, `subTitle` TEXT, `epName` TEXT, `epOverview` TEXT, `epStillUrl` TEXT, `epAirDate` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`forCh`) REFERENCES `vod_items`(`chid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.C("CREATE INDEX IF NOT EXISTS `index_vod_sources_forCh` ON `vod_sources` (`forCh`)");
        // Progress has no foreign key to vod_items, so deleting an item leaves its progress rows
        // in place.
        db.C("CREATE TABLE IF NOT EXISTS `vod_playback_progress` (`sourceId` INTEGER NOT NULL, `chid` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`sourceId`))");
        db.C("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below. The stored value is
        // compared with it when an existing file is opened.
        db.C("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0d9199c1293c85bc0ce4b84a2f6d149a')");
      }

      @Override
      public void dropAllTables(final g_2 db) {
        // Callbacks are told about the destructive migration only after all three tables are gone.
        db.C("DROP TABLE IF EXISTS `vod_items`");
        db.C("DROP TABLE IF EXISTS `vod_sources`");
        db.C("DROP TABLE IF EXISTS `vod_playback_progress`");
        final List<? extends RoomDatabase.Callback> _callbacks = VodDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final g_2 db) {
        final List<? extends RoomDatabase.Callback> _callbacks = VodDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final g_2 db) {
        // The database is stored before the invalidation tracker is set up and before user
        // callbacks run, so both see an open handle.
        VodDatabase_Impl.this.mDatabase = db;
        // SQLite leaves foreign key enforcement off per connection, so it is switched on at every
        // open. Without it the cascade on vod_sources does nothing.
        db.C("PRAGMA foreign_keys = ON");
        VodDatabase_Impl.this.internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = VodDatabase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final g_2 db) {
        z1.b_2.b(db);
      }

      @Override
      public void onPostMigrate(final g_2 db) {
      }

      // Each table's expected description is compared with the one read from db. The first
      // mismatch fails validation and reports the entity, the expected description and the found
      // one.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          final g_2 db) {
        // Capacity 24 is the vod_items column count. Adding a column means updating this list and
        // the CREATE statement together.
        final HashMap<String, z1.e_2.a_2> _columnsVodItems = new HashMap<String, z1.e_2.a_2>(24);
        _columnsVodItems.put("chid", new z1.e_2.a_2("chid", "INTEGER", true, 1, null, 1));
        _columnsVodItems.put("name", new z1.e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsVodItems.put("description", new z1.e_2.a_2("description", "TEXT", true, 0, null, 1));
        _columnsVodItems.put("logoUrl", new z1.e_2.a_2("logoUrl", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("category", new z1.e_2.a_2("category", "TEXT", true, 0, null, 1));
        _columnsVodItems.put("subgenre", new z1.e_2.a_2("subgenre", "TEXT", true, 0, null, 1));
        _columnsVodItems.put("syncVersion", new z1.e_2.a_2("syncVersion", "INTEGER", true, 0, null, 1));
        _columnsVodItems.put("tmdbId", new z1.e_2.a_2("tmdbId", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("year", new z1.e_2.a_2("year", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("rating", new z1.e_2.a_2("rating", "REAL", false, 0, null, 1));
        _columnsVodItems.put("genre", new z1.e_2.a_2("genre", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("cast", new z1.e_2.a_2("cast", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("director", new z1.e_2.a_2("director", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("releaseDate", new z1.e_2.a_2("releaseDate", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("backdropUrl", new z1.e_2.a_2("backdropUrl", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("trailerUrl", new z1.e_2.a_2("trailerUrl", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("numberOfSeasons", new z1.e_2.a_2("numberOfSeasons", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("numberOfEpisodes", new z1.e_2.a_2("numberOfEpisodes", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("seriesStatus", new z1.e_2.a_2("seriesStatus", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("titleLogoUrl", new z1.e_2.a_2("titleLogoUrl", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("runtime", new z1.e_2.a_2("runtime", "INTEGER", false, 0, null, 1));
        _columnsVodItems.put("contentRating", new z1.e_2.a_2("contentRating", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("platformName", new z1.e_2.a_2("platformName", "TEXT", false, 0, null, 1));
        _columnsVodItems.put("platformLogoUrl", new z1.e_2.a_2("platformLogoUrl", "TEXT", false, 0, null, 1));
        final HashSet<z1.e_2.c_2> _foreignKeysVodItems = new HashSet<z1.e_2.c_2>(0);
        final HashSet<z1.e_2.e_3> _indicesVodItems = new HashSet<z1.e_2.e_3>(2);
        // Index names, column order and ASC ordering must match the CREATE INDEX statements above.
        _indicesVodItems.add(new z1.e_2.e_3("index_vod_items_category_subgenre_chid", false, Arrays.asList("category", "subgenre", "chid"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesVodItems.add(new z1.e_2.e_3("index_vod_items_subgenre_chid", false, Arrays.asList("subgenre", "chid"), Arrays.asList("ASC", "ASC")));
        final z1.e_2 _infoVodItems = new z1.e_2("vod_items", _columnsVodItems, _foreignKeysVodItems, _indicesVodItems);
        final z1.e_2 _existingVodItems = z1.e_2.a(db, "vod_items");
        if (!_infoVodItems.equals(_existingVodItems)) {
          return new RoomOpenHelper.ValidationResult(false, "vod_items(com.obmeno.tv.vod.VodItemEntity).\n"
                  + " Expected:\n" + _infoVodItems + "\n"
                  + " Found:\n" + _existingVodItems);
        }
        final HashMap<String, z1.e_2.a_2> _columnsVodSources = new HashMap<String, z1.e_2.a_2>(8);
        _columnsVodSources.put("id", new z1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsVodSources.put("forCh", new z1.e_2.a_2("forCh", "INTEGER", true, 0, null, 1));
        _columnsVodSources.put("address", new z1.e_2.a_2("address", "TEXT", true, 0, null, 1));
        _columnsVodSources.put("subTitle", new z1.e_2.a_2("subTitle", "TEXT", false, 0, null, 1));
        _columnsVodSources.put("epName", new z1.e_2.a_2("epName", "TEXT", false, 0, null, 1));
        _columnsVodSources.put("epOverview", new z1.e_2.a_2("epOverview", "TEXT", false, 0, null, 1));
        _columnsVodSources.put("epStillUrl", new z1.e_2.a_2("epStillUrl", "TEXT", false, 0, null, 1));
        _columnsVodSources.put("epAirDate", new z1.e_2.a_2("epAirDate", "TEXT", false, 0, null, 1));
        final HashSet<z1.e_2.c_2> _foreignKeysVodSources = new HashSet<z1.e_2.c_2>(1);
        // This must agree with the vod_sources DDL: forCh references chid, ON DELETE CASCADE, ON
        // UPDATE NO ACTION.
        _foreignKeysVodSources.add(new z1.e_2.c_2("vod_items", "CASCADE", "NO ACTION", Arrays.asList("forCh"), Arrays.asList("chid")));
        final HashSet<z1.e_2.e_3> _indicesVodSources = new HashSet<z1.e_2.e_3>(1);
        _indicesVodSources.add(new z1.e_2.e_3("index_vod_sources_forCh", false, Arrays.asList("forCh"), Arrays.asList("ASC")));
        final z1.e_2 _infoVodSources = new z1.e_2("vod_sources", _columnsVodSources, _foreignKeysVodSources, _indicesVodSources);
        final z1.e_2 _existingVodSources = z1.e_2.a(db, "vod_sources");
        if (!_infoVodSources.equals(_existingVodSources)) {
          return new RoomOpenHelper.ValidationResult(false, "vod_sources(com.obmeno.tv.vod.VodSourceEntity).\n"
                  + " Expected:\n" + _infoVodSources + "\n"
                  + " Found:\n" + _existingVodSources);
        }
        final HashMap<String, z1.e_2.a_2> _columnsVodPlaybackProgress = new HashMap<String, z1.e_2.a_2>(5);
        _columnsVodPlaybackProgress.put("sourceId", new z1.e_2.a_2("sourceId", "INTEGER", true, 1, null, 1));
        _columnsVodPlaybackProgress.put("chid", new z1.e_2.a_2("chid", "INTEGER", true, 0, null, 1));
        _columnsVodPlaybackProgress.put("positionMs", new z1.e_2.a_2("positionMs", "INTEGER", true, 0, null, 1));
        _columnsVodPlaybackProgress.put("durationMs", new z1.e_2.a_2("durationMs", "INTEGER", true, 0, null, 1));
        _columnsVodPlaybackProgress.put("updatedAt", new z1.e_2.a_2("updatedAt", "INTEGER", true, 0, null, 1));
        final HashSet<z1.e_2.c_2> _foreignKeysVodPlaybackProgress = new HashSet<z1.e_2.c_2>(0);
        // No foreign keys or indices are expected here, matching the bare CREATE TABLE for
        // progress.
        final HashSet<z1.e_2.e_3> _indicesVodPlaybackProgress = new HashSet<z1.e_2.e_3>(0);
        final z1.e_2 _infoVodPlaybackProgress = new z1.e_2("vod_playback_progress", _columnsVodPlaybackProgress, _foreignKeysVodPlaybackProgress, _indicesVodPlaybackProgress);
        final z1.e_2 _existingVodPlaybackProgress = z1.e_2.a(db, "vod_playback_progress");
        if (!_infoVodPlaybackProgress.equals(_existingVodPlaybackProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "vod_playback_progress(com.obmeno.tv.vod.PlaybackProgressEntity).\n"
                  + " Expected:\n" + _infoVodPlaybackProgress + "\n"
                  + " Found:\n" + _existingVodPlaybackProgress);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0d9199c1293c85bc0ce4b84a2f6d149a", "139239de89c8440fd5ab68febbf7768e");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).c(config.b).b(_openCallback).a();
    return config.c.a(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these three tables are watched for changes. A new table must be listed here or its
    // observers will not be notified.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vod_items","vod_sources","vod_playback_progress");
  }

  @Override
  public void clearAllTables() {
    // This must not be called from the main thread.
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().E0();
    try {
      super.beginTransaction();
      // Foreign key checks are deferred to commit, so deleting vod_items before vod_sources cannot
      // fail midway.
      _db.C("PRAGMA defer_foreign_keys = TRUE");
      _db.C("DELETE FROM `vod_items`");
      _db.C("DELETE FROM `vod_sources`");
      _db.C("DELETE FROM `vod_playback_progress`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.H0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.a0()) {
        // SQLite cannot VACUUM inside a transaction, so it comes after endTransaction.
        _db.C("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VodDao.class, VodDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Object> getAutoMigrations(
      final Map<Class<Object>, Object> autoMigrationSpecsMap) {
    final List<Object> _autoMigrations = new ArrayList<Object>();
    return _autoMigrations;
  }

  @Override
  public VodDao vodDao() {
    // Double-checked locking on the volatile field creates at most one DAO per database instance.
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
