/*
 * Contract for a string key-value store that is initialised, restored and cleared against a
 * Context and loaded into a FormViewPresenter.
 */
package dalteza;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to describe what a JsonStorage should implement
 */
public interface JsonStorage {
    void clear() ;
    void init(Context packageContext) ;
    void put(String key, String value) ;
    /**
     * Implementations may throw JSONException from restore.
     */
    void restore(Context packageContext) throws JSONException ;
    void load(FormViewPresenter presenter, ArrayList<JSONObject> data) ;
}
