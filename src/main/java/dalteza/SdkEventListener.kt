package dalteza

/** Receives the events an SDK the form launched reports while it runs. */
interface SdkEventListener {
    fun onSdkEvent(requestType: Int, eventType: Int, dataMap: HashMap<String, Any>)
}
