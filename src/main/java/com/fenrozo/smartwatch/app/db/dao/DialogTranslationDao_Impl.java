/*
 * Persists dialog translation records (original text, translated text, a left/right flag, a
 * creation time) in SQLite through Room and reads them back in creation order. The constructor
 * prepares one insert adapter, one update adapter and one shared DELETE statement, all tied to the
 * same RoomDatabase. Each suspend method hands a Callable to CoroutinesRoom.execute. In the write
 * paths, setTransactionSuccessful is reached only after the statement returns, so an exception
 * ends the transaction unmarked and the change is rolled back. Read paths map cursor columns by
 * name and release the cursor and pooled query in finally.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.fenrozo.smartwatch.app.db.entity.DialogTranslationRecord;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of DialogTranslationDao over table dialog_translation_record, in the shape Room 2.6.1 generates (see
 * AiGlassesDeviceConfigDao_Impl). Suspend methods run through CoroutinesRoom.execute: writes in a transaction,
 * reads without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DialogTranslationDao_Impl implements DialogTranslationDao {
  // Shared by every adapter and statement below; all transactions in this class begin and end on
  // it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DialogTranslationRecord> __insertionAdapterOfDialogTranslationRecord;
  private final EntityDeletionOrUpdateAdapter<DialogTranslationRecord> __updateAdapterOfDialogTranslationRecord;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DialogTranslationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDialogTranslationRecord = new EntityInsertionAdapter<DialogTranslationRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite generates the key for a record not yet
        // saved. A nonzero id that already exists makes REPLACE delete the old row and insert this
        // one in its place.
        return "INSERT OR REPLACE INTO `dialog_translation_record` (`id`,`original_text`,`translated_text`,`is_left`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DialogTranslationRecord entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getOriginalText());
        statement.bindString(3, entity.getTranslatedText());
        // The boolean is stored as 1 or 0; getAll reads it back with != 0, so any nonzero stored
        // value comes back as true.
        final int _tmp4 = entity.isLeft() ? 1 : 0;
        statement.bindLong(4, _tmp4);
        statement.bindLong(5, entity.getCreatedAt());
      }
    };
    this.__updateAdapterOfDialogTranslationRecord = new EntityDeletionOrUpdateAdapter<DialogTranslationRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column of the row whose id equals the record's id is rewritten; position 6 binds
        // the same id again for the WHERE clause. A record whose id matches no row changes nothing
        // and raises no error.
        return "UPDATE OR ABORT `dialog_translation_record` SET `id` = ?,`original_text` = ?,`translated_text` = ?,`is_left` = ?,`created_at` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DialogTranslationRecord entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getOriginalText());
        statement.bindString(3, entity.getTranslatedText());
        final int _tmp4 = entity.isLeft() ? 1 : 0;
        statement.bindLong(4, _tmp4);
        statement.bindLong(5, entity.getCreatedAt());
        statement.bindLong(6, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM dialog_translation_record";
      }
    };
  }

  @Override
  public Object getAll(final Continuation<? super List<DialogTranslationRecord>> $completion) {
    // id ASC breaks ties between records with the same created_at, so two records saved in the
    // same instant keep a stable order.
    final String _sql = "SELECT * FROM dialog_translation_record ORDER BY created_at ASC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DialogTranslationRecord>>() {
      @Override
      @NonNull
      public List<DialogTranslationRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOriginalText = CursorUtil.getColumnIndexOrThrow(_cursor, "original_text");
          final int _cursorIndexOfTranslatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "translated_text");
          final int _cursorIndexOfIsLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "is_left");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // Presized from the row count; an empty table yields an empty list, never null.
          final List<DialogTranslationRecord> _result = new ArrayList<DialogTranslationRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Constructor arguments follow the entity's order (id, original, translated, left
            // flag, created time), so reordering entity fields means changing this call too.
            _result.add(new DialogTranslationRecord(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfOriginalText), _cursor.getString(_cursorIndexOfTranslatedText), _cursor.getInt(_cursorIndexOfIsLeft) != 0, _cursor.getLong(_cursorIndexOfCreatedAt)));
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
  public Object insert(final DialogTranslationRecord record, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the rowid SQLite gave the inserted or replacing row, which for an id of 0 is
          // the newly generated key.
          final Long _result = __insertionAdapterOfDialogTranslationRecord.insertAndReturnId(record);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final DialogTranslationRecord record, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle yields the affected row count, but it is dropped here, so callers cannot tell
          // an update that matched nothing from one that worked.
          __updateAdapterOfDialogTranslationRecord.handle(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByIds(final List<Long> ids, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The SQL is built per call because the number of placeholders depends on ids.size();
        // three ids give "IN (?,?,?)", bound at positions 1 to 3 below.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM dialog_translation_record WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
          // A null element is bound as SQL NULL, which equals no id, so it deletes nothing.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // The statement is compiled before the transaction opens and closed in finally only after
        // it ends, since it is freshly compiled each call rather than taken from a shared pool.
        __db.beginTransaction();
        try {
          // The count covers only rows actually removed; ids that are not in the table add
          // nothing.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          _stmt.close();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The shared statement is released in the outer finally, after the transaction ends, so a
        // failed delete still returns it for the next deleteAll call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Every column maps to a long, String or boolean, so no type converters are registered.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
