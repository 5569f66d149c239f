/*
 * Callback for reporting a transaction's type and status, with optional extra data.
 */
package dalteza

import java.util.HashMap

public interface DataTransactionListener {
    fun onDataTransaction(transactionType: Int, status: Int, optionalData : HashMap<String, Any> = HashMap())
}
