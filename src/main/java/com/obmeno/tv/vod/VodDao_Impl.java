/*
 * Maps each VodDao suspend call onto SQLite work over two tables: vod_items, one row per chid, and
 * vod_sources, whose rows point back to an item through forCh. Reads bind their arguments before
 * handing a Callable to the coroutine runner. Inside it they open a cursor, map rows through the
 * shared column-index and reader helpers, and release cursor and query in finally. Writes use
 * statement holders built once in the constructor, or a statement compiled per call, inside
 * begin/setTransactionSuccessful/end so a throw discards the whole batch. The syncVersion column
 * links upsertItems, lastSyncVersion, anySyncVersion and deleteStaleItems.
 */
package com.obmeno.tv.vod;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Hand-kept Room 2.6.1 implementation of VodDao (there is no annotation processor in this build),
 * written in the style of PlaybackDao_Impl: every call goes through CoroutinesRoom.execute, reads
 * with a cancellation signal, writes in a transaction. Values are always bound as parameters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VodDao_Impl implements VodDao {
  // The one database that every query, cursor and transaction here runs against; the adapters and
  // the shared DELETE built in the constructor are created against it as well.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE for vod_sources, so a source whose id already exists is
  // overwritten with the new address and episode fields instead of failing on the key.
  private final EntityInsertionAdapter<VodSourceEntity> __insertionAdapterOfVodSourceEntity;

  // One compiled DELETE reused by every deleteStaleItems call; each use acquires it, binds the
  // version and releases it afterwards so the next call can take it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteStaleItems;

  /**
   * upsertItems is an upsert (INSERT, then UPDATE on a primary-key conflict) and not INSERT OR
   * REPLACE: with foreign_keys ON a REPLACE deletes the old row and cascades to its vod_sources.
   */
  private final EntityUpsertionAdapter<VodItemEntity> __upsertionAdapterOfVodItemEntity;

  // Builds the three write helpers once, so one DAO instance reuses the same SQL text and binders
  // for every write instead of rebuilding them per call.
  public VodDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binding is positional: parameters 1 to 8 follow the column list in createQuery exactly, so a
    // new column has to be added at the same position in both the SQL and the binder.
    this.__insertionAdapterOfVodSourceEntity = new EntityInsertionAdapter<VodSourceEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `vod_sources` (`id`,`forCh`,`address`,`subTitle`,`epName`,`epOverview`,`epStillUrl`,`epAirDate`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final VodSourceEntity entity) {
        // id, forCh and address are bound without a null check; the five episode columns that
        // follow may be null and are written as SQL NULL in that case.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getForCh());
        statement.bindString(3, entity.getAddress());
        if (entity.getSubTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSubTitle());
        }
        if (entity.getEpName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getEpName());
        }
        if (entity.getEpOverview() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getEpOverview());
        }
        if (entity.getEpStillUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getEpStillUrl());
        }
        if (entity.getEpAirDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getEpAirDate());
        }
      }
    };
    // A SharedSQLiteStatement fits here because the SQL text never changes between calls; only the
    // single version argument differs.
    this.__preparedStmtOfDeleteStaleItems = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rows written by an older sync than the one that just finished.
        return "DELETE FROM vod_items WHERE syncVersion < ?";
      }
    };
    // Pairs an insert adapter with an update adapter: the upsert first runs the INSERT and, only
    // when that fails on a unique constraint, runs the UPDATE for the same entity.
    this.__upsertionAdapterOfVodItemEntity = new EntityUpsertionAdapter<VodItemEntity>(new EntityInsertionAdapter<VodItemEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain INSERT with no OR clause, so a duplicate chid raises the constraint error that
        // makes the upsert switch to the UPDATE below.
        return "INSERT INTO `vod_items` (`chid`,`name`,`description`,`logoUrl`,`category`,`subgenre`,`syncVersion`,`tmdbId`,`year`,`rating`,`genre`,`cast`,`director`,`releaseDate`,`backdropUrl`,`trailerUrl`,`numberOfSeasons`,`numberOfEpisodes`,`seriesStatus`,`titleLogoUrl`,`runtime`,`contentRating`,`platformName`,`platformLogoUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final VodItemEntity entity) {
        // Positions 1 to 24 follow the createQuery column list; name, description, category,
        // subgenre and syncVersion are bound without null checks, while every nullable column
        // binds SQL NULL when absent. The UPDATE binder repeats this mapping and has to stay
        // identical to it.
        statement.bindLong(1, entity.getChid());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getDescription());
        if (entity.getLogoUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLogoUrl());
        }
        statement.bindString(5, entity.getCategory());
        statement.bindString(6, entity.getSubgenre());
        statement.bindLong(7, entity.getSyncVersion());
        if (entity.getTmdbId() == null) {
          statement.bindNull(8);
        } else {
          // A Kotlin Int? arrives as Integer and is unboxed into a long here; the null branch
          // above is what keeps a null from being unboxed.
          statement.bindLong(8, entity.getTmdbId());
        }
        if (entity.getYear() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getYear());
        }
        if (entity.getRating() == null) {
          statement.bindNull(10);
        } else {
          // rating is the only floating-point column, bound with bindDouble here and read back
          // with getDouble in __readVodItemEntity.
          statement.bindDouble(10, entity.getRating());
        }
        if (entity.getGenre() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getGenre());
        }
        if (entity.getCast() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getCast());
        }
        if (entity.getDirector() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getDirector());
        }
        if (entity.getReleaseDate() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getReleaseDate());
        }
        if (entity.getBackdropUrl() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getBackdropUrl());
        }
        if (entity.getTrailerUrl() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getTrailerUrl());
        }
        if (entity.getNumberOfSeasons() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getNumberOfSeasons());
        }
        if (entity.getNumberOfEpisodes() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getNumberOfEpisodes());
        }
        if (entity.getSeriesStatus() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getSeriesStatus());
        }
        if (entity.getTitleLogoUrl() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getTitleLogoUrl());
        }
        if (entity.getRuntime() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getRuntime());
        }
        if (entity.getContentRating() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getContentRating());
        }
        if (entity.getPlatformName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPlatformName());
        }
        if (entity.getPlatformLogoUrl() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getPlatformLogoUrl());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<VodItemEntity>(__db) {
      // Sets every column, chid included, to the entity's values; since the WHERE matches the same
      // chid, an upsert keeps the row's key and only rewrites the other 23 columns.
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE `vod_items` SET `chid` = ?,`name` = ?,`description` = ?,`logoUrl` = ?,`category` = ?,`subgenre` = ?,`syncVersion` = ?,`tmdbId` = ?,`year` = ?,`rating` = ?,`genre` = ?,`cast` = ?,`director` = ?,`releaseDate` = ?,`backdropUrl` = ?,`trailerUrl` = ?,`numberOfSeasons` = ?,`numberOfEpisodes` = ?,`seriesStatus` = ?,`titleLogoUrl` = ?,`runtime` = ?,`contentRating` = ?,`platformName` = ?,`platformLogoUrl` = ? WHERE `chid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final VodItemEntity entity) {
        // Same positions 1 to 24 as the insert binder; the only extra parameter is 25, the key
        // used by the WHERE clause.
        statement.bindLong(1, entity.getChid());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getDescription());
        if (entity.getLogoUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLogoUrl());
        }
        statement.bindString(5, entity.getCategory());
        statement.bindString(6, entity.getSubgenre());
        statement.bindLong(7, entity.getSyncVersion());
        if (entity.getTmdbId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getTmdbId());
        }
        if (entity.getYear() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getYear());
        }
        if (entity.getRating() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getRating());
        }
        if (entity.getGenre() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getGenre());
        }
        if (entity.getCast() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getCast());
        }
        if (entity.getDirector() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getDirector());
        }
        if (entity.getReleaseDate() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getReleaseDate());
        }
        if (entity.getBackdropUrl() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getBackdropUrl());
        }
        if (entity.getTrailerUrl() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getTrailerUrl());
        }
        if (entity.getNumberOfSeasons() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getNumberOfSeasons());
        }
        if (entity.getNumberOfEpisodes() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getNumberOfEpisodes());
        }
        if (entity.getSeriesStatus() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getSeriesStatus());
        }
        if (entity.getTitleLogoUrl() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getTitleLogoUrl());
        }
        if (entity.getRuntime() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getRuntime());
        }
        if (entity.getContentRating() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getContentRating());
        }
        if (entity.getPlatformName() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPlatformName());
        }
        if (entity.getPlatformLogoUrl() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getPlatformLogoUrl());
        }
        // The WHERE key is the entity's chid again, so the UPDATE touches the row with that chid
        // and no other.
        statement.bindLong(25, entity.getChid());
      }
    });
  }

  // Writes the whole list in one transaction: each entity is inserted or, on a key conflict,
  // updated in place, which leaves its vod_sources rows linked to the same chid. An empty list
  // just opens and commits an empty transaction.
  @Override
  public Object upsertItems(final List<VodItemEntity> items,
      final Continuation<? super Unit> $completion) {
    // The true flag asks CoroutinesRoom for a transactional context; the Callable still opens its
    // own transaction, which nests inside any transaction the caller already holds.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Begun before the upsert loop so every row commits together; if any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back all earlier rows of
        // the batch.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfVodItemEntity.upsert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts the sources in one transaction; an existing id is overwritten and a failing row rolls
  // back the whole list. Nothing here removes an item's other sources, so replacing an item's full
  // source set needs deleteSourcesFor first, or ids with no new counterpart stay behind.
  @Override
  public Object insertSources(final List<VodSourceEntity> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each entity is bound and executed in turn on the adapter's one compiled statement.
          __insertionAdapterOfVodSourceEntity.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes every vod_items row whose syncVersion is below version. A sync keeps what it just
  // wrote only if its upsertItems rows carry that same version: after a sync stamped 5, calling
  // this with 5 deletes rows still at 3 or 4 and keeps those at 5.
  @Override
  public Object deleteStaleItems(final long version, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the cached compiled statement; the outer finally returns it even when
        // the delete or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStaleItems.acquire();
        int _argIndex = 1;
        // The statement has a single placeholder, so the argument index stays 1; binding happens
        // before the transaction begins.
        _stmt.bindLong(_argIndex, version);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of deleted rows, which is dropped here; the
            // caller only gets Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteStaleItems.release(_stmt);
        }
      }
    }, $completion);
  }

  // Builds the IN list at call time because its length follows ids: three ids give DELETE FROM
  // vod_sources WHERE forCh IN (?,?,?). The list size is bounded by SQLite's host-parameter limit,
  // and a null id binds NULL, which matches no row.
  @Override
  public Object deleteSourcesFor(final List<Integer> ids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM vod_sources WHERE forCh IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh per call rather than held as a shared statement, since the SQL text
        // changes with the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // The transaction only wraps the execution; all sources of the listed items go in one
        // statement, so they are removed together or not at all.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Lists each distinct category once in ascending order; if a row held a NULL category it would
  // sort first, as SQLite orders NULL before any value, and map to a null element.
  @Override
  public Object getCategories(final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT category FROM vod_items ORDER BY category";
    // The SQL has no placeholders, so the pooled query is acquired with an argument count of 0 and
    // nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a read: CoroutinesRoom runs the Callable without opening a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        // The Callable opens and fully consumes the cursor itself, so no cursor escapes the
        // context CoroutinesRoom runs it in.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Presized to the cursor's row count so the list never has to grow while the loop fills
          // it.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // A NULL value becomes a null element rather than being skipped, so the list length
            // always equals the number of distinct values.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closes the cursor before releasing the pooled query, on success and failure alike;
          // once released, the RoomSQLiteQuery goes back to Room's pool and must not be touched
          // again.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Distinct subgenres across every category, ascending; a subgenre name used in two categories
  // appears once, unlike getSubgenres, which is scoped to one category.
  @Override
  public Object getAllSubgenres(final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT subgenre FROM vod_items ORDER BY subgenre";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getSubgenres(final String category, final Continuation<? super List<String>> $completion) {
    // Scoped to one category; a category with no rows yields an empty list, not null.
    final String _sql = "SELECT DISTINCT subgenre FROM vod_items WHERE category = ? ORDER BY subgenre";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // category is a non-null Kotlin String, so it is always bound as text; the nullable filters in
    // topRelevantIds and subgenreCounts bind NULL instead.
    _statement.bindString(_argIndex, category);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Newest chid first, like every list below.
  @Override
  public Object getByCategory(final String category, final Continuation<? super List<VodItemEntity>> $completion) {
    // Unbounded: every item of the category comes back in one list; the top methods below add
    // LIMIT for callers that only need the first N.
    final String _sql = "SELECT * FROM vod_items WHERE category = ? ORDER BY chid DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved once per cursor by name and then reused for every row in
          // the loop.
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByCategoryAndSubgenre(final String category, final String subgenre, final Continuation<? super List<VodItemEntity>> $completion) {
    // Both filters must match; doing the subgenre test in SQL means only matching rows are read,
    // rather than filtering getByCategory afterwards.
    final String _sql = "SELECT * FROM vod_items WHERE category = ? AND subgenre = ? ORDER BY chid DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    _argIndex = 2;
    _statement.bindString(_argIndex, subgenre);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getBySubgenre(final String subgenre, final Continuation<? super List<VodItemEntity>> $completion) {
    // Crosses categories: a subgenre name shared by several categories returns items from all of
    // them, newest chid first.
    final String _sql = "SELECT * FROM vod_items WHERE subgenre = ? ORDER BY chid DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, subgenre);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Served by index_vod_items_category_subgenre_chid.
  @Override
  public Object topByCategorySubgenre(final String category, final String subgenre, final int limit, final Continuation<? super List<VodItemEntity>> $completion) {
    // LIMIT is bound like any other argument; in SQLite a negative limit means no upper bound and
    // zero returns no rows. With limit 10 and 25 matching items, the 10 highest chids come back.
    final String _sql = "SELECT * FROM vod_items WHERE category = ? AND subgenre = ? ORDER BY chid DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    _argIndex = 2;
    _statement.bindString(_argIndex, subgenre);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object topByCategory(final String category, final int limit, final Continuation<? super List<VodItemEntity>> $completion) {
    // Same as topByCategorySubgenre without the subgenre filter, and equal to the first limit
    // entries of getByCategory, since both sort by chid descending.
    final String _sql = "SELECT * FROM vod_items WHERE category = ? ORDER BY chid DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Served by index_vod_items_subgenre_chid.
  @Override
  public Object topBySubgenre(final String subgenre, final int limit, final Continuation<? super List<VodItemEntity>> $completion) {
    // Keyed on subgenre alone, so items from any category may appear among the limit highest
    // chids.
    final String _sql = "SELECT * FROM vod_items WHERE subgenre = ? ORDER BY chid DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, subgenre);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every item as a light four-column row with no WHERE and no ORDER BY, so row order is
  // whatever SQLite produces and is not guaranteed.
  @Override
  public Object searchRows(final Continuation<? super List<VodSearchRow>> $completion) {
    final String _sql = "SELECT chid, name, category, subgenre FROM vod_items";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodSearchRow>>() {
      @Override
      public List<VodSearchRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Fixed positions are valid because the SELECT names its four columns in this order;
          // reordering the SELECT means changing these constants too.
          final int _cursorIndexOfChid = 0;
          final int _cursorIndexOfName = 1;
          final int _cursorIndexOfCategory = 2;
          final int _cursorIndexOfSubgenre = 3;
          final List<VodSearchRow> _result = new ArrayList<VodSearchRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpChid = _cursor.getInt(_cursorIndexOfChid);
            final String _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            final String _tmpSubgenre = _cursor.getString(_cursorIndexOfSubgenre);
            _result.add(new VodSearchRow(_tmpChid, _tmpName, _tmpCategory, _tmpSubgenre));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Key lookup: LIMIT 1 stops after the first match, and an unknown chid yields null.
  @Override
  public Object getItem(final int id, final Continuation<? super VodItemEntity> $completion) {
    final String _sql = "SELECT * FROM vod_items WHERE chid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VodItemEntity>() {
      @Override
      public VodItemEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final VodItemEntity _result;
          // moveToFirst returns false when no row matched; that is where the null of the
          // interface's nullable return comes from.
          if (_cursor.moveToFirst()) {
            _result = __readVodItemEntity(_cursor, __itemColumnIndexes(_cursor));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fetches items for a list of chids in one query; three ids produce IN (?,?,?). Rows come back
  // in SQLite's order, not the order of ids, and a repeated id still yields its row once, so a
  // caller needing input order has to re-sort. An id absent from the table is simply missing.
  @Override
  public Object getItemsByIds(final List<Integer> ids, final Continuation<? super List<VodItemEntity>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM vod_items WHERE chid IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the placeholder count; the 0 stands for there being no fixed
    // arguments besides the list.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element binds SQL NULL, which no chid equals, so it contributes no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object recentMoviesForYear(final int year, final int limit, final Continuation<? super List<VodItemEntity>> $completion) {
    // The category is a literal in the SQL text, so only rows whose category is exactly FILMES
    // qualify; year must equal the stored year, which leaves out rows whose year is NULL.
    final String _sql = "SELECT * FROM vod_items WHERE category = 'FILMES' AND year = ? ORDER BY chid DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, year);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Series with an episode aired in [year] (epAirDate "yyyy-..."), newest episode first.
  @Override
  public Object recentlyUpdatedSeriesForYear(final int year, final int limit, final Continuation<? super List<VodItemEntity>> $completion) {
    // The subquery keeps only sources whose epAirDate starts with the year and a dash, then takes
    // the highest source id per series; the join drops series without such a source, and ordering
    // by that id puts the series with the newest matching source first.
    final String _sql = "SELECT vod_items.* FROM vod_items JOIN (SELECT forCh, MAX(id) AS lastId FROM vod_sources WHERE epAirDate LIKE ? || '-%' GROUP BY forCh) s ON s.forCh = vod_items.chid WHERE vod_items.category = 'S\u00c9RIES' ORDER BY s.lastId DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The year is bound as text and joined with '-%' in SQL; it is not zero-padded, so a year
    // value n only matches values starting with the exact digits of n followed by a dash.
    _statement.bindString(_argIndex, String.valueOf(year));
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Series ordered by their newest source (highest source id).
  @Override
  public Object latestSeriesUpdates(final int limit, final Continuation<? super List<VodItemEntity>> $completion) {
    // Same join as recentlyUpdatedSeriesForYear without the air-date filter: every series with at
    // least one source, ordered by its highest source id, so a series item with no sources never
    // appears.
    final String _sql = "SELECT vod_items.* FROM vod_items JOIN (SELECT forCh, MAX(id) AS lastId FROM vod_sources GROUP BY forCh) s ON s.forCh = vod_items.chid WHERE vod_items.category = 'S\u00c9RIES' ORDER BY s.lastId DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object topRelevantIds(final String category, final String subgenre, final int limit, final Continuation<? super List<Integer>> $completion) {
    // The subgenre fills two placeholders: when null, ? IS NULL is true and every subgenre of the
    // category passes; when set, that test is false and subgenre = ? decides. A bare subgenre =
    // NULL is never true in SQL, which is why the IS NULL guard is there.
    final String _sql = "SELECT chid FROM vod_items WHERE category = ? AND (? IS NULL OR subgenre = ?) ORDER BY chid DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    _argIndex = 2;
    // Parameters 2 and 3 must carry the same value; binding them differently would break the rule
    // that null means every subgenre.
    if (subgenre == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subgenre);
    }
    _argIndex = 3;
    if (subgenre == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subgenre);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // A null category counts over the whole catalogue.
  @Override
  public Object subgenreCounts(final String category, final Continuation<? super List<SubgenreCount>> $completion) {
    // Groups by subgenre and sorts by count, largest first: with rows A, A, B the result is (A, 2)
    // then (B, 1). Equal counts have no secondary order, so ties may come back in any order.
    final String _sql = "SELECT subgenre, COUNT(*) AS cnt FROM vod_items WHERE (? IS NULL OR category = ?) GROUP BY subgenre ORDER BY cnt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SubgenreCount>>() {
      @Override
      public List<SubgenreCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSubgenre = 0;
          final int _cursorIndexOfCnt = 1;
          final List<SubgenreCount> _result = new ArrayList<SubgenreCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Positions 0 and 1 follow the SELECT list; cnt is the alias given to COUNT(*) and is
            // read as an int.
            final String _tmpSubgenre = _cursor.getString(_cursorIndexOfSubgenre);
            final int _tmpCnt = _cursor.getInt(_cursorIndexOfCnt);
            _result.add(new SubgenreCount(_tmpSubgenre, _tmpCnt));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getSources(final int itemId, final Continuation<? super List<VodSourceEntity>> $completion) {
    // All sources of one item, oldest first by id, the reverse end from latestSource, which takes
    // the highest id.
    final String _sql = "SELECT * FROM vod_sources WHERE forCh = ? ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodSourceEntity>>() {
      @Override
      public List<VodSourceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __sourceColumnIndexes(_cursor);
          final List<VodSourceEntity> _result = new ArrayList<VodSourceEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodSourceEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object latestSource(final int itemId, final Continuation<? super VodSourceEntity> $completion) {
    // The highest id for the item, the same measure of newest that the series queries use; null
    // when the item has no sources.
    final String _sql = "SELECT * FROM vod_sources WHERE forCh = ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VodSourceEntity>() {
      @Override
      public VodSourceEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final VodSourceEntity _result;
          if (_cursor.moveToFirst()) {
            _result = __readVodSourceEntity(_cursor, __sourceColumnIndexes(_cursor));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getSourceById(final int id, final Continuation<? super VodSourceEntity> $completion) {
    // Looks a source up by its own id rather than by item; null when no source has that id.
    final String _sql = "SELECT * FROM vod_sources WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VodSourceEntity>() {
      @Override
      public VodSourceEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final VodSourceEntity _result;
          if (_cursor.moveToFirst()) {
            _result = __readVodSourceEntity(_cursor, __sourceColumnIndexes(_cursor));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    // COUNT(*) always yields one row, even on an empty table, so an empty catalogue gives 0
    // through the first branch.
    final String _sql = "SELECT COUNT(*) FROM vod_items";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object countByCategory(final String category, final Continuation<? super Integer> $completion) {
    // Same single-row COUNT pattern filtered to one category; an unknown category counts 0.
    final String _sql = "SELECT COUNT(*) FROM vod_items WHERE category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object countByCategorySubgenre(final String category, final String subgenre, final Continuation<? super Integer> $completion) {
    // Counts rows matching both filters, the same number as the size of getByCategoryAndSubgenre
    // for the same arguments.
    final String _sql = "SELECT COUNT(*) FROM vod_items WHERE category = ? AND subgenre = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    _argIndex = 2;
    _statement.bindString(_argIndex, subgenre);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object countBySubgenre(final String subgenre, final Continuation<? super Integer> $completion) {
    // Counts one subgenre across every category, the same number as the size of getBySubgenre.
    final String _sql = "SELECT COUNT(*) FROM vod_items WHERE subgenre = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, subgenre);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Null on an empty catalogue.
  @Override
  public Object lastSyncVersion(final Continuation<? super Long> $completion) {
    // MAX over an empty table still returns one row holding NULL, so it is the isNull branch, not
    // the missing-row branch, that produces the null.
    final String _sql = "SELECT MAX(syncVersion) FROM vod_items";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object anySyncVersion(final Continuation<? super Long> $completion) {
    // Takes syncVersion from whichever row SQLite reads first, with no ordering, so any stored
    // version may come back; it only tells whether some version exists, and gives null on an empty
    // table. lastSyncVersion is the one that returns the newest.
    final String _sql = "SELECT syncVersion FROM vod_items LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByChids(final List<Integer> ids, final Continuation<? super List<VodItemEntity>> $completion) {
    // Same IN-list query as getItemsByIds, with the same row order and the same handling of null,
    // missing and repeated ids.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM vod_items WHERE chid IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VodItemEntity>>() {
      @Override
      public List<VodItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int[] _indexes = __itemColumnIndexes(_cursor);
          final List<VodItemEntity> _result = new ArrayList<VodItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__readVodItemEntity(_cursor, _indexes));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object episodeCount(final int seriesId, final Continuation<? super Integer> $completion) {
    // Counts every vod_sources row linked to the series through forCh; zero when it has none.
    final String _sql = "SELECT COUNT(*) FROM vod_sources WHERE forCh = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, seriesId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Pairs with __readVodItemEntity: position k here is the column read from index[k] there.
  // getColumnIndexOrThrow fails the query with an exception when a column is missing, instead of
  // reading a wrong one. A new column means extending this array, the reader, both binders and
  // both SQL strings in step.
  private static int[] __itemColumnIndexes(@NonNull final Cursor cursor) {
    // Looked up by name once per query, so the column order of SELECT * does not matter.
    return new int[] {
      CursorUtil.getColumnIndexOrThrow(cursor, "chid"),
      CursorUtil.getColumnIndexOrThrow(cursor, "name"),
      CursorUtil.getColumnIndexOrThrow(cursor, "description"),
      CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl"),
      CursorUtil.getColumnIndexOrThrow(cursor, "category"),
      CursorUtil.getColumnIndexOrThrow(cursor, "subgenre"),
      CursorUtil.getColumnIndexOrThrow(cursor, "syncVersion"),
      CursorUtil.getColumnIndexOrThrow(cursor, "tmdbId"),
      CursorUtil.getColumnIndexOrThrow(cursor, "year"),
      CursorUtil.getColumnIndexOrThrow(cursor, "rating"),
      CursorUtil.getColumnIndexOrThrow(cursor, "genre"),
      CursorUtil.getColumnIndexOrThrow(cursor, "cast"),
      CursorUtil.getColumnIndexOrThrow(cursor, "director"),
      CursorUtil.getColumnIndexOrThrow(cursor, "releaseDate"),
      CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl"),
      CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl"),
      CursorUtil.getColumnIndexOrThrow(cursor, "numberOfSeasons"),
      CursorUtil.getColumnIndexOrThrow(cursor, "numberOfEpisodes"),
      CursorUtil.getColumnIndexOrThrow(cursor, "seriesStatus"),
      CursorUtil.getColumnIndexOrThrow(cursor, "titleLogoUrl"),
      CursorUtil.getColumnIndexOrThrow(cursor, "runtime"),
      CursorUtil.getColumnIndexOrThrow(cursor, "contentRating"),
      CursorUtil.getColumnIndexOrThrow(cursor, "platformName"),
      CursorUtil.getColumnIndexOrThrow(cursor, "platformLogoUrl")
    };
  }

  // Rebuilds one entity from the current row; nullable columns go through isNull so SQL NULL
  // becomes a Java null, while chid, name, description, category, subgenre and syncVersion are
  // read directly, in the constructor's argument order.
  private static VodItemEntity __readVodItemEntity(@NonNull final Cursor cursor, final int[] index) {
    final int _tmpChid = cursor.getInt(index[0]);
    final String _tmpName = cursor.getString(index[1]);
    final String _tmpDescription = cursor.getString(index[2]);
    final String _tmpLogoUrl = cursor.isNull(index[3]) ? null : cursor.getString(index[3]);
    final String _tmpCategory = cursor.getString(index[4]);
    final String _tmpSubgenre = cursor.getString(index[5]);
    // Read as a long, the same width deleteStaleItems and the version getters use, so large
    // version values are not truncated.
    final long _tmpSyncVersion = cursor.getLong(index[6]);
    final Integer _tmpTmdbId = cursor.isNull(index[7]) ? null : cursor.getInt(index[7]);
    final Integer _tmpYear = cursor.isNull(index[8]) ? null : cursor.getInt(index[8]);
    // Read with getDouble, matching the bindDouble used when the rating is written.
    final Double _tmpRating = cursor.isNull(index[9]) ? null : cursor.getDouble(index[9]);
    final String _tmpGenre = cursor.isNull(index[10]) ? null : cursor.getString(index[10]);
    final String _tmpCast = cursor.isNull(index[11]) ? null : cursor.getString(index[11]);
    final String _tmpDirector = cursor.isNull(index[12]) ? null : cursor.getString(index[12]);
    final String _tmpReleaseDate = cursor.isNull(index[13]) ? null : cursor.getString(index[13]);
    final String _tmpBackdropUrl = cursor.isNull(index[14]) ? null : cursor.getString(index[14]);
    final String _tmpTrailerUrl = cursor.isNull(index[15]) ? null : cursor.getString(index[15]);
    final Integer _tmpNumberOfSeasons = cursor.isNull(index[16]) ? null : cursor.getInt(index[16]);
    final Integer _tmpNumberOfEpisodes = cursor.isNull(index[17]) ? null : cursor.getInt(index[17]);
    final String _tmpSeriesStatus = cursor.isNull(index[18]) ? null : cursor.getString(index[18]);
    final String _tmpTitleLogoUrl = cursor.isNull(index[19]) ? null : cursor.getString(index[19]);
    final Integer _tmpRuntime = cursor.isNull(index[20]) ? null : cursor.getInt(index[20]);
    final String _tmpContentRating = cursor.isNull(index[21]) ? null : cursor.getString(index[21]);
    final String _tmpPlatformName = cursor.isNull(index[22]) ? null : cursor.getString(index[22]);
    final String _tmpPlatformLogoUrl = cursor.isNull(index[23]) ? null : cursor.getString(index[23]);
    return new VodItemEntity(_tmpChid, _tmpName, _tmpDescription, _tmpLogoUrl, _tmpCategory, _tmpSubgenre, _tmpSyncVersion, _tmpTmdbId, _tmpYear, _tmpRating, _tmpGenre, _tmpCast, _tmpDirector, _tmpReleaseDate, _tmpBackdropUrl, _tmpTrailerUrl, _tmpNumberOfSeasons, _tmpNumberOfEpisodes, _tmpSeriesStatus, _tmpTitleLogoUrl, _tmpRuntime, _tmpContentRating, _tmpPlatformName, _tmpPlatformLogoUrl);
  }

  // Pairs with __readVodSourceEntity the way the item helpers pair: index[0] is id and index[7] is
  // epAirDate.
  private static int[] __sourceColumnIndexes(@NonNull final Cursor cursor) {
    // Looked up by name once per query, so the column order of SELECT * does not matter.
    return new int[] {
      CursorUtil.getColumnIndexOrThrow(cursor, "id"),
      CursorUtil.getColumnIndexOrThrow(cursor, "forCh"),
      CursorUtil.getColumnIndexOrThrow(cursor, "address"),
      CursorUtil.getColumnIndexOrThrow(cursor, "subTitle"),
      CursorUtil.getColumnIndexOrThrow(cursor, "epName"),
      CursorUtil.getColumnIndexOrThrow(cursor, "epOverview"),
      CursorUtil.getColumnIndexOrThrow(cursor, "epStillUrl"),
      CursorUtil.getColumnIndexOrThrow(cursor, "epAirDate")
    };
  }

  // id, forCh and address are read without null checks; the five episode columns give null when
  // the stored value is NULL.
  private static VodSourceEntity __readVodSourceEntity(@NonNull final Cursor cursor, final int[] index) {
    final int _tmpId = cursor.getInt(index[0]);
    final int _tmpForCh = cursor.getInt(index[1]);
    final String _tmpAddress = cursor.getString(index[2]);
    final String _tmpSubTitle = cursor.isNull(index[3]) ? null : cursor.getString(index[3]);
    final String _tmpEpName = cursor.isNull(index[4]) ? null : cursor.getString(index[4]);
    final String _tmpEpOverview = cursor.isNull(index[5]) ? null : cursor.getString(index[5]);
    final String _tmpEpStillUrl = cursor.isNull(index[6]) ? null : cursor.getString(index[6]);
    final String _tmpEpAirDate = cursor.isNull(index[7]) ? null : cursor.getString(index[7]);
    return new VodSourceEntity(_tmpId, _tmpForCh, _tmpAddress, _tmpSubTitle, _tmpEpName, _tmpEpOverview, _tmpEpStillUrl, _tmpEpAirDate);
  }

  /**
   * Every column maps to int, long, double or String, so no type converters are needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns the shared immutable empty list from Collections, so callers cannot add to it.
    return Collections.emptyList();
  }
}
