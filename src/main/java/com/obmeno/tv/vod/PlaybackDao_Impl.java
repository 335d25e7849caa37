/*
 * Implements PlaybackDao on the vod_playback_progress table of a RoomDatabase, sending every call
 * through CoroutinesRoom.execute, which runs the Callable and completes the given Continuation.
 * The two writes, upsert and delete, pass true to run as transactional work and wrap their
 * statement in begin and end transaction calls. The three reads bind arguments into a
 * RoomSQLiteQuery, pass a cancellation signal, and turn each cursor row into a
 * PlaybackProgressEntity by reading five columns looked up by name. The insertion adapter and
 * delete statement are built once in the constructor and shared by every call.
 */
package com.obmeno.tv.vod;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import kotlin.Unit;

public final class PlaybackDao_Impl implements PlaybackDao {
    /**
     * The database that every statement and transaction in this class runs against.
     */
    private final RoomDatabase __db;
    /**
     * Built once; each insert binds the entity's fields into its compiled INSERT statement.
     */
    private final EntityInsertionAdapter<PlaybackProgressEntity> __insertionAdapterOfPlaybackProgressEntity;
    /**
     * Shared compiled DELETE, borrowed with acquire and returned with release in delete().
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public PlaybackDao_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfPlaybackProgressEntity = new EntityInsertionAdapter<PlaybackProgressEntity>(database) {
            @Override
            protected String createQuery() {
                // On a primary-key or unique conflict, SQLite removes the clashing row before
                // inserting, so upsert overwrites instead of failing.
                return "INSERT OR REPLACE INTO `vod_playback_progress` (`sourceId`,`chid`,`positionMs`,`durationMs`,`updatedAt`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final PlaybackProgressEntity entity) {
                // Indexes 1 to 5 follow the column list above; reordering either side silently
                // writes values into the wrong columns.
                statement.bindLong(1, entity.getSourceId());
                statement.bindLong(2, entity.getChid());
                statement.bindLong(3, entity.getPositionMs());
                statement.bindLong(4, entity.getDurationMs());
                statement.bindLong(5, entity.getUpdatedAt());
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM vod_playback_progress WHERE sourceId = ?";
            }
        };
    }

    @Override
    public Object upsert(final PlaybackProgressEntity entity,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The insert runs inside an explicit transaction. endTransaction in the finally
                // commits only if setTransactionSuccessful was reached, so a throwing insert rolls
                // back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfPlaybackProgressEntity.insert(entity);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object delete(final int sourceId, final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Acquired before the try, so the outer finally releases only a statement that was
                // actually obtained. The bind replaces any argument left from the previous use.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
                _stmt.bindLong(1, sourceId);
                try {
                    __db.beginTransaction();
                    try {
                        // A sourceId with no row deletes nothing and raises no error; the
                        // affected-row count is discarded.
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDelete.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object getForSource(final int sourceId,
            final Continuation<? super PlaybackProgressEntity> $completion) {
        // LIMIT 1 means at most one row is read.
        final String _sql = "SELECT * FROM vod_playback_progress WHERE sourceId = ? LIMIT 1";
        // Argument count 1 matches the single placeholder; the query object is handed back by
        // release in the finally below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // SQLite arguments are 1-based, so index 1 is the first placeholder.
        _statement.bindLong(_argIndex, sourceId);
        // Passed to execute so that cancelling the calling coroutine can cancel the running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false marks this as a plain read, not transactional work.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlaybackProgressEntity>() {
            @Override
            public PlaybackProgressEntity call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indexes are looked up by name before reading, so a missing column throws
                    // IllegalArgumentException instead of reading the wrong data.
                    final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
                    final int _cursorIndexOfChid = CursorUtil.getColumnIndexOrThrow(_cursor, "chid");
                    final int _cursorIndexOfPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "positionMs");
                    final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    final PlaybackProgressEntity _result;
                    // No matching row gives null, which the Continuation receives as the result.
                    if (_cursor.moveToFirst()) {
                        final int _tmpSourceId;
                        _tmpSourceId = _cursor.getInt(_cursorIndexOfSourceId);
                        final int _tmpChid;
                        _tmpChid = _cursor.getInt(_cursorIndexOfChid);
                        final long _tmpPositionMs;
                        _tmpPositionMs = _cursor.getLong(_cursorIndexOfPositionMs);
                        final long _tmpDurationMs;
                        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        _result = new PlaybackProgressEntity(_tmpSourceId,_tmpChid,_tmpPositionMs,_tmpDurationMs,_tmpUpdatedAt);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Runs even when mapping throws, so neither the cursor nor the pooled query is
                    // left open.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object getMostRecentForChannel(final int chid,
            final Continuation<? super PlaybackProgressEntity> $completion) {
        // The newest updatedAt wins: for rows of this channel updated at 100 and 250, the 250 row
        // is returned. Ties have no fixed order.
        final String _sql = "SELECT * FROM vod_playback_progress WHERE chid = ? ORDER BY updatedAt DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, chid);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlaybackProgressEntity>() {
            @Override
            public PlaybackProgressEntity call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
                    final int _cursorIndexOfChid = CursorUtil.getColumnIndexOrThrow(_cursor, "chid");
                    final int _cursorIndexOfPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "positionMs");
                    final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    final PlaybackProgressEntity _result;
                    if (_cursor.moveToFirst()) {
                        final int _tmpSourceId;
                        _tmpSourceId = _cursor.getInt(_cursorIndexOfSourceId);
                        final int _tmpChid;
                        _tmpChid = _cursor.getInt(_cursorIndexOfChid);
                        final long _tmpPositionMs;
                        _tmpPositionMs = _cursor.getLong(_cursorIndexOfPositionMs);
                        final long _tmpDurationMs;
                        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        _result = new PlaybackProgressEntity(_tmpSourceId,_tmpChid,_tmpPositionMs,_tmpDurationMs,_tmpUpdatedAt);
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
    public Object getAllRecent(
            final Continuation<? super List<PlaybackProgressEntity>> $completion) {
        // No filter is applied, so every row is returned, newest first.
        final String _sql = "SELECT * FROM vod_playback_progress ORDER BY updatedAt DESC";
        // Zero arguments, since this SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlaybackProgressEntity>>() {
            @Override
            public List<PlaybackProgressEntity> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceId");
                    final int _cursorIndexOfChid = CursorUtil.getColumnIndexOrThrow(_cursor, "chid");
                    final int _cursorIndexOfPositionMs = CursorUtil.getColumnIndexOrThrow(_cursor, "positionMs");
                    final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    // Sized to the row count; an empty table yields an empty list, never null.
                    final List<PlaybackProgressEntity> _result = new ArrayList<PlaybackProgressEntity>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row once
                    // in query order.
                    while (_cursor.moveToNext()) {
                        final PlaybackProgressEntity _item;
                        final int _tmpSourceId;
                        _tmpSourceId = _cursor.getInt(_cursorIndexOfSourceId);
                        final int _tmpChid;
                        _tmpChid = _cursor.getInt(_cursorIndexOfChid);
                        final long _tmpPositionMs;
                        _tmpPositionMs = _cursor.getLong(_cursorIndexOfPositionMs);
                        final long _tmpDurationMs;
                        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        _item = new PlaybackProgressEntity(_tmpSourceId,_tmpChid,_tmpPositionMs,_tmpDurationMs,_tmpUpdatedAt);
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

    /**
     * Empty because every column maps directly to int or long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
