/*
 * Filters a cursor-backed list by asking the client for everything: performFiltering runs the
 * client's query and wraps the resulting cursor as the filter result, and publishResults hands
 * that cursor back to the client. Android's Filter runs the first step off the UI thread and the
 * second on it, so runQuery must tolerate a background thread while changeCursor runs where the UI
 * can be updated.
 */
package dalteza;

import android.database.Cursor;
import android.widget.Filter;

/**
 * <p>Filter that hands the cursor work to a CursorFilter.CursorFilterClient,
 * passed to the constructor.</p>
 */
public class CursorFilter extends Filter {
    public CursorFilterClient mClient;

    public interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);
        Cursor runQuery(CharSequence constraint);
        Cursor getCursor();
        void changeCursor(Cursor cursor);
    }

    public CursorFilter(CursorFilterClient client) {
        mClient = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return mClient.convertToString((Cursor) resultValue);
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = mClient.runQuery(constraint);

        FilterResults results = new FilterResults();
        // A null cursor from runQuery is reported as zero results with null values rather than as
        // an error.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = mClient.getCursor();

        // A null result leaves the client's current cursor in place, and the same cursor object
        // coming back is not passed to changeCursor a second time.
        if (results.values != null && results.values != oldCursor) {
            mClient.changeCursor((Cursor) results.values);
        }
    }
}
