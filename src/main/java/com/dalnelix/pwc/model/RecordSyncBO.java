/*
 * Describes the sync state of one table row as strings: the table and key that identify it, the
 * columns that hold its sync flag, sync time and error remarks, the values for them, and an action
 * with its query text. Fields are public and mirrored by plain accessors. The only logic is
 * toString, which joins most fields into one bracketed line.
 */
package com.dalnelix.pwc.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecordSyncBO {
    /**
     * All values, including the timestamp, are held as strings, so no format or time zone is
     * parsed or checked here.
     */
    public @Nullable String lastSyncTimestamp;
    public @Nullable String tablename;
    public @Nullable String primaryKeyValue;
    public @Nullable String primaryKeyColumnName;
    public @Nullable String syncTimeStampColumnName;
    public @Nullable String syncFlagColumnName;
    public @Nullable String syncFlagValue;
    public @Nullable String errorRemarksColumnName;
    public @Nullable String errorRemarks;
    public @Nullable String action;
    public @Nullable String actionQuery;

    public final @Nullable String getAction() {
        return action;
    }

    public final @Nullable String getActionQuery() {
        return actionQuery;
    }

    public final @Nullable String getErrorRemarks() {
        return errorRemarks;
    }

    public final @Nullable String getErrorRemarksColumnName() {
        return errorRemarksColumnName;
    }

    public final @Nullable String getLastSyncTimestamp() {
        return lastSyncTimestamp;
    }

    public final @Nullable String getPrimaryKeyColumnName() {
        return primaryKeyColumnName;
    }

    public final @Nullable String getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public final @Nullable String getSyncFlagColumnName() {
        return syncFlagColumnName;
    }

    public final @Nullable String getSyncFlagValue() {
        return syncFlagValue;
    }

    public final @Nullable String getSyncTimeStampColumnName() {
        return syncTimeStampColumnName;
    }

    public final @Nullable String getTablename() {
        return tablename;
    }

    public final void setAction(@Nullable String action) {
        this.action = action;
    }

    public final void setActionQuery(@Nullable String actionQuery) {
        this.actionQuery = actionQuery;
    }

    public final void setErrorRemarks(@Nullable String errorRemarks) {
        this.errorRemarks = errorRemarks;
    }

    public final void setErrorRemarksColumnName(@Nullable String errorRemarksColumnName) {
        this.errorRemarksColumnName = errorRemarksColumnName;
    }

    public final void setLastSyncTimestamp(@Nullable String lastSyncTimestamp) {
        this.lastSyncTimestamp = lastSyncTimestamp;
    }

    public final void setPrimaryKeyColumnName(@Nullable String primaryKeyColumnName) {
        this.primaryKeyColumnName = primaryKeyColumnName;
    }

    public final void setPrimaryKeyValue(@Nullable String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public final void setSyncFlagColumnName(@Nullable String syncFlagColumnName) {
        this.syncFlagColumnName = syncFlagColumnName;
    }

    public final void setSyncFlagValue(@Nullable String syncFlagValue) {
        this.syncFlagValue = syncFlagValue;
    }

    public final void setSyncTimeStampColumnName(@Nullable String syncTimeStampColumnName) {
        this.syncTimeStampColumnName = syncTimeStampColumnName;
    }

    public final void setTablename(@Nullable String tablename) {
        this.tablename = tablename;
    }

    /**
     * Builds "[tablename , primaryKeyValue,
     * primaryKeyColumnName,lastSyncTimestamp,syncFlagValue,errorRemarks,syncTimeStampColumnName,errorRemarksColumnName,action,actionQuery]";
     * syncFlagColumnName is not part of the output. StringBuilder.append writes "null" for a null
     * field, so a new object with only tablename "orders" and primaryKeyValue "7" prints "[orders
     * , 7, null,null,null,null,null,null,null,null]".
     */
    @NotNull
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Separators differ by position: " , " after the table name, ", " after the key value, and
        // a bare comma everywhere after that, so any reader of this text must expect all three.
        sb.append('[');
        sb.append(tablename);
        sb.append(" , ");
        sb.append(primaryKeyValue);
        sb.append(", ");
        sb.append(primaryKeyColumnName);
        sb.append(',');
        sb.append(lastSyncTimestamp);
        sb.append(',');
        sb.append(syncFlagValue);
        sb.append(',');
        sb.append(errorRemarks);
        sb.append(',');
        sb.append(syncTimeStampColumnName);
        sb.append(',');
        sb.append(errorRemarksColumnName);
        sb.append(',');
        sb.append(action);
        sb.append(',');
        sb.append(actionQuery);
        sb.append(']');
        return sb.toString();
    }
}
