/*
 * Gson type token that keeps the ArrayList<String> element type for deserialization.
 */
package dalteza

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class StringListToken : TypeToken<ArrayList<String>>() {
}
