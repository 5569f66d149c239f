/*
 * Wraps one SQLite database file, located by name through the Android context, behind a single
 * shared instance that serves the sync layer's reads and writes. Each synchronized data method
 * opens the handle with clearAll, does its work and releases the handle with close in a finally
 * block. clearAll and close keep a reference count, so nested calls such as runInTransaction
 * inside insertJsonRows reuse one open handle, and the file closes only when the outermost call
 * ends. Writes run in a transaction that is marked successful only if no exception occurs. Errors
 * are logged and turned into default return values rather than thrown.
 */
package dalteza;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.dalnelix.pwc.model.RecordSyncBO;

import io.requery.android.database.sqlite.SQLiteClosable;
import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * This class is used to deal with SQLite database
 */
public final class SQLiteDao implements SyncDatabase {
    /**
     * Volatile so that the unlocked first check in getOrCreate sees an instance fully published by
     * another thread.
     */
    public static volatile SQLiteDao instance;

    public static final Companion Companion = new Companion(null);
    /**
     * This is the database, we use to perform operations on
     */
    public SQLiteDatabase database;

    /**
     * Resolved once in the constructor; clearAll reopens from this path whenever the handle is
     * missing, closed or read-only.
     */
    public String databasePath;

    @NotNull
    public final String logTag = "SQLiteDAO";

    /**
     * Number of clearAll calls not yet matched by close. The handle is closed when close brings
     * this back to zero, so each clearAll must be paired with exactly one close.
     */
    public int refCount = 0;

    /**
     * Provides the singleton instance of SQLiteDAO
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the singleton instance, creating it on first use
         * @param context application context
         * @param databaseName database on which we want to perform operation
         * @return singleton instance of SQLiteDAO, or null if it could not be created
         */
        @Nullable
        public final SQLiteDao getOrCreate(@NotNull Context context, @NotNull String databaseName) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(databaseName, "databaseName");
            // Double-checked locking: the lock is taken only while no instance exists, and the
            // field is read again under the lock so that two racing callers create just one
            // object.
            SQLiteDao instance = SQLiteDao.getInstance();
            if (instance == null) {
                synchronized (this) {
                    instance = null;
                    try {
                        SQLiteDao instance1 = SQLiteDao.getInstance();
                        if (instance1 == null) {
                            Context appContext = context.getApplicationContext();
                            Intrinsics.checkExpressionValueIsNotNull(appContext, "context.applicationContext");
                            // The constructor only reads the database path from the context and
                            // keeps no reference to it; the database itself is not opened here.
                            instance1 = new SQLiteDao(appContext, databaseName, null);

                            SQLiteDao.setInstance(instance1);
                        }
                        instance = instance1;
                    } catch (Exception ex) {
                        // Any failure, for example from getDatabasePath, is logged and null is
                        // returned; the field stays unset, so a later call tries again.
                        String message = ex.getMessage();
                        if (message != null) {
                            Logger2.log("SQLiteDAO", message, null, 4, null);
                        }
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Only resolves the file path; the database is opened lazily by clearAll on the first data
     * call.
     */
    public SQLiteDao(Context context, String databaseName) {
        File databasePath = context.getDatabasePath(databaseName);
        Intrinsics.checkExpressionValueIsNotNull(databasePath, "context.getDatabasePath(databaseName)");
        String path = databasePath.getPath();
        Intrinsics.checkExpressionValueIsNotNull(path, "context.getDatabasePath(databaseName).path");
        this.databasePath = path;
    }

    /**
     * Delegates to the two-argument constructor; the marker is ignored.
     */
    public SQLiteDao(Context context, String databaseName, DefaultConstructorMarker marker) {
        this(context, databaseName);
    }

    public static final void setInstance(SQLiteDao dao) {
        instance = dao;
    }

    public static final SQLiteDao getInstance() {
        return instance;
    }

    /**
     * Updates rows in table
     * @param tableName name of table whose row you want to update
     * @param value columnName and updatedvalue Pair
     * @param cons conditions if any
     * @param args arguments
     * @return number of rows effected
     */
    @Override
    synchronized public int updateRows(@NotNull String tableName, @NotNull ContentValues value, @Nullable String cons, @Nullable String[] args) {
        Intrinsics.checkParameterIsNotNull(tableName, "tableName");
        Intrinsics.checkParameterIsNotNull(value, "value");
        // Stays 0 when the handle is null or update throws, so both of those cases return 0.
        int i = 0;
        try {
            // Opens or reuses the handle and increments refCount; the close in finally undoes that
            // increment.
            clearAll();
            SQLiteDatabase db = this.database;
            if (db != null) {
                db.beginTransaction();
            }
            SQLiteDatabase db1 = this.database;
            if (db1 != null) {
               i = db1.update(tableName, value, cons, args);
            }
            SQLiteDatabase db2 = this.database;
            if (db2 != null) {
                db2.setTransactionSuccessful();
            }
            // The value is handed back only after finally has ended the transaction and released
            // the handle.
            return i;
        } catch (Exception ex) {
            Logger2.log(getLogTag(),String.valueOf(ex.getMessage()),ex);
            return i;
        } finally {
            // Ending without a prior setTransactionSuccessful rolls the update back, which is what
            // happens when update throws.
            SQLiteDatabase db3 = this.database;
            if (db3 != null) {
                db3.endTransaction();
            }
            close();
        }
    }

    /**
     * Counts the rows of the table that match the where clause
     * @param tableName name of the table
     * @param whereClause condition
     * @return number of matching rows
     */
    @Override
    synchronized public int deleteWhere(@Nullable String tableName, @Nullable String whereClause){
        clearAll();
        int size = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase sQLiteDatabase = this.database;
            if (sQLiteDatabase != null) {
                // Selects a constant for each matching row and reads only the row count, so
                // nothing is deleted. tableName and whereClause are joined into the SQL text as
                // given; a table with 3 rows meeting the condition yields 3.
                cursor = sQLiteDatabase.rawQuery("SELECT 1 FROM " + tableName + " WHERE " + whereClause, null);
            }
            if (cursor != null) {
                size = cursor.getCount();
            }

        } catch (Exception ex) {
            Logger2.log(getLogTag(),String.valueOf(ex.getMessage()),ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        // 0 when the handle is null or the query throws.
        return size;

    }

    /**
     * Deletes rows from database
     * @param tableName name of the table
     * @param cons condition if any
     * @param args arguments
     * @return number of row effected
     */
    @Override
    synchronized public int delete(@NotNull String tableName, @Nullable String cons, @Nullable String[] args) {
        Intrinsics.checkParameterIsNotNull(tableName, "tableName");
        // Boxed so that a null handle, where delete never runs, can be detected and reported as
        // -1.
        Integer size = null;
        try {
            clearAll();
            SQLiteDatabase database1 = this.database;
            if (database1 != null) {
                database1.beginTransaction();
            }
            SQLiteDatabase sQLiteDatabase = this.database;
            if (sQLiteDatabase != null) {
                size = sQLiteDatabase.delete(tableName, cons, args);
            }

            SQLiteDatabase database2 = this.database;
            if (database2 != null) {
                database2.setTransactionSuccessful();
            }
            // -1 for a null handle; otherwise the count that delete reports.
            return size != null ? size : -1;
        } catch (Exception ex) {
            Logger2.log(getLogTag(), ex.getMessage(),ex);
            return -1;
        } finally {
            SQLiteDatabase database3 = this.database;
            if (database3 != null) {
                database3.endTransaction();
            }
            close();
        }
    }

    @Override
    public int syncRecords(@NotNull List<RecordSyncBO> list) {
        Intrinsics.checkParameterIsNotNull(list, "recordSyncBOs");
        // Delegates to the shared default implementation and passes this DAO; this method takes no
        // lock of its own.
        int i = SyncDatabase.SyncDatabaseDefaults.syncRecords(this,list);
        return i;
    }

    /**
     * Inserts rows in bulk from json array
     * @param tableName name of the table where we want to insert db
     * @param dataList Array of record in JSON format
     * @param conflictAlgorithm which algorithm we use to resolve conflict
     * @return number of row affected, or -1 on error
     */
    @Override
    synchronized public long insertBulkData(@NotNull String tableName, @NotNull ArrayList<JSONObject> dataList, int conflictAlgorithm) {


        // Stays -1 if any exception is thrown, so a failed call reports -1 rather than a partial
        // count.
        long total = -1;
        Intrinsics.checkParameterIsNotNull(tableName, "tableName");
        Intrinsics.checkParameterIsNotNull(dataList, "dataList");
        clearAll();
        final int batch_size = 3000;
        long starttime = 0L;
        try {

            final List<List<JSONObject>> partitionsOfDataList = new ArrayList<>();
            // Splits the list into views of at most 3000 records. For 7000 records, i is 0, 3000
            // and 6000, with lengths 3000, 3000 and min(3000, 1000) = 1000. All partitions are
            // inserted in the one transaction below, so the split adds no commit boundaries.
            for (int i = 0; i < dataList.size(); i += batch_size) {
                final int end = Math.min(batch_size, dataList.size() - i);
                partitionsOfDataList.add(dataList.subList(i, i + end));
            }
            starttime = System.currentTimeMillis();

            // A single transaction covers every insert, and it commits only if
            // setTransactionSuccessful is reached after both loops.
            if (this.database != null) this.database.beginTransaction();
            final long starttime1 = System.nanoTime();

            // The one-row query is used only to read the table's column names, and the cursor is
            // closed right after.
            final Cursor cursor = (SQLiteDatabase) this.database != null ? ((SQLiteDatabase) this.database).rawQuery("select * from " + tableName + " limit 1", (Object[]) null) : null;
            String[] array = (String[]) null;
            if (cursor != null) {
                array = cursor.getColumnNames();
            }
            if (cursor != null) {
                cursor.close();
            }
            final long endtime1 = System.nanoTime();
            final long time = endtime1 - starttime1;
            Logger2.log("time in columns names", String.valueOf(time));
            Logger2.log(tableName + " 's column name ", String.valueOf(array));

            long count = 0;
            for (List<JSONObject> partitionDataList : partitionsOfDataList) {
                for (JSONObject jsonResponse : partitionDataList) {
                    final ContentValues cv = new ContentValues();
                    final Iterator keys = jsonResponse.keys();
                    Intrinsics.checkExpressionValueIsNotNull(keys, "jsonResponse.keys()");

                    while (keys.hasNext()) {
                        final String key = (String) keys.next();
                        // JSON keys with no matching column are dropped, so unknown fields in a
                        // record do not make its insert fail.
                        if (ArraysKt.contains(array, key)) {

                            // Every value is put as the string that getString returns, whatever
                            // its JSON type.
                            cv.put(key, jsonResponse.getString(key));
                        }
                    }
                    final Long rowId = this.database != null ? this.database.insertWithOnConflict(tableName, null, cv, conflictAlgorithm) : null;
                    // insertWithOnConflict returns -1 when a row is not inserted, so only rows
                    // with a row id of 0 or more are counted.
                    count += rowId != null && rowId >= 0L ? 1 : 0;
                }
            }
            Logger2.log(getLogTag(), count + "  rows affected for " + tableName);
            SQLiteDatabase db = this.database;
            if (db != null) {
                db.setTransactionSuccessful();
            }
            total = count;
        } catch (JSONException ex) {
            Logger2.log(getLogTag(), String.valueOf(ex.getMessage()), ex);
        } catch (SQLiteException ex) {
            Logger2.log(getLogTag(), String.valueOf(ex.getMessage()), ex);
        } catch (Exception ex) {
            Logger2.log(getLogTag(), String.valueOf(ex.getMessage()), ex);
        } finally {
            // Ending without the success mark rolls back every insert made by this call.
            if (this.database != null) {
                this.database.endTransaction();
            }

            // starttime is set after partitioning, so the logged time covers the column lookup,
            // the inserts and the end of the transaction.
            final long endtime = System.currentTimeMillis();
            Logger2.log(getLogTag(), "Bulk Insertion execution time :" + elapsedTime(starttime, endtime) + " ms");
            close();

        }
        return total;

    }

    /**
     * Helper function to convert HashMap to ContentValues
     * @param map
     * @return A ContentValue object
     */
    public final ContentValues toContentValues(HashMap<String, String> map) {
        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, String> element : map.entrySet()) {
            // Each entry becomes a string column value under its map key.
            contentValues.put(element.getKey(), element.getValue());
        }
        return contentValues;
    }
    /**
     * Opens the database, runs the query function on it and processes its result
     * @param func A Transformer object which has logic to perform sql queries
     * @param processData A Transformer object which process cursor and return processed data
     * @return the processed value, or null on error
     */
    @Override
    @Nullable
    synchronized
    public <T, U> U runInTransaction(@NotNull Transformer<? super SQLiteDatabase, ? extends T> func, @NotNull Transformer<? super T, ? extends U> processData) {

        // No transaction is begun here. The query runs on the shared handle, so when it is called
        // from insertJsonRows it runs inside that method's open transaction.
        U u = null;
        Intrinsics.checkParameterIsNotNull(func, "func");
        Intrinsics.checkParameterIsNotNull(processData, "processData");
        try {
            clearAll();
            // func receives the field as it is, possibly null, and its result goes straight to
            // processData. processData must finish reading any cursor, because close in finally
            // may close the database.
            U apply = processData.transform(func.transform(this.database));
            u = apply;
        } catch (Exception ex) {
            Logger2.log(getLogTag(), String.valueOf(ex.getMessage()), ex);
        } finally {
            close();
        }
        return u;
    }

    @Override
    @NotNull
    public String getLogTag() {
        return this.logTag;
    }

    public final String elapsedTime(long starttime, long endtime) {
        // Returns the difference as text; for example, 1500 and 1620 give "120".
        return String.valueOf(endtime - starttime);
    }

    /**
     * Returns sync mode of the record passed in parameter
     * @param recordSyncBO
     * @return Sync Mode if exist else empty string
     */
    @Override
    @Nullable
    synchronized
    public String getSyncMode(@NotNull RecordSyncBO recordSyncBO) {
        Intrinsics.checkParameterIsNotNull(recordSyncBO, "recordSyncBO");
        // Returned unchanged when no row has the given key or the column is not found.
        String syncFlag = "";
        clearAll();
        Cursor cursor = null;
        try {
            // The key value is bound as an argument, while the table and column names are joined
            // into the query as given.
            String sqlWhereClause = recordSyncBO.getPrimaryKeyColumnName() + " = ?";
            String[] whereClauseArgs = new String[]{recordSyncBO.getPrimaryKeyValue()};
            cursor = this.database != null ? this.database.query(recordSyncBO.getTablename(), new String[]{recordSyncBO.getSyncFlagColumnName()}, sqlWhereClause, whereClauseArgs, null, null, null) : null;
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int syncFlagColumnIndex = cursor.getColumnIndex(recordSyncBO.getSyncFlagColumnName());

                if (syncFlagColumnIndex != -1) {
                    syncFlag = cursor.getString(syncFlagColumnIndex);
                    Intrinsics.checkExpressionValueIsNotNull(syncFlag, "cursor.getString(syncFlagColumnIndex)");
                } else {
                    Logger2.log(getLogTag(), "Sync Flag column not found");
                }
            }

        } catch (SQLiteException ex) {
            // Only SQLiteException is caught here; other exceptions propagate after finally closes
            // the cursor and releases the handle.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return syncFlag;
    }
    @Override
    @NotNull
    public ArrayList<HashMap<String, String>> cursorToMaps(@Nullable Cursor cursor){
        // Delegates to the shared default implementation, passing this DAO.
        return SyncDatabase.SyncDatabaseDefaults.cursorToMaps(this,cursor);
    }

    @Override
    @Nullable
    public List<String> cursorColumnValues(@Nullable Cursor cursor, @NotNull String primaryKey){
        Intrinsics.checkParameterIsNotNull(primaryKey, "primaryKey");
        return SyncDatabase.SyncDatabaseDefaults.cursorColumnValues(this,cursor,primaryKey);
    }

    /**
     * This is an utility function to execute any query
     * @param query query which you want to execute
     */
    @Override
    synchronized public void execSql(@NotNull String query){
        Intrinsics.checkParameterIsNotNull(query, "query");
        try{
            // The statement runs in its own transaction. On error the stack trace is printed, the
            // transaction ends unmarked and is rolled back, and nothing is reported to the caller.
            clearAll();
            SQLiteDatabase sQLiteDatabase = this.database;
            if(sQLiteDatabase != null){
                sQLiteDatabase.beginTransaction();
            }
            SQLiteDatabase sQLiteDatabase2 = this.database;
            if(sQLiteDatabase2 != null){
                sQLiteDatabase2.execSQL(query);
            }
            SQLiteDatabase sQLiteDatabase3 = this.database;
            if(sQLiteDatabase3 != null){
                sQLiteDatabase3.setTransactionSuccessful();
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            SQLiteDatabase sQLiteDatabase4 = this.database;
            if(sQLiteDatabase4 != null){
                sQLiteDatabase4.endTransaction();
            }
            close();
        }
    }

    /**
     * Inserts data from json array into the table, keeping the existing rows that match the given condition
     * @param tableName  name of table is which we want to insert data
     * @param recordsDataList rows to be inserted
     * @param syncFlagWhereClause condition selecting the rows to keep
     * @param conflictAlgorithm not used
     */
    @Override
    synchronized public void insertJsonRows(@NotNull final String tableName,@NotNull final ArrayList<JSONObject> recordsDataList,@Nullable final String syncFlagWhereClause, final int conflictAlgorithm){
        Intrinsics.checkParameterIsNotNull(tableName, "tableName");
        Intrinsics.checkParameterIsNotNull(recordsDataList, "recordsDataList");
        try{
            // This outer clearAll keeps refCount above zero, so the nested clearAll and close pair
            // inside runInTransaction does not close the handle in the middle of this transaction.
            clearAll();
            SQLiteDatabase sQLiteDatabase = this.database;
            if(sQLiteDatabase != null){
                sQLiteDatabase.beginTransaction();
            }
            // Snapshots the rows that match syncFlagWhereClause as column-to-string maps before
            // the bulk insert changes the table.
            final ArrayList<HashMap<String, String>> rows = runInTransaction(new CursorQuery(tableName,syncFlagWhereClause), new Transformer<Cursor, ArrayList<HashMap<String, String>>>() {
                @Override
                @NotNull
                public final ArrayList<HashMap<String, String>> transform(@Nullable Cursor cursor) {
                    return cursorToMaps(cursor);
                }
            });
            // Inserts the incoming records through the shared default with fixed arguments;
            // conflictAlgorithm is not passed on.
            SyncDatabase.SyncDatabaseDefaults.insertBulkDataWithDefaults(this,tableName,recordsDataList,0,4,null);

            long total = 0;
            if(rows != null ){
                Iterator iterator = rows.iterator();
                // Reinserts each snapshot row after the bulk insert with conflict algorithm 5,
                // counting only inserts that return a row id of 0 or more. For example, 4 snapshot
                // rows that are all written log "number of row retained 4".
                while(iterator.hasNext()) {
                    final HashMap row = (HashMap)iterator.next();
                    total +=  this.database != null && this.database.insertWithOnConflict(tableName, null,toContentValues(row),5) >= 0L ? 1 : 0;
                }
            }
            Logger2.log(getLogTag(),"number of row retained " + total);
            SQLiteDatabase sQLiteDatabase2 = this.database;
            if(sQLiteDatabase2 != null){
                sQLiteDatabase2.setTransactionSuccessful();
            }
        } catch (Exception ex){
            // Any failure rolls back the whole sequence, reinsertion included, because the
            // transaction is never marked successful.
            Logger2.log(getLogTag(), String.valueOf(ex.getMessage()),ex);
        } finally {
            SQLiteDatabase sQLiteDatabase3 = this.database;
            if(sQLiteDatabase3 != null){
                sQLiteDatabase3.endTransaction();
            }
            close();
        }

    }

    /**
     * Replaces rows from table with jsonArray raw data
     * @param tableName table name
     * @param data json array
     * @return true if successful else false
     */
    @Override
    public synchronized boolean replaceRows(
            @NotNull String tableName,
            @NotNull ArrayList<JSONObject> data) {
        Intrinsics.checkParameterIsNotNull(tableName, "tableName");
        Intrinsics.checkParameterIsNotNull(data, "data");
        boolean result = false;
        try {
            // Wraps the shared default in a transaction. The result stays false if it throws, and
            // the default's changes are then rolled back.
            clearAll();
            SQLiteDatabase sQLiteDatabase = this.database;
            if(sQLiteDatabase != null){
                sQLiteDatabase.beginTransaction();
            }
            result = SyncDatabaseDefaults.replaceRows(this, tableName, data);

            SQLiteDatabase sQLiteDatabase2 = this.database;
            if(sQLiteDatabase2 != null){
                sQLiteDatabase2.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger2.log(getLogTag(), ex.getMessage(), null, 4, null);
        } finally {
            SQLiteDatabase sQLiteDatabase3 = this.database;
            if(sQLiteDatabase3 != null){
                sQLiteDatabase3.endTransaction();
            }
            close();
        }

        return result;
    }

    /**
     * Replaces rows from table with jsonArray raw data, using the given sync flag condition
     * @param tableName table name
     * @param data json array
     * @param syncFlagWhereClause condition
     * @return true if successful else false
     */
    @Override
    public synchronized boolean replaceRowsExcluding(@NotNull String tableName,@NotNull ArrayList<JSONObject> data, @NotNull String syncFlagWhereClause) {
        Intrinsics.checkParameterIsNotNull(tableName, "tableName");
        Intrinsics.checkParameterIsNotNull(data, "data");
        Intrinsics.checkParameterIsNotNull(syncFlagWhereClause, "syncFlagWhereClause");
        boolean result = false;
        try {
            // Same pattern as replaceRows, with the condition passed through to the shared
            // default.
            clearAll();
            SQLiteDatabase sQLiteDatabase = this.database;
            if(sQLiteDatabase != null){
                sQLiteDatabase.beginTransaction();
            }
            result = SyncDatabaseDefaults.replaceRowsExcluding(this, tableName, data, syncFlagWhereClause);

            SQLiteDatabase sQLiteDatabase2 = this.database;
            if(sQLiteDatabase2 != null){
                sQLiteDatabase2.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Logger2.log(getLogTag(), ex.getMessage(), null, 4, null);
        } finally {
            SQLiteDatabase sQLiteDatabase3 = this.database;
            if(sQLiteDatabase3 != null){
                sQLiteDatabase3.endTransaction();
            }
            close();
        }

        return result;
    }

    @Override
    @Nullable
    synchronized public SQLiteDatabase getDatabase() {
        // Returns the current handle without opening it, so it may be null, or already closed when
        // no data call is running.
        return this.database;
    }

    /**
     * Opens the database in read-write mode if needed and increments the reference count
     */
    @Override
    synchronized public void clearAll() {
        // Reopens the handle when it is null, closed or read-only, and otherwise reuses it; each
        // branch increments refCount once. If openDatabase throws, the error is logged and
        // refCount is not incremented.
        try {
            final SQLiteDatabase database1 = this.database;
            if (this.database == null) {
                this.database = SQLiteDatabase.openDatabase(this.databasePath, null, 2);
                refCount++;

            } else if (database1!= null && !database1.isOpen()) {
                this.database = SQLiteDatabase.openDatabase(this.databasePath, null, 2);
                refCount++;
            } else if( database1!= null &&  database1.isReadOnly() ){
                this.database = SQLiteDatabase.openDatabase(this.databasePath, null, 2);
                refCount++;
            } else {
              refCount++;

            }
        } catch (Exception ex){
            Logger2.log(getLogTag(), "got exception at opendatabase " + ex.getMessage(), null, 4, null);
        }
    }

    /**
     * Decrements the reference count and closes the database when it reaches zero
     */
    @Override
    synchronized public void close() {
        try {
               // Pre-decrement: with refCount at 1, this call makes it 0 and closes the handle; at
               // 2, as in a nested call, it only drops to 1.
               if (--refCount == 0) {
                   SQLiteClosable closable;
                   if (this.database != null) {
                       closable = (SQLiteClosable)this.database;
                       // The field keeps the closed handle, which clearAll detects through isOpen
                       // and replaces on the next call.
                       closable.close();
                   }
                   Logger2.log(this.getLogTag(), "database is close");
               }
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
