/*
 * Persists UserAccount records in table user_account through the RoomDatabase given to the
 * constructor. The constructor builds five reusable statements: two insert adapters differing only
 * in conflict handling (ABORT for insert, REPLACE for upsert), an update and a delete keyed by id,
 * and a table-wide delete. Each write method borrows one of them inside a beginTransaction /
 * setTransactionSuccessful / endTransaction block, so a thrown exception leaves the table
 * unchanged. The three lookups build a pooled query and map the first cursor row through the same
 * 21-column constructor call. All of them return through CoroutinesRoom.execute, so callers
 * suspend until the work finishes.
 */
package com.fenrozo.smartwatch.app.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.fenrozo.smartwatch.app.db.entity.UserAccount;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of UserAccountDao over table user_account, in the shape Room 2.6.1 generates (see
 * AiGlassesDeviceConfigDao_Impl). Suspend methods run through CoroutinesRoom.execute: writes in a transaction,
 * reads without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserAccountDao_Impl implements UserAccountDao {
  // Shared by every adapter and query, so all writes and reads go through the same connection and
  // transaction state.
  private final RoomDatabase __db;

  // INSERT OR ABORT adapter, used only by insert(); a key or constraint clash throws rather than
  // overwriting an existing row.
  private final EntityInsertionAdapter<UserAccount> __insertionAdapterOfUserAccount_1;
  // INSERT OR REPLACE adapter, used only by upsert(); a clash deletes the existing row and writes
  // the new one in its place.
  private final EntityInsertionAdapter<UserAccount> __insertionAdapterOfUserAccount;
  // UPDATE adapter keyed on id, used only by update().
  private final EntityDeletionOrUpdateAdapter<UserAccount> __updateAdapterOfUserAccount;
  // DELETE adapter keyed on id, used only by delete().
  private final EntityDeletionOrUpdateAdapter<UserAccount> __deleteAdapterOfUserAccount;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserAccountDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserAccount_1 = new EntityInsertionAdapter<UserAccount>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 becomes NULL through nullif, so SQLite assigns the key. For example, an
        // entity built with id 0 is stored under a new id, which insert() returns.
        return "INSERT OR ABORT INTO `user_account` (`id`,`email`,`userId`,`token`,`mobile`,`avatar`,`nickname`,`gender`,`birthday`,`height`,`weight`,`targetSteps`,`targetSleep`,`sitRemind`,`distanceUnit`,`weightUnit`,`heightUnit`,`deviceId`,`isLoggedIn`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final UserAccount entity) {
        statement.bindLong(1, entity.getId());
        // email is bound without a null check, so the entity must carry a non-null email; each
        // string column after it has a bindNull branch and may be null.
        statement.bindString(2, entity.getEmail());
        if (entity.getUserId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUserId());
        }
        if (entity.getToken() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getToken());
        }
        if (entity.getMobile() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMobile());
        }
        if (entity.getAvatar() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAvatar());
        }
        if (entity.getName() == null) {
          statement.bindNull(7);
        } else {
          // The entity's name value goes to the column nickname, position 7 in the column list
          // above.
          statement.bindString(7, entity.getName());
        }
        if (entity.getGender() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGender());
        }
        if (entity.getBirthday() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getBirthday());
        }
        // These int fields are widened to long by bindLong and read back with getInt, so only
        // int-range values are stored.
        statement.bindLong(10, entity.getHeight());
        statement.bindLong(11, entity.getWeight());
        statement.bindLong(12, entity.getTargetSteps());
        statement.bindLong(13, entity.getTargetSleep());
        statement.bindLong(14, entity.getSitRemind());
        statement.bindLong(15, entity.getDistanceUnit());
        statement.bindLong(16, entity.getWeightUnit());
        statement.bindLong(17, entity.getHeightUnit());
        if (entity.getDeviceId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDeviceId());
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back as "!= 0".
        final int _tmp19 = entity.isLoggedIn() ? 1 : 0;
        statement.bindLong(19, _tmp19);
        statement.bindLong(20, entity.getCreatedAt());
        statement.bindLong(21, entity.getUpdatedAt());
      }
    };
    this.__insertionAdapterOfUserAccount = new EntityInsertionAdapter<UserAccount>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Same 21 placeholders and bind order as the ABORT adapter. Only the conflict clause
        // differs, so a row with a clashing key is replaced as a whole instead of raising an
        // error.
        return "INSERT OR REPLACE INTO `user_account` (`id`,`email`,`userId`,`token`,`mobile`,`avatar`,`nickname`,`gender`,`birthday`,`height`,`weight`,`targetSteps`,`targetSleep`,`sitRemind`,`distanceUnit`,`weightUnit`,`heightUnit`,`deviceId`,`isLoggedIn`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final UserAccount entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getEmail());
        if (entity.getUserId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUserId());
        }
        if (entity.getToken() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getToken());
        }
        if (entity.getMobile() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMobile());
        }
        if (entity.getAvatar() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAvatar());
        }
        if (entity.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getName());
        }
        if (entity.getGender() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGender());
        }
        if (entity.getBirthday() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getBirthday());
        }
        statement.bindLong(10, entity.getHeight());
        statement.bindLong(11, entity.getWeight());
        statement.bindLong(12, entity.getTargetSteps());
        statement.bindLong(13, entity.getTargetSleep());
        statement.bindLong(14, entity.getSitRemind());
        statement.bindLong(15, entity.getDistanceUnit());
        statement.bindLong(16, entity.getWeightUnit());
        statement.bindLong(17, entity.getHeightUnit());
        if (entity.getDeviceId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDeviceId());
        }
        final int _tmp19 = entity.isLoggedIn() ? 1 : 0;
        statement.bindLong(19, _tmp19);
        statement.bindLong(20, entity.getCreatedAt());
        statement.bindLong(21, entity.getUpdatedAt());
      }
    };
    this.__updateAdapterOfUserAccount = new EntityDeletionOrUpdateAdapter<UserAccount>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Writes all 21 columns, id included, then matches on the final placeholder. An entity
        // whose id matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `user_account` SET `id` = ?,`email` = ?,`userId` = ?,`token` = ?,`mobile` = ?,`avatar` = ?,`nickname` = ?,`gender` = ?,`birthday` = ?,`height` = ?,`weight` = ?,`targetSteps` = ?,`targetSleep` = ?,`sitRemind` = ?,`distanceUnit` = ?,`weightUnit` = ?,`heightUnit` = ?,`deviceId` = ?,`isLoggedIn` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final UserAccount entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getEmail());
        if (entity.getUserId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUserId());
        }
        if (entity.getToken() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getToken());
        }
        if (entity.getMobile() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMobile());
        }
        if (entity.getAvatar() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAvatar());
        }
        if (entity.getName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getName());
        }
        if (entity.getGender() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGender());
        }
        if (entity.getBirthday() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getBirthday());
        }
        statement.bindLong(10, entity.getHeight());
        statement.bindLong(11, entity.getWeight());
        statement.bindLong(12, entity.getTargetSteps());
        statement.bindLong(13, entity.getTargetSleep());
        statement.bindLong(14, entity.getSitRemind());
        statement.bindLong(15, entity.getDistanceUnit());
        statement.bindLong(16, entity.getWeightUnit());
        statement.bindLong(17, entity.getHeightUnit());
        if (entity.getDeviceId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDeviceId());
        }
        final int _tmp19 = entity.isLoggedIn() ? 1 : 0;
        statement.bindLong(19, _tmp19);
        statement.bindLong(20, entity.getCreatedAt());
        statement.bindLong(21, entity.getUpdatedAt());
        // Parameter 22 feeds the WHERE clause with the same id as parameter 1, so the key column
        // is rewritten with its own value.
        statement.bindLong(22, entity.getId());
      }
    };
    this.__deleteAdapterOfUserAccount = new EntityDeletionOrUpdateAdapter<UserAccount>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id is used to pick the row; every other field of the entity is ignored.
        return "DELETE FROM `user_account` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final UserAccount entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM user_account";
      }
    };
  }

  @Override
  public Object insert(final UserAccount user, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfUserAccount_1.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final UserAccount user, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfUserAccount.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final UserAccount user, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfUserAccount.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final UserAccount user, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deleteAdapterOfUserAccount.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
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
        // acquire hands back the shared compiled DELETE; release below must run on every path.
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
  public Object getByEmail(final String email, final Continuation<? super UserAccount> $completion) {
    final String _sql = "SELECT * FROM user_account WHERE email = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, email);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without a transaction; the cancellation signal lets a cancelled
    // coroutine stop the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserAccount>() {
      @Override
      @Nullable
      public UserAccount call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          // The entity's name field is read from the column nickname.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfTargetSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSteps");
          final int _cursorIndexOfTargetSleep = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSleep");
          final int _cursorIndexOfSitRemind = CursorUtil.getColumnIndexOrThrow(_cursor, "sitRemind");
          final int _cursorIndexOfDistanceUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceUnit");
          final int _cursorIndexOfWeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "weightUnit");
          final int _cursorIndexOfHeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "heightUnit");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfIsLoggedIn = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoggedIn");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserAccount _result;
          if (_cursor.moveToFirst()) {
            // Each nullable text column is checked with isNull before getString, so SQL NULL
            // becomes Java null. isLoggedIn is read back by comparing the stored integer with 0,
            // and id and the timestamps use getLong.
            _result = new UserAccount(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfEmail), _cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId), _cursor.isNull(_cursorIndexOfToken) ? null : _cursor.getString(_cursorIndexOfToken), _cursor.isNull(_cursorIndexOfMobile) ? null : _cursor.getString(_cursorIndexOfMobile), _cursor.isNull(_cursorIndexOfAvatar) ? null : _cursor.getString(_cursorIndexOfAvatar), _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName), _cursor.isNull(_cursorIndexOfGender) ? null : _cursor.getString(_cursorIndexOfGender), _cursor.isNull(_cursorIndexOfBirthday) ? null : _cursor.getString(_cursorIndexOfBirthday), _cursor.getInt(_cursorIndexOfHeight), _cursor.getInt(_cursorIndexOfWeight), _cursor.getInt(_cursorIndexOfTargetSteps), _cursor.getInt(_cursorIndexOfTargetSleep), _cursor.getInt(_cursorIndexOfSitRemind), _cursor.getInt(_cursorIndexOfDistanceUnit), _cursor.getInt(_cursorIndexOfWeightUnit), _cursor.getInt(_cursorIndexOfHeightUnit), _cursor.isNull(_cursorIndexOfDeviceId) ? null : _cursor.getString(_cursorIndexOfDeviceId), _cursor.getInt(_cursorIndexOfIsLoggedIn) != 0, _cursor.getLong(_cursorIndexOfCreatedAt), _cursor.getLong(_cursorIndexOfUpdatedAt));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed and the pooled query released on every path, including a throw
          // from the mapping above.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final long id, final Continuation<? super UserAccount> $completion) {
    final String _sql = "SELECT * FROM user_account WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // bindLong is used because the key is a long and may exceed the int range.
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserAccount>() {
      @Override
      @Nullable
      public UserAccount call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfTargetSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSteps");
          final int _cursorIndexOfTargetSleep = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSleep");
          final int _cursorIndexOfSitRemind = CursorUtil.getColumnIndexOrThrow(_cursor, "sitRemind");
          final int _cursorIndexOfDistanceUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceUnit");
          final int _cursorIndexOfWeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "weightUnit");
          final int _cursorIndexOfHeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "heightUnit");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfIsLoggedIn = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoggedIn");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserAccount _result;
          if (_cursor.moveToFirst()) {
            _result = new UserAccount(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfEmail), _cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId), _cursor.isNull(_cursorIndexOfToken) ? null : _cursor.getString(_cursorIndexOfToken), _cursor.isNull(_cursorIndexOfMobile) ? null : _cursor.getString(_cursorIndexOfMobile), _cursor.isNull(_cursorIndexOfAvatar) ? null : _cursor.getString(_cursorIndexOfAvatar), _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName), _cursor.isNull(_cursorIndexOfGender) ? null : _cursor.getString(_cursorIndexOfGender), _cursor.isNull(_cursorIndexOfBirthday) ? null : _cursor.getString(_cursorIndexOfBirthday), _cursor.getInt(_cursorIndexOfHeight), _cursor.getInt(_cursorIndexOfWeight), _cursor.getInt(_cursorIndexOfTargetSteps), _cursor.getInt(_cursorIndexOfTargetSleep), _cursor.getInt(_cursorIndexOfSitRemind), _cursor.getInt(_cursorIndexOfDistanceUnit), _cursor.getInt(_cursorIndexOfWeightUnit), _cursor.getInt(_cursorIndexOfHeightUnit), _cursor.isNull(_cursorIndexOfDeviceId) ? null : _cursor.getString(_cursorIndexOfDeviceId), _cursor.getInt(_cursorIndexOfIsLoggedIn) != 0, _cursor.getLong(_cursorIndexOfCreatedAt), _cursor.getLong(_cursorIndexOfUpdatedAt));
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
  public Object getCurrentUser(final Continuation<? super UserAccount> $completion) {
    final String _sql = "SELECT * FROM user_account LIMIT 1";
    // Zero argument slots, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserAccount>() {
      @Override
      @Nullable
      public UserAccount call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfTargetSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSteps");
          final int _cursorIndexOfTargetSleep = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSleep");
          final int _cursorIndexOfSitRemind = CursorUtil.getColumnIndexOrThrow(_cursor, "sitRemind");
          final int _cursorIndexOfDistanceUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceUnit");
          final int _cursorIndexOfWeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "weightUnit");
          final int _cursorIndexOfHeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "heightUnit");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfIsLoggedIn = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoggedIn");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final UserAccount _result;
          if (_cursor.moveToFirst()) {
            // Uses the same column mapping as getByEmail and getById, so a schema change has to be
            // mirrored in all three constructor calls.
            _result = new UserAccount(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfEmail), _cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId), _cursor.isNull(_cursorIndexOfToken) ? null : _cursor.getString(_cursorIndexOfToken), _cursor.isNull(_cursorIndexOfMobile) ? null : _cursor.getString(_cursorIndexOfMobile), _cursor.isNull(_cursorIndexOfAvatar) ? null : _cursor.getString(_cursorIndexOfAvatar), _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName), _cursor.isNull(_cursorIndexOfGender) ? null : _cursor.getString(_cursorIndexOfGender), _cursor.isNull(_cursorIndexOfBirthday) ? null : _cursor.getString(_cursorIndexOfBirthday), _cursor.getInt(_cursorIndexOfHeight), _cursor.getInt(_cursorIndexOfWeight), _cursor.getInt(_cursorIndexOfTargetSteps), _cursor.getInt(_cursorIndexOfTargetSleep), _cursor.getInt(_cursorIndexOfSitRemind), _cursor.getInt(_cursorIndexOfDistanceUnit), _cursor.getInt(_cursorIndexOfWeightUnit), _cursor.getInt(_cursorIndexOfHeightUnit), _cursor.isNull(_cursorIndexOfDeviceId) ? null : _cursor.getString(_cursorIndexOfDeviceId), _cursor.getInt(_cursorIndexOfIsLoggedIn) != 0, _cursor.getLong(_cursorIndexOfCreatedAt), _cursor.getLong(_cursorIndexOfUpdatedAt));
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
