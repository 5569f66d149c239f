/*
 * Holds the settings a caller supplies to set up the client: organisation and app ids, login
 * activity name, server URL, app secret, and optional flags and paths. The four identity values
 * live twice, in underscore-prefixed fields and in plain fields. The constructor fills both, each
 * checked setter writes both, and getters read the plain ones. Those setters reject blank text,
 * while setAppSecret takes any non-null string, which lets CallServerInit blank the secret after
 * encrypting it. The object is Serializable and is stored inside PlatwareProperties.
 */
package com.dalnelix.pwc.model;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitParams implements Serializable {
    /**
     * Optional settings keep Java defaults: flags are false, and nullable strings and the path
     * array are null. Only autoSyncDuration is set, to 30.
     */
    public InitParams(@NotNull String _orgId, @NotNull String _appId, @NotNull String _loginActivityName, @NotNull String _platwareURL, @NotNull String appSecret) {
        super();
        Intrinsics.checkParameterIsNotNull(_orgId, "_orgId");
        Intrinsics.checkParameterIsNotNull(_appId, "_appId");
        Intrinsics.checkParameterIsNotNull(_loginActivityName, "_loginActivityName");
        Intrinsics.checkParameterIsNotNull(_platwareURL, "_platwareURL");
        Intrinsics.checkParameterIsNotNull(appSecret, "appSecret");
        this._orgId = _orgId;
        this._appId = _appId;
        this._loginActivityName = _loginActivityName;
        this._platwareURL = _platwareURL;
        this.appSecret = appSecret;
        this.orgId = _orgId;
        this.appId = _appId;
        this.loginActivityName = _loginActivityName;
        this.platwareURL = _platwareURL;
        this.autoSyncDuration = 30;
    }

    /**
     * Each underscore field is kept equal to its plain twin by the constructor and by the matching
     * setter.
     */
    @NotNull
    public String _orgId;
    @NotNull
    public String _appId;
    @NotNull
    public String _loginActivityName;
    @NotNull
    public String _platwareURL;
    /**
     * Holds the plain secret until CallServerInit encrypts it and sets this field to an empty
     * string.
     */
    @NotNull
    public String appSecret;
    @NotNull
    public String orgId;
    @NotNull
    public String appId;
    @NotNull
    public String loginActivityName;
    @NotNull
    public String platwareURL;
    /**
     * All boolean options default to false.
     */
    public boolean isBypassCheckSum;
    public boolean isRootedDeviceAllowed;
    public boolean isSSLByPassRequired;
    public boolean isBackgroundSyncEnabled;
    public boolean syncSequentially;
    /**
     * The only int setting; there is no range check, so any value, including zero or a negative
     * one, is stored.
     */
    public int autoSyncDuration;
    @Nullable
    public String clientSecret;
    @Nullable
    public String databaseName;
    @Nullable
    public String encriptionMode;
    @Nullable
    public String[] sslCertificatePaths;
    @Nullable
    public String storageId;

    @NotNull
    public  final String getAppId() {
        return this.appId;
    }

    @NotNull
    public final String getAppSecret() {
        return this.appSecret;
    }

    public final int getAutoSyncDuration() {
        return this.autoSyncDuration;
    }

    @Nullable
    public final String getClientSecret() {
        return this.clientSecret;
    }

    @Nullable
    public final String getDatabaseName() {
        return this.databaseName;
    }

    @Nullable
    public final String getEncriptionMode() {
        return this.encriptionMode;
    }

    @NotNull
    public  final String getLoginActivityName() {
        return this.loginActivityName;
    }

    @NotNull
    public  final String getOrgId() {
        return this.orgId;
    }

    @NotNull
    public  final String getPlatwareURL() {
        return this.platwareURL;
    }

    @Nullable
    public final String[] getSslCertificatePaths() {
        return this.sslCertificatePaths;
    }

    @Nullable
    public final String getStorageId() {
        return this.storageId;
    }

    public final boolean getSyncSequentially() {
        return this.syncSequentially;
    }

    /**
     * Read by CallServerInit to decide whether the init request list gets a PWSYNCCONFIG entry.
     */
    public final boolean isBackgroundSyncEnabled() {
        return this.isBackgroundSyncEnabled;
    }

    public final boolean isBypassCheckSum() {
        return this.isBypassCheckSum;
    }

    public final boolean isRootedDeviceAllowed() {
        return this.isRootedDeviceAllowed;
    }

    public final boolean isSSLByPassRequired() {
        return this.isSSLByPassRequired;
    }

    public final void setAppId(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        // StringsKt.isBlank is true for empty or whitespace-only text, so "" and "   " both throw
        // and the old id stays. Any other value updates both copies.
        if (StringsKt.isBlank((CharSequence)value)) {
            throw new IllegalArgumentException("App id is not valid");
        } else {
            this._appId = value;
            this.appId = value;
        }
    }

    public final void setAppSecret(@NotNull String appSecret) {
        // Only a non-null check, so an empty string is accepted.
        Intrinsics.checkParameterIsNotNull(appSecret, "<set-?>");
        this.appSecret = appSecret;
    }

    public final void setAutoSyncDuration(int autoSyncDuration) {
        this.autoSyncDuration = autoSyncDuration;
    }

    public final void setBackgroundSyncEnabled(boolean isBackgroundSyncEnabled) {
        this.isBackgroundSyncEnabled = isBackgroundSyncEnabled;
    }

    public final void setBypassCheckSum(boolean isBypassCheckSum) {
        this.isBypassCheckSum = isBypassCheckSum;
    }

    public final void setClientSecret(@Nullable String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public final void setDatabaseName(@Nullable String databaseName) {
        this.databaseName = databaseName;
    }

    public final void setEncriptionMode(@Nullable String encriptionMode) {
        this.encriptionMode = encriptionMode;
    }

    public final void setLoginActivityName(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (StringsKt.isBlank((CharSequence)value)) {
            throw new IllegalArgumentException("Illegal Login Activity name.");
        } else {
            this._loginActivityName = value;
            this.loginActivityName = value;
        }
    }

    public final void setOrgId(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (StringsKt.isBlank((CharSequence)value)) {
            throw new IllegalArgumentException("Org id is not valid");
        } else {
            this._orgId = value;
            this.orgId = value;
        }
    }

    public final void setPlatwareURL(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        // Only blankness is checked; the text is not parsed as a URL.
        if (StringsKt.isBlank((CharSequence)value)) {
            throw new IllegalArgumentException("Illegal Url");
        } else {
            this._platwareURL = value;
            this.platwareURL = value;
        }
    }

    public final void setRootedDeviceAllowed(boolean isRootedDeviceAllowed) {
        this.isRootedDeviceAllowed = isRootedDeviceAllowed;
    }

    public final void setSSLByPassRequired(boolean isSSLByPassRequired) {
        this.isSSLByPassRequired = isSSLByPassRequired;
    }

    public final void setSslCertificatePaths(@Nullable String[] sslCertificatePaths) {
        // null is accepted and clears the paths, and a zero-length array throws. Any other array
        // is stored as given, without checking its entries.
        if (sslCertificatePaths != null) {
            boolean isEmpty = false;
            if (sslCertificatePaths.length == 0) {
                isEmpty = true;
            }

            if (isEmpty) {
                throw new IllegalArgumentException("SSL Certificate paths cannot be blank");
            }
        }

        this.sslCertificatePaths = sslCertificatePaths;
    }

    public final void setStorageId(@Nullable String storageId) {
        this.storageId = storageId;
    }

    public final void setSyncSequentially(boolean syncSequentially) {
        this.syncSequentially = syncSequentially;
    }
}
