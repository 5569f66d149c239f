/*
 * Wraps a callback as a no-argument action that reports a newer-version failure each time it is
 * invoked.
 */
package com.dalnelix.pwc.model

import dalteza.Response2
import dalteza.ResponseCallback3

class NewerVersionAction(private val callback: ResponseCallback3<ArrayList<Response2>>) :
    () -> Unit {

    override fun invoke() {
        callback.onFailure("Newer version available.")
    }
}
