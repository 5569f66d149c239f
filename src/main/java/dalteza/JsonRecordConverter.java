/*
 * Declares one method that turns a JsonRecord into a JSONObject, given a success flag.
 */
package dalteza;

import org.json.JSONObject;

public interface JsonRecordConverter {

    JSONObject toJson(JsonRecord jsonRecord, boolean isSuccessResponse);
}
