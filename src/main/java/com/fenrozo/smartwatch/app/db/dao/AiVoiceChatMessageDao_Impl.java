/*
 * Runs the SQL behind AiVoiceChatMessageDao for one table of messages keyed by id and grouped by
 * mac_address. Each message has integer role and type codes, text content and a created_at time.
 * insert returns the new row id, and updateContent matches that id to rewrite a message's text.
 * getByMac reads a MAC's messages once, observeByMac streams them as a Flow that re-queries after
 * writes to the table, and deleteByMac removes them all. Writes roll back on error.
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
import com.fenrozo.smartwatch.app.db.entity.AiVoiceChatMessage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room implementation of AiVoiceChatMessageDao over table ai_voice_chat_message, in the shape Room 2.6.1 generates (see
 * AiGlassesDeviceConfigDao_Impl). Suspend methods run through CoroutinesRoom.execute: writes in a transaction,
 * reads without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AiVoiceChatMessageDao_Impl implements AiVoiceChatMessageDao {
  private final RoomDatabase __db;

  // The only insert adapter, and it uses INSERT OR ABORT, so messages have no replace path.
  private final EntityInsertionAdapter<AiVoiceChatMessage> __insertionAdapterOfAiVoiceChatMessage_1;
  private final SharedSQLiteStatement __preparedStmtOfUpdateContent;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMac;

  public AiVoiceChatMessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAiVoiceChatMessage_1 = new EntityInsertionAdapter<AiVoiceChatMessage>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so SQLite assigns the key for a new message; any
        // other id is inserted as given and aborts if it is already taken.
        return "INSERT OR ABORT INTO `ai_voice_chat_message` (`id`,`mac_address`,`role`,`type`,`content`,`created_at`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final AiVoiceChatMessage entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getMacAddress());
        statement.bindLong(3, entity.getRole());
        statement.bindLong(4, entity.getType());
        statement.bindString(5, entity.getContent());
        // getCreatedAtEpochMs fills created_at, the column that both reads sort on.
        statement.bindLong(6, entity.getCreatedAtEpochMs());
      }
    };
    // Rewrites the content of one message chosen by id; role, type and created_at are left as they
    // were.
    this.__preparedStmtOfUpdateContent = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE ai_voice_chat_message SET content = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM ai_voice_chat_message WHERE mac_address = ?";
      }
    };
  }

  // Returns the key SQLite gave the new row, e.g. 42 when the next key is 42; that value is what
  // updateContent needs later.
  @Override
  public Object insert(final AiVoiceChatMessage message, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the rowid of the inserted row. The id is returned only after
          // setTransactionSuccessful, so a failed insert throws instead of returning an id.
          final Long _result = __insertionAdapterOfAiVoiceChatMessage_1.insertAndReturnId(message);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // One-time read of a MAC's messages, oldest first by created_at; an unknown MAC gives an empty
  // list.
  @Override
  public Object getByMac(final String macAddress, final Continuation<? super List<AiVoiceChatMessage>> $completion) {
    final String _sql = "SELECT * FROM ai_voice_chat_message WHERE mac_address = ? ORDER BY created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, macAddress);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AiVoiceChatMessage>>() {
      @Override
      @NonNull
      public List<AiVoiceChatMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final List<AiVoiceChatMessage> _result = new ArrayList<AiVoiceChatMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new AiVoiceChatMessage(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getInt(_cursorIndexOfRole), _cursor.getInt(_cursorIndexOfType), _cursor.getString(_cursorIndexOfContent), _cursor.getLong(_cursorIndexOfCreatedAtEpochMs)));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same query as getByMac, but as a cold Flow. Each collector runs it, and it runs again whenever
  // Room's invalidation tracker reports a write to ai_voice_chat_message, emitting the fresh list
  // each time.
  @Override
  public Flow<List<AiVoiceChatMessage>> observeByMac(final String macAddress) {
    final String _sql = "SELECT * FROM ai_voice_chat_message WHERE mac_address = ? ORDER BY created_at ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, macAddress);
    // The table array names what to watch, so writes to other tables do not trigger a re-query.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ai_voice_chat_message"}, new Callable<List<AiVoiceChatMessage>>() {
      @Override
      @NonNull
      public List<AiVoiceChatMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final List<AiVoiceChatMessage> _result = new ArrayList<AiVoiceChatMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new AiVoiceChatMessage(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getInt(_cursorIndexOfRole), _cursor.getInt(_cursorIndexOfType), _cursor.getString(_cursorIndexOfContent), _cursor.getLong(_cursorIndexOfCreatedAtEpochMs)));
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the bound statement must stay alive because
          // the same one is queried again on every change.
          _cursor.close();
        }
      }

      // The pooled statement is released in finalize, when the Callable is garbage collected,
      // rather than after each run, for the reason above.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Sets new text on the message with this id; an unknown id changes nothing and raises no error.
  @Override
  public Object updateContent(final long id, final String content, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContent.acquire();
        _stmt.bindString(1, content);
        _stmt.bindLong(2, id);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows changed, which is not passed back to
            // the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateContent.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every message for the MAC; an active observeByMac collector for that MAC then receives
  // an empty list.
  @Override
  public Object deleteByMac(final String macAddress, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMac.acquire();
        _stmt.bindString(1, macAddress);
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
          __preparedStmtOfDeleteByMac.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empty because every column maps directly to a long, int or String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
