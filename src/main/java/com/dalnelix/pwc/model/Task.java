/*
 * Lists five operation kinds, INIT through KILL_ALL_SESSION, as bare constants.
 */
package com.dalnelix.pwc.model;

public enum Task {
    INIT,
    SERVICE,
    AUTHENTICATE,
    LOGOUT,
    KILL_ALL_SESSION
}
