/*
 * Describes one table inside a sync group as Gson reads it from JSON. It records which table or
 * view and process it uses, the column names and flag values that mark records as synced or
 * failed, a per-sync record limit and a sequence number, and the outcome and timestamps of the
 * last sync. Every field is public, with plain getters and setters that do no checks or
 * conversion, so values stay exactly as parsed. Two counters, unSyncedRecordCount and
 * errorRecordCount, have no JSON key annotation and are filled only by setters or direct writes.
 */
package com.dalnelix.pwc.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

/**
 * Implements Serializable with no serialVersionUID, so the JVM derives one from the fields, and
 * adding, removing or retyping any field breaks reading instances written before.
 */
public final class SyncTableBO implements Serializable {
    @SerializedName("group_id")
    public @Nullable String groupId;
    /**
     * There is no SerializedName here, so under Gson's default naming the JSON key is exactly
     * "tablename".
     */
    public @Nullable String tablename;
    @SerializedName("table_sync_status")
    public @Nullable String tableSyncStatus;
    /**
     * Boxed Integer, so a missing "record_sync_limit" stays null rather than 0. Code that unboxes
     * it into an int gets a NullPointerException when it is absent.
     */
    @SerializedName("record_sync_limit")
    public @Nullable Integer recordSyncLimit;
    /**
     * Plain int, so a table whose JSON omits "table_sequence" reads as 0, the same as one that
     * sends 0.
     */
    @SerializedName("table_sequence")
    public int tableSequence;
    @SerializedName("sync_flag_column_name")
    public @Nullable String syncFlagColumnName;
    /**
     * Kept as raw text exactly as received; nothing in this class parses or checks it.
     */
    @SerializedName("sync_flag_where_clause")
    public @Nullable String syncFlagWhereClause;
    /**
     * flagOnSuccess and flagOnError are strings, so Gson turns a numeric or boolean flag in the
     * JSON into its text form here.
     */
    @SerializedName("flag_on_success")
    public @Nullable String flagOnSuccess;
    @SerializedName("flag_on_error")
    public @Nullable String flagOnError;
    @SerializedName("primary_key")
    public @Nullable String primaryKey;
    /**
     * errorRemarks and errorRemarksColumn come from different keys, "error_remarks" and
     * "error_remarks_column", and are independent fields.
     */
    @SerializedName("error_remarks")
    public @Nullable String errorRemarks;
    @SerializedName("view_name")
    public @Nullable String viewName;
    @SerializedName("process_name")
    public @Nullable String processName;
    @SerializedName("records_sync_timestamp_column_name")
    public @Nullable String recordsSyncTimestampColumnName;
    @SerializedName("error_remarks_column")
    public @Nullable String errorRemarksColumn;
    @SerializedName("last_sync_status")
    public @Nullable String lastSyncStatus;
    /**
     * These three counts are primitives that default to 0 when absent, and nothing here keeps
     * success plus error equal to the records count.
     */
    @SerializedName("last_sync_records_count")
    public int lastSyncRecordsCount;
    @SerializedName("last_sync_success_count")
    public int lastSyncSuccessCount;
    @SerializedName("last_sync_error_count")
    public int lastSyncErrorCount;
    /**
     * Timestamps in this class are strings, so no date format or time zone is imposed or checked.
     */
    @SerializedName("last_sync_timestamp")
    public @Nullable String lastSyncTimestamp;
    @SerializedName("last_attempt_server_timestamp")
    public @Nullable String lastAttemptServerTimestamp;
    /**
     * The Java name attemptErrorRemark differs from its key "attemp_error_remarks", so the JSON
     * must use the key spelling, not the field name.
     */
    @SerializedName("attemp_error_remarks")
    public @Nullable String attemptErrorRemark;
    @SerializedName("send_last_attempt_server_timestamp")
    public @Nullable String sendLastAttemptServerTimestamp;
    @SerializedName("media_filepath_columnname")
    public @Nullable String mediaFilepathColumnname;
    @SerializedName("image_sync_flag_columnname")
    public @Nullable String imageSyncFlagColumnname;
    /**
     * Unannotated and not transient, so Gson writes this field and errorRecordCount under their
     * field names, and Java serialization keeps them too.
     */
    public int unSyncedRecordCount;

    public int errorRecordCount;

    public final @Nullable String getAttemptErrorRemark() {
        return attemptErrorRemark;
    }

    public final int getErrorRecordCount() {
        return errorRecordCount;
    }

    public final void setErrorRecordCount(int errorRecordCount) {
        this.errorRecordCount = errorRecordCount;
    }

    public final @Nullable String getErrorRemarks() {
        return errorRemarks;
    }

    public final @Nullable String getErrorRemarksColumn() {
        return errorRemarksColumn;
    }

    public final @Nullable String getFlagOnError() {
        return flagOnError;
    }

    public final @Nullable String getFlagOnSuccess() {
        return flagOnSuccess;
    }

    public final @Nullable String getGroupId() {
        return groupId;
    }

    public final @Nullable String getImageSyncFlagColumnname() {
        return imageSyncFlagColumnname;
    }

    public final @Nullable String getLastAttemptServerTimestamp() {
        return lastAttemptServerTimestamp;
    }

    public final int getLastSyncErrorCount() {
        return lastSyncErrorCount;
    }

    public final int getLastSyncRecordsCount() {
        return lastSyncRecordsCount;
    }

    public final @Nullable String getLastSyncStatus() {
        return lastSyncStatus;
    }

    public final int getLastSyncSuccessCount() {
        return lastSyncSuccessCount;
    }

    public final @Nullable String getLastSyncTimestamp() {
        return lastSyncTimestamp;
    }

    public final @Nullable String getMediaFilepathColumnname() {
        return mediaFilepathColumnname;
    }

    public final @Nullable String getPrimaryKey() {
        return primaryKey;
    }

    public final @Nullable String getProcessName() {
        return processName;
    }

    /**
     * Returns the boxed value as is: null when the key was absent or null in the JSON.
     */
    public final @Nullable Integer getRecordSyncLimit() {
        return recordSyncLimit;
    }

    public final @Nullable String getRecordsSyncTimestampColumnName() {
        return recordsSyncTimestampColumnName;
    }

    public final @Nullable String getSendLastAttemptServerTimestamp() {
        return sendLastAttemptServerTimestamp;
    }

    public final @Nullable String getSyncFlagColumnName() {
        return syncFlagColumnName;
    }

    public final @Nullable String getSyncFlagWhereClause() {
        return syncFlagWhereClause;
    }

    public final int getTableSequence() {
        return tableSequence;
    }

    public final @Nullable String getTableSyncStatus() {
        return tableSyncStatus;
    }

    public final @Nullable String getTablename() {
        return tablename;
    }

    public final int getUnSyncedRecordCount() {
        return unSyncedRecordCount;
    }

    public final @Nullable String getViewName() {
        return viewName;
    }

    public final void setAttemptErrorRemark(@Nullable String attemptErrorRemark) {
        this.attemptErrorRemark = attemptErrorRemark;
    }

    public final void setErrorRemarks(@Nullable String errorRemarks) {
        this.errorRemarks = errorRemarks;
    }

    public final void setErrorRemarksColumn(@Nullable String errorRemarksColumn) {
        this.errorRemarksColumn = errorRemarksColumn;
    }

    public final void setFlagOnError(@Nullable String flagOnError) {
        this.flagOnError = flagOnError;
    }

    public final void setFlagOnSuccess(@Nullable String flagOnSuccess) {
        this.flagOnSuccess = flagOnSuccess;
    }

    public final void setGroupId(@Nullable String groupId) {
        this.groupId = groupId;
    }

    public final void setImageSyncFlagColumnname(@Nullable String imageSyncFlagColumnname) {
        this.imageSyncFlagColumnname = imageSyncFlagColumnname;
    }

    public final void setLastAttemptServerTimestamp(@Nullable String lastAttemptServerTimestamp) {
        this.lastAttemptServerTimestamp = lastAttemptServerTimestamp;
    }

    public final void setLastSyncErrorCount(int lastSyncErrorCount) {
        this.lastSyncErrorCount = lastSyncErrorCount;
    }

    public final void setLastSyncRecordsCount(int lastSyncRecordsCount) {
        this.lastSyncRecordsCount = lastSyncRecordsCount;
    }

    public final void setLastSyncStatus(@Nullable String lastSyncStatus) {
        this.lastSyncStatus = lastSyncStatus;
    }

    public final void setLastSyncSuccessCount(int lastSyncSuccessCount) {
        this.lastSyncSuccessCount = lastSyncSuccessCount;
    }

    public final void setLastSyncTimestamp(@Nullable String lastSyncTimestamp) {
        this.lastSyncTimestamp = lastSyncTimestamp;
    }

    public final void setMediaFilepathColumnname(@Nullable String mediaFilepathColumnname) {
        this.mediaFilepathColumnname = mediaFilepathColumnname;
    }

    public final void setPrimaryKey(@Nullable String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public final void setProcessName(@Nullable String processName) {
        this.processName = processName;
    }

    /**
     * Accepts null, which returns the field to the same state as a JSON object without the key.
     */
    public final void setRecordSyncLimit(@Nullable Integer recordSyncLimit) {
        this.recordSyncLimit = recordSyncLimit;
    }

    public final void setRecordsSyncTimestampColumnName(@Nullable String recordsSyncTimestampColumnName) {
        this.recordsSyncTimestampColumnName = recordsSyncTimestampColumnName;
    }

    public final void setSendLastAttemptServerTimestamp(@Nullable String sendLastAttemptServerTimestamp) {
        this.sendLastAttemptServerTimestamp = sendLastAttemptServerTimestamp;
    }

    public final void setSyncFlagColumnName(@Nullable String syncFlagColumnName) {
        this.syncFlagColumnName = syncFlagColumnName;
    }

    public final void setSyncFlagWhereClause(@Nullable String syncFlagWhereClause) {
        this.syncFlagWhereClause = syncFlagWhereClause;
    }

    public final void setTableSequence(int tableSequence) {
        this.tableSequence = tableSequence;
    }

    public final void setTableSyncStatus(@Nullable String tableSyncStatus) {
        this.tableSyncStatus = tableSyncStatus;
    }

    public final void setTablename(@Nullable String tablename) {
        this.tablename = tablename;
    }

    public final void setUnSyncedRecordCount(int unSyncedRecordCount) {
        this.unSyncedRecordCount = unSyncedRecordCount;
    }

    /**
     * Like every setter here, it stores the value as given, and the public field can equally be
     * written directly.
     */
    public final void setViewName(@Nullable String viewName) {
        this.viewName = viewName;
    }
}
