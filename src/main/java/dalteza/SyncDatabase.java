/*
 * Defines a facade for applying sync records and bulk data to a local SQLite database, together
 * with static helpers that supply shared behaviour on top of the interface's own primitives.
 * syncRecords picks, per record, between deleting by primary key, running SQL carried by the
 * record, or writing sync flag, timestamp and error columns, and sums the rows touched.
 * replaceRows and replaceRowsExcluding delete rows and then bulk-insert new ones. The cursor
 * helpers turn query results into maps or value lists and close the cursor, and the WithDefaults
 * helpers decode a bitmask of omitted arguments into default values.
 */
package dalteza;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.dalnelix.pwc.model.RecordSyncBO;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public interface SyncDatabase {
    /**
     * syncRecords adds the value returned here to its running total.
     */
    int updateRows(@NotNull String table, @NotNull ContentValues contentValues, @Nullable String whereClause, @Nullable String[] whereArgs);

    int deleteWhere(@Nullable String table, @Nullable String whereClause);

    int delete(@NotNull String table, @Nullable String whereClause, @Nullable String[] whereArgs);

    int syncRecords(@NotNull List<RecordSyncBO> records);

    /**
     * When the argument is omitted, insertBulkDataWithDefaults fills conflictAlgorithm with 5.
     */
    long insertBulkData(@NotNull String table, @NotNull ArrayList<JSONObject> rows, int conflictAlgorithm);

    @Nullable
    <T, U> U runInTransaction(@NotNull Transformer<? super SQLiteDatabase, ? extends T> action, @NotNull Transformer<? super T, ? extends U> mapper);

    @NotNull
    String getLogTag();

    /**
     * syncRecords compares the result with W, ignoring case; null means no status write.
     */
    @Nullable
    String getSyncMode(@NotNull RecordSyncBO record);

    @NotNull
    ArrayList<HashMap<String, String>> cursorToMaps(@Nullable Cursor cursor);

    @Nullable
    List<String> cursorColumnValues(@Nullable Cursor cursor, @NotNull String primaryKey);

    void execSql(@NotNull String sql);

    void insertJsonRows(@NotNull String table, @NotNull ArrayList<JSONObject> rows, @Nullable String conflictPromptOrNull, int conflictAlgorithm);

    boolean replaceRows(@NotNull String table, @NotNull ArrayList<JSONObject> rows);

    boolean replaceRowsExcluding(@NotNull String table, @NotNull ArrayList<JSONObject> rows, @NotNull String excludeClause);

    void clearAll();

    @Nullable
    SQLiteDatabase getDatabase();

    void close();

    /**
     * Each helper takes the target database as its first argument, so an implementation can
     * forward its interface methods to them.
     */
    public final class SyncDatabaseDefaults {

        /**
         * Bit 2 of the mask replaces the where clause with null and bit 4 replaces the arguments
         * with null, while a non-null last argument is rejected. For example replaceRows passes 6,
         * so the delete runs with no clause and no arguments on the whole table.
         */
        public static int deleteWithDefaults(SyncDatabase syncDatabase, String str, String str2, String[] strArr,
                                             int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: delete");
            } else if ((i & 2) != 0) {
                return syncDatabase.delete(str, null, (i & 4) != 0 ? null : strArr);
            } else {
                return syncDatabase.delete(str, str2, (i & 4) != 0 ? null : strArr);
            }
        }

        /**
         * Applies each record in list order and returns the total rows deleted or updated. Any
         * SQLite or other exception ends the loop and returns 0, so counts from records already
         * applied are not reported.
         */
        public static int syncRecords(SyncDatabase syncDatabase, @NotNull List<RecordSyncBO> list) {
            RuntimeChecks.checkParameterNotNull(list, "recordSyncBOs");
            int i = 0;
            try {
                Iterator<RecordSyncBO> it = list.iterator();
                while (true) {
                    if (it.hasNext()) {
                        RecordSyncBO next = it.next();
                        // The mode is read before the branches, but only the status-write branch
                        // uses it.
                        String syncMode = syncDatabase.getSyncMode(next);
                        // Deletion takes priority: a sync flag of delete, ignoring case, or an
                        // action equal to delete removes the row.
                        if (StringEquality.equalsText(next.getSyncFlagValue(), "delete", true) || StringEquality.equalsTextWithDefaults(next.getAction(), "delete", false, 2, null)) {
                            Logger2.log("Sync flag delete ", next.toString());
                            String primaryKeyValue = next.getPrimaryKeyValue();
                            // A missing primary key or table name throws, and the outer catch
                            // turns that into a return of 0.
                            if (primaryKeyValue != null) {
                                String[] strArr = {primaryKeyValue};
                                String tablename = next.getTablename();
                                if (tablename != null) {
                                    // With column id and key 42 this gives the clause id = ? and
                                    // the arguments [42], so the key value is bound rather than
                                    // joined into the SQL.
                                    i += syncDatabase.delete(tablename, RuntimeChecks.concat(next.getPrimaryKeyColumnName(), " = ?"), strArr);
                                } else {
                                    RuntimeChecks.throwNpe();
                                    throw null;
                                }
                            } else {
                                RuntimeChecks.throwNpe();
                                throw null;
                            }
                        } else if (StringEquality.equalsText(next.getSyncFlagValue(), "process", true)) {
                            continue;
                        } else {
                            // Query actions run SQL carried by the record itself and add nothing
                            // to the returned count.
                            if (StringEquality.equalsText("query", next.getAction(), true)) {
                                Logger2.log(syncDatabase.getLogTag(), "Action is query " + next.getActionQuery() + " on Table " + next.getTablename());
                                if (StringUtil.isNullOrEmpty(next.getActionQuery())) {
                                    Logger2.log("query", "Action query is empty");
                                } else {
                                    // A failing query is reported and the remaining records are still synced
                                    try {
                                        String actionQuery = next.getActionQuery();
                                        if (actionQuery != null) {
                                            // A caret separates statements, so A^B runs A and then
                                            // B as two execSql calls.
                                            if (!StringSearch.containsWithDefaults(actionQuery, "^", false, 2, null)) {
                                                String actionQuery2 = next.getActionQuery();
                                                if (actionQuery2 != null) {
                                                    syncDatabase.execSql(actionQuery2);
                                                } else {
                                                    RuntimeChecks.throwNpe();
                                                    throw null;
                                                }
                                            } else {
                                                String actionQuery3 = next.getActionQuery();
                                                if (actionQuery3 != null) {
                                                    for (String str : StringSearch.splitWithDefaults(actionQuery3, new String[]{"^"}, false, 0, 6, null)) {
                                                        syncDatabase.execSql(str);
                                                    }
                                                } else {
                                                    RuntimeChecks.throwNpe();
                                                    throw null;
                                                }
                                            }
                                        } else {
                                            RuntimeChecks.throwNpe();
                                            throw null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (syncMode != null && StringEquality.equalsText(syncMode, "W", true)) {
                                ContentValues contentValues = new ContentValues();
                                // Each status column is written only when the record names it.
                                if (next.getSyncFlagColumnName() != null) {
                                    contentValues.put(next.getSyncFlagColumnName(), next.getSyncFlagValue());
                                }
                                if (next.getSyncTimeStampColumnName() != null) {
                                    contentValues.put(next.getSyncTimeStampColumnName(), next.getLastSyncTimestamp());
                                }
                                if (next.getErrorRemarksColumnName() != null) {
                                    contentValues.put(next.getErrorRemarksColumnName(), next.getErrorRemarks());
                                }
                                String primaryKeyValue2 = next.getPrimaryKeyValue();
                                if (primaryKeyValue2 != null) {
                                    String[] strArr2 = {primaryKeyValue2};
                                    Logger2.log("Sync flag Y ", next.toString());
                                    String tablename2 = next.getTablename();
                                    if (tablename2 != null) {
                                        i += syncDatabase.updateRows(tablename2, contentValues, RuntimeChecks.concat(next.getPrimaryKeyColumnName(), " = ?"), strArr2);
                                    } else {
                                        RuntimeChecks.throwNpe();
                                        throw null;
                                    }
                                } else {
                                    RuntimeChecks.throwNpe();
                                    throw null;
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
                return i;
            } catch (SQLiteException e) {
                // Both catches log the message and return 0, so a failure and a batch that changed
                // nothing give the same result.
                Logger2.log$default(syncDatabase.getLogTag(), String.valueOf(e.getMessage()), null, 4, null);
                return 0;
            } catch (Exception e2) {
                Logger2.log$default(syncDatabase.getLogTag(), String.valueOf(e2.getMessage()), null, 4, null);
                return 0;
            }
        }

        /**
         * Mask bit 4 replaces the conflict algorithm with 5; otherwise the given value is used,
         * and a non-null last argument is rejected.
         */
        public static long insertBulkDataWithDefaults(SyncDatabase syncDatabase, String str,
                                                      ArrayList arrayList, int i, int i2, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: insertBulkData");
            } else if ((i2 & 4) != 0) {
                return syncDatabase.insertBulkData(str, arrayList, 5);
            } else {
                return syncDatabase.insertBulkData(str, arrayList, i);
            }
        }

        @NotNull
        public static ArrayList<HashMap<String, String>> cursorToMaps(SyncDatabase syncDatabase, @Nullable Cursor cursor) {
            ArrayList arrayList = new ArrayList();
            if (cursor != null) {
                // A fresh cursor sits before the first row, so this move is needed; on an empty
                // cursor isAfterLast is true at once and no maps are added.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int columnCount = cursor.getColumnCount();
                    HashMap hashMap = new HashMap();
                    for (int i = 0; i < columnCount; i++) {
                        try {
                            String columnName = cursor.getColumnName(i);
                            if (columnName != null) {
                                String string = cursor.getString(i);
                                if (string == null) {
                                    string = "";
                                }
                                hashMap.put(columnName, string);
                            }
                        } catch (Exception e) {
                            Logger2.log(syncDatabase.getLogTag(), e.getMessage());
                        }
                    }
                    arrayList.add(hashMap);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            return arrayList;
        }

        @Nullable
        public static List<String> cursorColumnValues(SyncDatabase syncDatabase, @Nullable Cursor cursor,
                                                      @NotNull String str) {
            RuntimeChecks.checkParameterNotNull(str, "primaryKey");
            if (cursor == null) {
                return null;
            }
            ArrayList arrayList = new ArrayList();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    arrayList.add(cursor.getString(cursor.getColumnIndex(str)));
                } catch (Exception e) {
                    Logger2.log$default(syncDatabase.getLogTag(), e.getMessage(), null, 4, null);
                }
                cursor.moveToNext();
            }
            cursor.close();
            return arrayList;
        }

        /**
         * Deletes every row of the table, since mask 6 drops both clause and arguments, then
         * bulk-inserts with the default conflict algorithm 5 because mask 4 omits it. Returns true
         * only when neither the insert result nor the delete count is negative, so an insert
         * result of 0 still counts as success.
         */
        public static boolean replaceRows(SyncDatabase syncDatabase, @NotNull String str, @NotNull ArrayList<JSONObject> arrayList) {
            RuntimeChecks.checkParameterNotNull(str, "tableName");
            RuntimeChecks.checkParameterNotNull(arrayList, "data");
            int deleteWithDefaults = SyncDatabaseDefaults.deleteWithDefaults(syncDatabase, str, null, null, 6, null);
            Logger2.log(syncDatabase.getLogTag(), "Row deleted is : " + deleteWithDefaults);
            return SyncDatabaseDefaults.insertBulkDataWithDefaults(syncDatabase, str, arrayList, 0, 4, null) >= 0 && deleteWithDefaults >= 0;
        }

        /**
         * Keeps the rows that match the given clause and deletes the others by wrapping it as not
         * (...); with clause flag = 'N', rows where that condition is false are deleted, and rows
         * where it is true or NULL stay. Mask 4 drops only the arguments, so the clause must carry
         * its own values.
         */
        public static boolean replaceRowsExcluding(SyncDatabase syncDatabase, @NotNull String str,
                                                   @NotNull ArrayList<JSONObject> arrayList, @NotNull String str2) {
            RuntimeChecks.checkParameterNotNull(str, "tableName");
            RuntimeChecks.checkParameterNotNull(arrayList, "data");
            RuntimeChecks.checkParameterNotNull(str2, "syncFlagWhereClause");
            int deleteWithDefaults = SyncDatabaseDefaults.deleteWithDefaults(syncDatabase, str, " not (" + str2 + ") ", null, 4, null);
            Logger2.log(syncDatabase.getLogTag(), "Row deleted is : " + deleteWithDefaults);
            // Unlike replaceRows, this passes conflict algorithm 4 directly and needs an insert
            // result above zero to report success.
            return syncDatabase.insertBulkData(str, arrayList, 4) > 0 && deleteWithDefaults >= 0;
        }
    }
}
