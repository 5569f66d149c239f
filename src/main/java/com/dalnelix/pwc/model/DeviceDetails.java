/*
 * Serializable holder for the phone's identifiers and its make, model and Android version, each
 * with a plain getter and setter. CallServerInit takes an instance from the shared container and
 * stores it in the PlatwareProperties it saves.
 */
package com.dalnelix.pwc.model;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Every field starts null and no setter checks its value, so readers must handle null for each of
 * the five.
 */
public final class DeviceDetails implements Serializable {
    @Nullable
    public String imeiNumber;
    @Nullable
    public String simId;
    @Nullable
    public String deviceMake;
    @Nullable
    public String deviceModel;
    @Nullable
    public String androidVersion;

    @Nullable
    public final String getAndroidVersion() {
        return this.androidVersion;
    }

    @Nullable
    public final String getDeviceMake() {
        return this.deviceMake;
    }

    @Nullable
    public final String getDeviceModel() {
        return this.deviceModel;
    }

    @Nullable
    public final String getImeiNumber() {
        return this.imeiNumber;
    }

    @Nullable
    public final String getSimId() {
        return this.simId;
    }

    public final void setAndroidVersion(@Nullable String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public final void setDeviceMake(@Nullable String deviceMake) {
        this.deviceMake = deviceMake;
    }

    public final void setDeviceModel(@Nullable String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public final void setImeiNumber(@Nullable String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public final void setSimId(@Nullable String simId) {
        this.simId = simId;
    }
}
