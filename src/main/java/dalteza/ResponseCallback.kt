/*
 * Receives an operation's success response, keyed string result, or failure code.
 */
package dalteza

interface ResponseCallback {
    fun onSuccess(response: Any?)
    fun onResult(result: String,recordId:String,key:String)
    fun onFailure(code: String?)
}
