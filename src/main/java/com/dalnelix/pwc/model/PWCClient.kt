/*
 * Declares the client contract: running batches of requests with results delivered to a
 * ResponseCallback3, lookups of stored properties and identifiers, setup of header and interface
 * parameters, opening the sync screen, and a session check.
 */
package com.dalnelix.pwc.model

import android.content.Context
import dalteza.ResponseCallback3
import dalteza.RequestItem
import dalteza.Response2
import dalteza.SyncDatabase
import java.util.ArrayList
import java.util.HashMap

abstract class PWCClient {
    companion object {
        /**
         * Each call builds a new PWCClinentImpl and nothing is cached here, though the held-call
         * state in the implementation's companion is shared by every instance.
         */
        @JvmStatic
        fun getInstance(context: Context): PWCClinentImpl {
            return PWCClinentImpl(context)
        }
    }

    abstract fun execute(callback: ResponseCallback3<ArrayList<Response2>>, requests: ArrayList<RequestItem>)
    abstract fun execute(callback: ResponseCallback3<ArrayList<Response2>>, vararg requests: RequestItem)

    abstract fun getPropertyValue(property: String): String
    abstract fun getDAO(): SyncDatabase?
    abstract fun openSyncScreen(useBgImage: String, syncIds: Int, appId: Int)
    abstract fun setHeaderInterfaceParam(defaultHeaderParams: HashMap<String, String>? = null, defaultInterfaceParam: HashMap<String, String>? = null, defaultMode: Boolean = true)
    abstract fun getAppId(): String
    abstract fun getOrgId(): String
    abstract fun getStorageId(): String
    abstract fun getClientSecret(): String
    abstract fun isSessionExpired(): Boolean

}
