/*
 * Three calling types; CallServerInit marks its register request with PR_PR.
 */
package com.dalnelix.pwc.model;

public enum CallingType {
    PR_PR,
    ER_ER,
    ER_PR;

    private CallingType() {
    }
}
