/*
 * Reads one stored object, chosen by logType, from DbMiddleware on a background thread and shows
 * it as JSON in a JsonRecyclerView that has scaling enabled and sits inside a horizontal scroll
 * view. onCreateView inflates the layout and sets up the list before the read thread starts, so
 * the fields exist when the result is posted back to the UI thread for binding. A touch listener
 * stops the scroll view from taking multi-finger gestures while extra pointers are down.
 */
package dalteza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.recyclerview.widget.RecyclerView
import dataon.decimal.Logs.business_logs.JsonRecyclerView
import dataon.decimal.R.id as IdResources
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.charset.Charset

/**
 * logType picks the entry that is read: 1 reads "TEMP_OBJ", 2 reads "USER_SESSION_OBJECT", and any
 * other value reads AppConstants.PARENT_ENTITY_ID.
 */
class BusinessLogFragment(val logType : Int) : BaseFragment() {


    /**
     * Set in onCreateView and then used by the touch listener, so onCreateView must run before any
     * touch arrives.
     */
    private lateinit var horizontalScrollView: HorizontalScrollView
    private lateinit var jsonRecyclerView: JsonRecyclerView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v : View = inflater.inflate(
            R.layout.fragment_business_log,
            container,
            false
        )
        horizontalScrollView = v.findViewById(IdResources.horizontal_scrollview)
        jsonRecyclerView = v.findViewById(IdResources.rv_json)
        jsonRecyclerView.setScaleEnable(true)
        jsonRecyclerView.setTextSize(16f)
        // Keep the scroll view from intercepting multi-touch gestures on the list
        jsonRecyclerView.addOnItemTouchListener(object :RecyclerView.OnItemTouchListener{
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The AND leaves the value equal to e.actionMasked, because the masked action's
                // bits are a subset of e.action.
                val actionMasked = e.action and e.actionMasked
                when(actionMasked){
                    // When a second finger goes down, the scroll view stops intercepting, so the
                    // list receives the whole gesture.
                    MotionEvent.ACTION_POINTER_DOWN ->{
                        horizontalScrollView.requestDisallowInterceptTouchEvent(true)
                    }
                    // When a non-primary finger lifts, the scroll view may intercept again; a
                    // plain single-finger ACTION_UP changes nothing here.
                    MotionEvent.ACTION_POINTER_UP -> {
                        horizontalScrollView.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // Returning false lets the list handle every event normally, so onTouchEvent below
                // is never called for this listener.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
        Thread(Runnable {
            try {
                val entry = when(logType){
                    1 -> "TEMP_OBJ"
                    2 -> "USER_SESSION_OBJECT"
                    else -> AppConstants.PARENT_ENTITY_ID
                }
                // If the fragment is detached, the read is skipped and nothing is bound.
                val data = DbMiddleware.getObjectData(getActivity()?.applicationContext ?: return@Runnable,entry)
                // The text goes through a byte round trip and is decoded again as UTF-8; for a
                // ByteArrayInputStream, available() is the full length, so the single read fills
                // the buffer (for "{}" both are 2).
                val stream = ByteArrayInputStream(data.toByteArray())
                val buffer = ByteArray(stream.available())
                stream.read(buffer)
                val str = String(buffer,Charset.forName("utf8"))
                stream.close()
                // If the activity is gone by the time the read finishes, the bind is skipped.
                getActivity()?.runOnUiThread(Runnable {
                    jsonRecyclerView.bindJson(str)
                })
            }catch (e: IOException){
                e.printStackTrace()
            }
        }).start()
        return v
    }
}
