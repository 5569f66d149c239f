/*
 * Plain holder that pairs an optional error with an optional JSON array of data and a primary key
 * string, with no logic beyond accessors.
 */
package com.dalnelix.pwc.model;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

public final class Record {
    /**
     * Error is not imported, so it resolves to an Error type in this package if one exists,
     * otherwise to java.lang.Error.
     */
    public @Nullable Error error;
    public @Nullable JSONArray data;
    public @Nullable String primaryKey;

    public final @Nullable JSONArray getData() {
        return data;
    }

    public final @Nullable Error getError() {
        return this.error;
    }

    public final @Nullable String getPrimaryKey() {
        return this.primaryKey;
    }

    public final void setData(@Nullable JSONArray data) {
        this.data = data;
    }

    public final void setError(@Nullable Error error) {
        this.error = error;
    }

    public final void setPrimaryKey(@Nullable String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
