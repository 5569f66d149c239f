/*
 * Holds one client's connection and session settings as a mutable, serializable bag of values: key
 * material, identifiers, a token, version and platform strings, default parameter maps and two
 * nested objects. Every field is public and also has a plain getter and setter, so callers can
 * read or write either way with the same effect. No method here validates or derives anything.
 * Three fields start with fixed defaults, and the rest start as null or false until a caller fills
 * them.
 */
package com.dalnelix.pwc.model;

import java.io.Serializable;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Java serialization writes every non-transient field, so when deviceDetails or initParams is
 * non-null its class must itself be Serializable, or writing fails with NotSerializableException.
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and any field
 * change makes instances written earlier unreadable.
 */
public final class PlatwareProperties implements Serializable {
    public @Nullable String exponent;

    public @Nullable String modulus;

    public @Nullable String key;

    public @Nullable String loginId;

    public @Nullable String registrationId;

    public @Nullable String installationTimeStamp;

    public @Nullable String token;

    /**
     * Starts at "2.0" and keeps that value unless setPlatwareVersion or a direct field write
     * replaces it.
     */
    public @NotNull String platwareVersion = "2.0";

    /**
     * The getter is also named isSessionExpired, which Java allows because fields and methods live
     * in separate namespaces.
     */
    public boolean isSessionExpired;

    public @Nullable DeviceDetails deviceDetails;

    public @Nullable String pwClientVersion;
    public @Nullable HashMap<String, String> defaultInterfaceParam;
    public @Nullable HashMap<String, String> defaultHeaderParam;

    public @NotNull String platform = "ANDROID";
    public @NotNull String platwareConfigVersion = "1.0";

    public @Nullable InitParams initParams;

    /**
     * Returns the map itself rather than a copy, so entries a caller puts into the result also
     * change this object's header defaults; getDefaultInterfaceParam behaves the same way.
     */
    public final @Nullable HashMap<String, String> getDefaultHeaderParam() {
        return this.defaultHeaderParam;
    }

    public final @Nullable HashMap<String, String> getDefaultInterfaceParam() {
        return this.defaultInterfaceParam;
    }

    public final @Nullable DeviceDetails getDeviceDetails() {
        return this.deviceDetails;
    }

    public final @Nullable String getExponent() {
        return this.exponent;
    }

    public final @Nullable InitParams getInitParams() {
        return this.initParams;
    }

    public final @Nullable String getInstallationTimeStamp() {
        return this.installationTimeStamp;
    }

    public final @Nullable String getKey() {
        return this.key;
    }

    public final @Nullable String getLoginId() {
        return this.loginId;
    }

    public final @Nullable String getModulus() {
        return this.modulus;
    }

    public final @NotNull String getPlatform() {
        return this.platform;
    }

    public final @NotNull String getPlatwareConfigVersion() {
        return this.platwareConfigVersion;
    }

    public final @NotNull String getPlatwareVersion() {
        return this.platwareVersion;
    }

    public final @Nullable String getPwClientVersion() {
        return this.pwClientVersion;
    }

    public final @Nullable String getRegistrationId() {
        return this.registrationId;
    }

    public final @Nullable String getToken() {
        return this.token;
    }

    public final boolean isSessionExpired() {
        return this.isSessionExpired;
    }

    public final void setDefaultHeaderParam(@Nullable HashMap<String, String> defaultHeaderParam) {
        this.defaultHeaderParam = defaultHeaderParam;
    }

    public final void setDefaultInterfaceParam(@Nullable HashMap<String, String> defaultInterfaceParam) {
        this.defaultInterfaceParam = defaultInterfaceParam;
    }

    public final void setDeviceDetails(@Nullable DeviceDetails deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public final void setExponent(@Nullable String exponent) {
        this.exponent = exponent;
    }

    public final void setInitParams(@Nullable InitParams initParams) {
        this.initParams = initParams;
    }

    public final void setInstallationTimeStamp(@Nullable String installationTimeStamp) {
        this.installationTimeStamp = installationTimeStamp;
    }

    public final void setKey(@Nullable String key) {
        this.key = key;
    }

    public final void setLoginId(@Nullable String loginId) {
        this.loginId = loginId;
    }

    public final void setModulus(@Nullable String modulus) {
        this.modulus = modulus;
    }

    public final void setPlatform(@NotNull String platform) {
        this.platform = platform;
    }

    public final void setPlatwareConfigVersion(@NotNull String platwareConfigVersion) {
        this.platwareConfigVersion = platwareConfigVersion;
    }

    public final void setPlatwareVersion(@NotNull String platwareVersion) {
        this.platwareVersion = platwareVersion;
    }

    public final void setPwClientVersion(@Nullable String pwClientVersion) {
        this.pwClientVersion = pwClientVersion;
    }

    public final void setRegistrationId(@Nullable String registrationId) {
        this.registrationId = registrationId;
    }

    public final void setSessionExpired(boolean isSessionExpired) {
        this.isSessionExpired = isSessionExpired;
    }

    public final void setToken(@Nullable String token) {
        this.token = token;
    }
}
