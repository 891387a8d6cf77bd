/*
 * Stores and reads PhonePosition rows (id, latitude, longitude, uniqueMarker) through the
 * RoomDatabase given to the constructor. The constructor builds two reusable statements: an
 * insert-or-replace adapter and a delete-all statement. The write methods run these inside a
 * transaction. The two read methods instead acquire a pooled query, map cursor rows into
 * PhonePosition objects, and hand the cursor and query back in a finally block. Every public
 * method returns through CoroutinesRoom.execute, so callers suspend until its Callable finishes,
 * and only the reads attach a cancellation signal.
 */
package com.fenrozo.smartwatch.app.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.fenrozo.smartwatch.app.db.entity.PhonePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of PhonePositionDao over table PhonePosition, in the shape Room 2.6.1 generates (see
 * AiGlassesDeviceConfigDao_Impl). Suspend methods run through CoroutinesRoom.execute: writes in a transaction,
 * reads without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PhonePositionDao_Impl implements PhonePositionDao {
  // Shared by the adapters, the delete-all statement and every query, so all of them see the same
  // connection and transaction state.
  private final RoomDatabase __db;

  // Compiled lazily and reused for every insertOrUpdate call, so the SQL and bind order below must
  // stay in step with the column list.
  private final EntityInsertionAdapter<PhonePosition> __insertionAdapterOfPhonePosition;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PhonePositionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhonePosition = new EntityInsertionAdapter<PhonePosition>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh key for a new entity. For
        // example, id 0 yields a new row, while id 7 replaces the row already holding key 7.
        return "INSERT OR REPLACE INTO `PhonePosition` (`id`,`latitude`,`longitude`,`uniqueMarker`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final PhonePosition entity) {
        statement.bindLong(1, entity.getId());
        statement.bindDouble(2, entity.getLatitude());
        statement.bindDouble(3, entity.getLongitude());
        // Bound with no null branch, unlike the nullable columns in other tables, so the entity's
        // marker must be non-null here.
        statement.bindString(4, entity.getUniqueMarker());
      }
    };
    // One compiled DELETE kept for reuse; acquire and release around each use let later callers
    // reuse the same statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM PhonePosition";
      }
    };
  }

  @Override
  public Object getPhonePositionByUnique(final String unique, final Continuation<? super PhonePosition> $completion) {
    final String _sql = "SELECT * FROM PhonePosition WHERE uniqueMarker = ?";
    // Takes a pooled query with one argument slot; it is bound before the Callable runs and
    // released inside it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, unique);
    // Lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PhonePosition>() {
      @Override
      @Nullable
      public PhonePosition call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query rather than per row; a missing
          // column throws instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfUniqueMarker = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueMarker");
          final PhonePosition _result;
          if (_cursor.moveToFirst()) {
            // The id column is read with getInt, so keys beyond the int range would not survive
            // the round trip.
            _result = new PhonePosition(_cursor.getInt(_cursorIndexOfId), _cursor.getDouble(_cursorIndexOfLatitude), _cursor.getDouble(_cursorIndexOfLongitude), _cursor.getString(_cursorIndexOfUniqueMarker));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Runs on success and on exception alike, returning the pooled query so it is not
          // leaked.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllPhonePositions(final Continuation<? super List<PhonePosition>> $completion) {
    final String _sql = "SELECT * FROM PhonePosition";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PhonePosition>>() {
      @Override
      @NonNull
      public List<PhonePosition> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfUniqueMarker = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueMarker");
          // Presized from the row count so the list does not grow while rows are added.
          final List<PhonePosition> _result = new ArrayList<PhonePosition>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new PhonePosition(_cursor.getInt(_cursorIndexOfId), _cursor.getDouble(_cursorIndexOfLatitude), _cursor.getDouble(_cursorIndexOfLongitude), _cursor.getString(_cursorIndexOfUniqueMarker)));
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
  public Object insertOrUpdate(final PhonePosition phonePosition, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPhonePosition.insert(phonePosition);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
