package dalteza

import java.util.HashMap

interface ResponseCallback2 {
   /**
    * requestID tells which request this result answers; outPutJson values may be null.
    */
   fun onResponse(requestID: Int, responseCode: Int, outPutJson: HashMap<String, Any?>)

}
