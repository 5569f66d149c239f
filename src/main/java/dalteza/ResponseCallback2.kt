package dalteza

import java.util.HashMap

interface ResponseCallback2 {
   /**
    * requestID tells which request this result answers.
    */
   fun onResponse(requestID: Int, responseCode: Int, outPutJson: HashMap<String, Any>)

}
