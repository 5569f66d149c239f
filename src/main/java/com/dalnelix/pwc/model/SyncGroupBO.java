/*
 * Models one named group of SyncTableBO entries with schedule, frequency, battery threshold and
 * last-attempt fields, filled from JSON by Gson through the SerializedName keys. The display name
 * and table list are held twice: in this class's own final fields and in the inherited title and
 * items given to ChildItem. setSuperClassParameter copies the former into the latter.
 */
package com.dalnelix.pwc.model;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import dalteza.ChildItem;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class SyncGroupBO extends ChildItem<SyncTableBO> implements Serializable {
    @SerializedName("group_display_name")
    public final @Nullable String groupDisplayName;
    @SerializedName("group_id")
    public @Nullable String groupId;
    @SerializedName("tables")
    public final @Nullable ArrayList<SyncTableBO> tables;
    @SerializedName("sync_frequency")
    public int syncFrequency;
    @SerializedName("sync_type")
    public @Nullable String syncType;
    @SerializedName("base_url")
    public @Nullable String baseUrl;
    @SerializedName("is_available_on_ui")
    public boolean isAvailableOnUi;
    @SerializedName("static_process_params")
    public @Nullable String staticProcessParams;
    /**
     * Keys such as "last_attemp_timestamp" and "is_shceduled" are matched exactly as spelled, so
     * incoming JSON must use the same spelling, or the field stays at its default.
     */
    @SerializedName("last_attemp_timestamp")
    public @Nullable String lastAttempTimestamp;
    @SerializedName("is_shceduled")
    public boolean isShceduled;
    @SerializedName("is_recurring")
    public boolean isRecurring;
    @SerializedName("recurring_type")
    public @Nullable String recurringType;
    @SerializedName("minimum_battery_threshold")
    public int minimumBatteryThreshold;

    @SerializedName("last_attemp_status")
    public @Nullable String lastAttempStatus;

    public final int getErrorRecordCount() {
        return errorRecordCount;
    }

    public final void setErrorRecordCount(int errorRecordCount) {
        this.errorRecordCount = errorRecordCount;
    }

    /**
     * There is no SerializedName here or on errorRecordCount, so Gson uses the Java field name as
     * the key unless its naming policy says otherwise, and it writes these counters back out when
     * serializing.
     */
    public int unSyncedRecordCount = 0;


    @SerializedName("schedule_sync_start_timestamp")
    public @Nullable String scheduleSyncStartTimestamp;
    @SerializedName("schedule_sync_stop_timestamp")
    public @Nullable String scheduleSyncStopTimestamp;
    public int errorRecordCount;

    /**
     * Gson uses this no-argument constructor. It passes mask 3 (binary 11), so both arguments
     * become null and ChildItem gets a null title and null items. Gson then writes the fields
     * reflectively, final ones included, so call setSuperClassParameter afterwards, or the
     * inherited values stay null.
     */
    public SyncGroupBO() {
        this(null, null, 3, null);
    }

    // Default-argument constructor: each set bit in mask replaces the matching argument with null
    public SyncGroupBO(String groupDisplayName, ArrayList<SyncTableBO> tables, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 keeps groupDisplayName and passes null tables; the marker argument
        // is never read.
        this((mask & 1) != 0 ? null : groupDisplayName, (mask & 2) != 0 ? null : tables);
    }

    public SyncGroupBO(@Nullable String groupDisplayName, @Nullable ArrayList<SyncTableBO> tables) {
        super(groupDisplayName, tables);
        this.groupDisplayName = groupDisplayName;
        this.tables = tables;
    }

    public final @Nullable String getBaseUrl() {
        return baseUrl;
    }

    public final @Nullable String getGroupDisplayName() {
        return groupDisplayName;
    }

    public final @Nullable String getGroupId() {
        return groupId;
    }

    public final @Nullable String getLastAttempStatus() {
        return lastAttempStatus;
    }

    public final @Nullable String getLastAttempTimestamp() {
        return lastAttempTimestamp;
    }

    public final int getMinimumBatteryThreshold() {
        return minimumBatteryThreshold;
    }

    public final @Nullable String getRecurringType() {
        return recurringType;
    }


    public final @Nullable String getScheduleSyncStartTimestamp() {
        return scheduleSyncStartTimestamp;
    }

    public final @Nullable String getScheduleSyncStopTimestamp() {
        return scheduleSyncStopTimestamp;
    }

    public final @Nullable String getStaticProcessParams() {
        return staticProcessParams;
    }

    public final int getSyncFrequency() {
        return syncFrequency;
    }

    public final @Nullable String getSyncType() {
        return syncType;
    }

    /**
     * Returns the live list held by this object; after setSuperClassParameter, items refers to
     * this same list, so changes through either reference show in both.
     */
    public final @Nullable ArrayList<SyncTableBO> getTables() {
        return tables;
    }

    public final int getUnSyncedRecordCount() {
        return unSyncedRecordCount;
    }

    public final boolean isAvailableOnUi() {
        return isAvailableOnUi;
    }

    public final boolean isRecurring() {
        return isRecurring;
    }

    public final boolean isShceduled() {
        return isShceduled;
    }

    public final void setLastAttempTimestamp(@Nullable String lastAttempTimestamp) {
        this.lastAttempTimestamp = lastAttempTimestamp;
    }

    public final void setScheduleSyncStartTimestamp(@Nullable String scheduleSyncStartTimestamp) {
        this.scheduleSyncStartTimestamp = scheduleSyncStartTimestamp;
    }


    public final void setShceduled(boolean isShceduled) {
        this.isShceduled = isShceduled;
    }

    /**
     * Copies by reference, and it is the only place here that updates title and items after
     * construction.
     */
    public final void setSuperClassParameter() {
        title = groupDisplayName;
        items = tables;
    }

    public final void setUnSyncedRecordCount(int unSyncedRecordCount) {
        this.unSyncedRecordCount = unSyncedRecordCount;
    }
}
