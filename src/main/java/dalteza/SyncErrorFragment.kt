/*
 * A fragment that shows, for one sync table, each distinct error remark of rows whose sync flag is
 * 'E' and how many rows carry it. newInstance packs the table description and two ints into the
 * arguments, and onCreate unpacks them. onCreateView binds the views before setupViews wires up
 * the list and the refresh icon. updateTableBO runs the grouped query in a coroutine, reads the
 * cursor through readErrors and hands the list to the adapter inside a coroutine launched on the
 * main dispatcher. Tapping refresh re-runs sync for the table's process, raising the activity's
 * sync counter first and lowering it when sync reports success or an error.
 */
package dalteza

import android.app.Fragment
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnelix.R
import com.dalnelix.pwc.model.SyncTableBO
import com.dalnelix.pwc.sync.syncUI.SyncActicity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SyncErrorFragment : Fragment() {

    /**
     * Assigned only in onCreate from the arguments, and used by the query, the title and each
     * ErrorItem.
     */
    private lateinit var tableBo: SyncTableBO
    private lateinit var rclView: RecyclerView
    private lateinit var imgRefresh: ImageView
    private lateinit var adapter: ErrorListAdapter
    private lateinit var txtTableName: TextView
    /**
     * Both ints are read from the arguments under keys from SyncFragmentArgs and passed to
     * ErrorListAdapter as they are.
     */
    private var intParam1: Int = 0
    private var intParam2: Int = 0

    /**
     * Column 0 is the error remark and column 1 the count, in the order of the select in
     * updateTableBO; the cursor is closed after its last row, and a null cursor gives an empty
     * list.
     */
    private fun readErrors(cursor: Cursor?): ArrayList<ErrorItem> {
        val errors = ArrayList<ErrorItem>()
        cursor?.let {
            it.moveToFirst()
            while (!it.isAfterLast) {
                val errorRemark = cursor.getString(0)
                val count = cursor.getInt(1)
                val rule = ErrorItem(errorRemark, count, tableBo.tablename!!)
                errors.add(rule)
                it.moveToNext()
            }
            it.close()
        }
        return errors
    }

    private fun setupViews() {
        var activity = this.activity;
        // Show the table name
        txtTableName.text = tableBo.tablename;
        // Set up the RecyclerView
        adapter = ErrorListAdapter(activity,ArrayList(), intParam1, intParam2)
        // The adapter starts with an empty list and is filled once the query in updateTableBO
        // returns.
        rclView.layoutManager = LinearLayoutManager(activity)
        rclView.adapter = adapter
        updateTableBO()
        imgRefresh.setOnClickListener {
            // Refresh does nothing when the table has no process name.
            if (tableBo.processName != null) {
                val syncActicity = activity as SyncActicity
                // The counter goes up before sync starts and comes down in onSuccess() or onError,
                // so each refresh is expected to end in one of them.
                syncActicity.setSyncCounter(syncActicity.getSyncCounter2() + 1)
                val syncRunner = SyncRunner(syncActicity)
                syncRunner.syncProcesses(
                    arrayListOf(tableBo.processName!!), object : SyncCallback {
                        override fun onSuccess() {
                            try {
                                // The activity is cast again inside the callback, and if the cast
                                // or the snackbar call throws, the exception is only logged.
                                val syncActicity = activity as SyncActicity
                                syncActicity.showSnackbar("Synced completed")
                                syncActicity.setSyncCounter(syncActicity.getSyncCounter2() - 1)
                            } catch (ex: java.lang.Exception) {
                                Logger2.log(this@SyncErrorFragment.tag, ex.message)
                            }
                        }

                        // The result string is ignored, and the error counts are reloaded.
                        override fun onSuccess(results: String?) {
                            updateTableBO()
                        }

                        override fun onError(error: String) {
                            try {
                                val syncActicity = activity as SyncActicity
                                syncActicity.showSnackbar(error)
                                syncActicity.setSyncCounter(syncActicity.getSyncCounter2() - 1)
                            } catch (ex: java.lang.Exception) {
                                Logger2.log(this@SyncErrorFragment.tag, ex.message)
                            }
                        }
                    })
            }
        }

    }

    private fun updateTableBO() {
        DefaultControlProvider.launch {
            try {
                // One runInTransaction call holds both steps: the first lambda opens the cursor
                // and the second turns it into ErrorItems.
                val syncDatabase = AppContainer.getInstance(activity).getDatabase();
                // The query groups rows flagged 'E' by their error remark column, giving one row
                // per remark with its count; the table and column names go into the SQL text as
                // they are.
                val errors = syncDatabase?.runInTransaction(
                { db ->
                    db?.rawQuery("select ${tableBo.errorRemarksColumn},count(1) from ${tableBo.tablename} where ${tableBo.syncFlagColumnName} = 'E' group by ${tableBo.errorRemarksColumn} ", null)
                }, {
                    cursor -> readErrors(cursor)
                })
                // The adapter is updated in its own launch on the main thread, after the query
                // has returned.
                DefaultControlProvider.launch(Dispatchers.Main) {
                    // A null database or result leaves the adapter's current list in place.
                    if (errors != null) {
                        adapter.listErrorCount = errors
                        adapter.notifyDataSetChanged()
                    }
                }
            } catch (ex: Exception) {
                // Any failure in the query is logged under TAG, and the list stays as it was.
                Logger2.log(TAG, ex.message, ex)
            }
        }
    }

    companion object {
        const val TAG = "SyncErrorFragment"
        /**
         * The arguments go into a Bundle so onCreate can read them back, including when the
         * fragment is recreated.
         */
        fun newInstance(param1: SyncTableBO, intParam1: Int, intParam2: Int): SyncErrorFragment {

            val fragment = SyncErrorFragment()
            val args = Bundle()
            args.putSerializable("param1", param1)
            args.putInt(SyncFragmentArgs.ArgumentKeys.intParam1Key(), intParam1)
            args.putInt(SyncFragmentArgs.ArgumentKeys.intParam2Key(), intParam2)

            fragment.arguments = args

            return fragment
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // tableBo is set only here, so setupViews and the query depend on the arguments that
            // newInstance sets.
            tableBo = (it.getSerializable("param1") as SyncTableBO)
            intParam1 = it.getInt(SyncFragmentArgs.ArgumentKeys.intParam1Key())
            intParam2 = it.getInt(SyncFragmentArgs.ArgumentKeys.intParam2Key())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view: View? = inflater?.inflate(R.Layout2.fragment_table_errors, container, false)
        // The !! makes a null inflater or view throw here, which lets the next lookups use view
        // directly.
        rclView = view?.findViewById<RecyclerView>(R.Id.listGroup)!!
        imgRefresh = view.findViewById(R.Id.imgRefresh)
        txtTableName = view.findViewById(R.Id.txt_tableName)

        // setupViews needs all three views bound first, and it starts the first load of errors.
        setupViews()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
