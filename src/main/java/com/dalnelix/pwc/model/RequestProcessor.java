/*
 * Two request processing modes, BATCH and OLTP, with no further members.
 */
package com.dalnelix.pwc.model;

public enum RequestProcessor {
    BATCH,
    OLTP
}
