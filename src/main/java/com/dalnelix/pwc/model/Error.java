/*
 * Gson-mapped error record with message, code, type and details. Each field takes the JSON key
 * named in its SerializedName, so renaming a field keeps the mapping, and a key absent from the
 * input leaves the field null.
 */
package com.dalnelix.pwc.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class Error {
    @SerializedName("message")
    @Nullable
    public String message;
    /**
     * The code is kept as a string, so a numeric JSON code is read as its text.
     */
    @SerializedName("code")
    @Nullable
    public String code;
    @SerializedName("type")
    @Nullable
    public String type;
    @SerializedName("details")
    @Nullable
    public String details;

    @Nullable
    public final String getCode() {
        return this.code;
    }

    @Nullable
    public final String getDetails() {
        return this.details;
    }

    @Nullable
    public final String getMessage() {
        return this.message;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }

    public final void setCode(@Nullable String code) {
        this.code = code;
    }

    public final void setDetails(@Nullable String details) {
        this.details = details;
    }

    public final void setMessage(@Nullable String message) {
        this.message = message;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }
}
