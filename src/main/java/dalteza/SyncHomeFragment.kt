/*
 * Shows sync status: counts of unsynced records, unsynced images and errors, the last data and
 * image sync times and counts, and a list of sync groups. onCreateView reads colours and a
 * background-image flag from the arguments, binds the views, wires the clicks and applies the
 * colours. It then builds the presenter with this fragment as its view and asks it to load
 * everything. The showCounts, showLastSyncInfo and showGroups callbacks fill the screen, and
 * showCounts also stores the group-to-tables map that the count clicks and refresh icons read. The
 * host must implement SyncListener, and the refresh icons also need it to be a SyncActicity.
 */
package dalteza

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnelix.R
import com.dalnelix.pwc.model.SyncGroupBO
import com.dalnelix.pwc.model.SyncTableBO
import com.dalnelix.pwc.sync.syncUI.SyncActicity

/**
 * Acts as the SyncHomeView for its presenter and forwards count clicks to the host's SyncListener.
 */
class SyncHomeFragment : Fragment(), SyncHomeView {

    /**
     * Built in bindViews with an empty list; showGroups later swaps in the real groups.
     */
    private lateinit var adapter: InboundAdapter
    /**
     * Assigned in onCreateView after the views are bound, so calling getPresenter earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SyncHomePresenter

    fun getPresenter(): SyncHomePresenter {
        return presenter
    }

    /**
     * Emptied in place, not set to null, when the view is destroyed.
     */
    var cachedMap: HashMap<*, *>? = null

    /**
     * Clears the existing map object, so any other holder of the same reference sees it empty too;
     * a null map is left alone.
     */
    fun clearCachedMap() {
        if (cachedMap != null) {
            cachedMap!!.clear()
        }
    }

    /**
     * These views are assigned in bindViews; touching any of them before onCreateView runs throws.
     */
    lateinit var rclInboundList: RecyclerView
    lateinit var unsyncedRecordCountView: TextView
    lateinit var unsyncedRecordView: TextView
    lateinit var unsyncedImageCountView: TextView
    lateinit var unsyncedImageView: TextView
    lateinit var errorCountView: TextView
    lateinit var unsyncedErrorView: TextView
    lateinit var lastDataSyncTimeLabel: TextView
    lateinit var lastDataSyncCountLabel: TextView
    lateinit var valLastDataSyncCountView: TextView
    lateinit var valLastDataSyncTimeView: TextView
    lateinit var lastImageSyncTimeLabel: TextView
    lateinit var lastImageSyncCountLabel: TextView
    lateinit var valLastImageSyncCountView: TextView
    lateinit var valLastImageSyncTimeView: TextView

    lateinit var topDividerView: View
    lateinit var dividerView: View
    lateinit var imgRefreshError: ImageView
    lateinit var imgRefreshUnsync: ImageView


    /**
     * Set only by showCounts. While it is null, the count clicks and startSync do nothing. Its
     * keys supply the group ids that a refresh syncs.
     */
    private var groupSyncMap: HashMap<SyncGroupBO, ArrayList<SyncTableBO>>? = null
    /**
     * The host, set on attach and cleared on detach, so clicks that arrive after detaching are
     * ignored.
     */
    private var listener: SyncListener? = null
    /**
     * Effective colours after applySyncColors, which may replace the argument values; these are
     * what onCountClicked receives.
     */
    private var textColor: Int = 0
    private var accentColor: Int = 0


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The framework Fragment's onAttach(Context) also calls the Activity overload when a host
        // activity exists, so attachListener can run twice with the same host.
        attachListener(context)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity != null) {
            attachListener(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false; the fragment manager adds the view to the container
        // itself.
        val view = inflater.inflate(R.Layout2.fragment_sync_home, container, false)

        // The fragment must be created with an arguments bundle, or this throws. A missing colour
        // key reads as 0, and a missing flag defaults to "N".
        val textColor =
            arguments!!.getInt(HeaderKeys.ArgumentKeys.textColorKey())
        val accentColor =
            arguments!!.getInt(HeaderKeys.ArgumentKeys.accentColorKey())
        val useBgImage =
            arguments!!.getString(HeaderKeys.ArgumentKeys.useBgImageKey(), "N")
        // These locals shadow the colour fields; only applySyncColors writes the fields.
        bindViews(view, textColor, accentColor , useBgImage)

        // Must come after bindViews, because both this call and applySyncColors use the lateinit
        // views.
        setClickListeners()
        applySyncColors(textColor, accentColor, useBgImage)
        // Uses the application context rather than the activity.
        presenter = SyncHomePresenterImpl(activity!!.applicationContext, this)
        // Runs last because it needs the presenter created on the line above.
        loadScreenInfo()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedMap()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    class NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}

        companion object {
            val instance = NoOpClickListener()
        }
    }

    /**
     * Throws if the fragment is no longer attached, because activity is then null.
     */
    override fun showToast(message: String) {
        Toast.makeText(activity!!.applicationContext, message, Toast.LENGTH_SHORT).show()
    }



    /**
     * Updates the three badges and keeps the map for later clicks; passing a null map disables the
     * count clicks and refresh again.
     */
    override fun showCounts(
        unsyncedRecordCount: Int,
        errorCount: Int,
        unsyncedImageCount: Int,
        map: HashMap<SyncGroupBO, ArrayList<SyncTableBO>>?
    ) {
        unsyncedRecordCountView.text = unsyncedRecordCount.toString()
        unsyncedImageCountView.text = unsyncedImageCount.toString()
        errorCountView.text = errorCount.toString()
        groupSyncMap = map
    }



    override fun showLastSyncInfo(
        lastDataSyncTime: String,
        lastImageSyncTime: String,
        lastDataSyncCount: Int,
        lastImageSyncCount: Int
    ) {
        valLastImageSyncTimeView.text = lastImageSyncTime
        valLastDataSyncTimeView.text = lastDataSyncTime
        valLastDataSyncCountView.text = lastDataSyncCount.toString()
        valLastImageSyncCountView.text = lastImageSyncCount.toString()

    }

    /**
     * A null or empty list hides the list and its divider. Otherwise the adapter's whole list is
     * replaced and fully redrawn.
     */
    override fun showGroups(groups: ArrayList<SyncGroupBO>?) {
        if (groups == null || groups.isEmpty()) {
            rclInboundList.visibility = View.GONE
            dividerView.visibility = View.GONE
            return
        }

        rclInboundList.visibility = View.VISIBLE
        dividerView.visibility = View.VISIBLE
        adapter.groups = groups
        adapter.notifyDataSetChanged()
    }


    fun getTextColor(): Int {
        return textColor
    }

    fun getAccentColor(): Int {
        return accentColor
    }

    /**
     * Loads only while SyncActicity.getActive() is true; otherwise the views keep their layout
     * defaults. It requests counts, then last sync info, then groups.
     */
    fun loadScreenInfo() {
        if (SyncActicity.getActive()) {
            Logger2.log("SyncHomeFragment", "Loading screen info data")
            presenter!!.loadCounts()
            presenter!!.loadLastSyncInfo()
            presenter!!.loadGroups()
        }
    }

    /**
     * Throws a RuntimeException when the host does not implement SyncListener, so attaching to
     * such an activity fails at once.
     */
    fun attachListener(context: Context) {
        if (context is SyncListener) {
            listener = (context as SyncListener)
        } else {
            throw RuntimeException(
                context.toString() +
                    " must implement OnFragmentInteractionListener"
            )
        }
    }

    /**
     * Each cast throws if the id is missing from the layout or names a view of another type.
     */
    fun bindViews(
        view: View,
        textColor: Int,
        accentColor: Int,
        useBgImage: String
    ) {
        rclInboundList = view.findViewById<View>(R.Id.rcl_inbound_List) as RecyclerView
        unsyncedRecordCountView =
            view.findViewById<View>(R.Id.txtUnsynceRecordCount) as TextView
        unsyncedRecordView = view.findViewById<View>(R.Id.txtUnsyncedRecord) as TextView
        unsyncedImageView = view.findViewById<View>(R.Id.txtUnsyncedImages) as TextView
        unsyncedImageCountView =
            view.findViewById<View>(R.Id.txtUnsyncImageCount) as TextView
        errorCountView = view.findViewById<View>(R.Id.txtUnsynceErrorCount) as TextView
        unsyncedErrorView = view.findViewById<View>(R.Id.txtSyncError) as TextView
        dividerView = view.findViewById<View>(R.Id.viewDivider) as View
        topDividerView = view.findViewById<View>(R.Id.viewDiv) as View
        val nestedScrollView = view.findViewById<View>(R.Id.nestedScrollView) as NestedScrollView
        imgRefreshError = view.findViewById<View>(R.Id.imgRefreshSyncError) as ImageView
        imgRefreshUnsync = view.findViewById<View>(R.Id.imageViewUnsyncedRecord) as ImageView
        val imageRefreshUnsyncedImage =
            view.findViewById<View>(R.Id.imageRefreshUnsyncedImage) as ImageView
        valLastDataSyncCountView =
            view.findViewById<View>(R.Id.valLastdataSyncCount) as TextView
        valLastImageSyncCountView =
            view.findViewById<View>(R.Id.valLastImageSyncCount) as TextView
        valLastDataSyncTimeView =
            view.findViewById<View>(R.Id.valLastdataSyncTime) as TextView
        valLastImageSyncTimeView =
            view.findViewById<View>(R.Id.valLastImageSyncTime) as TextView
        lastDataSyncTimeLabel =
            view.findViewById<View>(R.Id.txtlastdataSyncTime) as TextView
        lastDataSyncCountLabel =
            view.findViewById<View>(R.Id.txtlastDataSyncCount) as TextView
        lastImageSyncTimeLabel = view.findViewById<View>(R.Id.txtLastImageSyncTime) as TextView
        lastImageSyncCountLabel =
            view.findViewById<View>(R.Id.txtLastImageSyncCount) as TextView
        // The adapter gets its own colour pair: a flag of "Y" or "y" makes both white, whatever
        // the arguments say.
        var textColor1 = textColor
        var accentColor1 = accentColor
        // With a background image the list is drawn in white
        if (useBgImage.equals("Y", true)) {
            textColor1 = Color.WHITE
            accentColor1 = Color.WHITE
        }

        adapter = InboundAdapter(
            activity,
            ArrayList(),
            this,
            textColor1,
            accentColor1
        )
        // A vertical linear list with smooth scrollbar sizing.
        val syncedTableLayoutManager = LinearLayoutManager(activity)
        syncedTableLayoutManager.orientation = LinearLayoutManager.VERTICAL
        syncedTableLayoutManager.isSmoothScrollbarEnabled = true
        rclInboundList.setLayoutManager(syncedTableLayoutManager)
        rclInboundList.setAdapter(adapter)
    }

    /**
     * Sets the colour fields, then paints the labels. With the flag "Y", text becomes white and
     * accent becomes the sync_count_background_color resource, and the badges keep their layout
     * backgrounds. Otherwise each badge background must be a GradientDrawable, or the cast throws,
     * and is filled with the accent. For example, flag "N" with accent 0xFF2196F3 tints all three
     * badges and the four value texts that blue. Labels and dividers use the text colour.
     */
    fun applySyncColors(textColor: Int, accentColor: Int, useBgImage: String) {
        this.textColor = textColor
        this.accentColor = accentColor
        if (useBgImage.equals("Y", true)) {
            this.textColor = Color.WHITE
            this.accentColor = resources.getColor(R.Color2.sync_count_background_color)
        } else {
            (errorCountView.background as GradientDrawable).setColor(this.accentColor)
            (unsyncedImageCountView.background as GradientDrawable).setColor(this.accentColor)
            (unsyncedRecordCountView.background as GradientDrawable).setColor(this.accentColor)
        }
        unsyncedRecordView.setTextColor(this.textColor)
        unsyncedImageView.setTextColor(this.textColor)
        unsyncedErrorView.setTextColor(this.textColor)
        lastImageSyncCountLabel.setTextColor(this.textColor)
        lastImageSyncTimeLabel.setTextColor(this.textColor)
        lastDataSyncCountLabel.setTextColor(this.textColor)
        lastDataSyncTimeLabel.setTextColor(this.textColor)
        topDividerView.setBackgroundColor(this.textColor)
        dividerView.setBackgroundColor(this.textColor)
        valLastDataSyncTimeView.setTextColor(this.accentColor)
        valLastDataSyncCountView.setTextColor(this.accentColor)
        valLastImageSyncTimeView.setTextColor(this.accentColor)
        valLastImageSyncCountView.setTextColor(this.accentColor)
    }

    /**
     * The record and error labels both send the same call, index 0 with the stored map. The images
     * label uses the shared no-op listener. Both refresh icons start a sync.
     */
    fun setClickListeners() {
        unsyncedErrorView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (groupSyncMap != null && listener != null) {
                    listener!!.onCountClicked(
                        0,
                        groupSyncMap!!,
                        getTextColor(),
                        getAccentColor()
                    )
                }
            }
        })
        unsyncedImageView.setOnClickListener(NoOpClickListener.instance)
        unsyncedRecordView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (groupSyncMap != null && listener != null) {
                    listener!!.onCountClicked(
                        0,
                        groupSyncMap!!,
                        getTextColor(),
                        getAccentColor()
                    )
                }
            }
        })
        imgRefreshUnsync.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // v is the clicked icon; startSync disables it while the sync runs.
                startSync(v!!)
            }
        })
        imgRefreshError.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startSync(v!!)
            }
        })
    }


    /**
     * Does nothing when no map has arrived or it is empty. Otherwise it disables the clicked icon
     * and raises the host's sync counter by one. It then collects every map key's group id, in
     * HashMap iteration order, and hands the list to SyncRunner.syncGroups with the flag true.
     * Both callbacks re-enable the icon and lower the counter.
     */
    private fun startSync(refreshSyncView: View) {
        if (groupSyncMap == null) {
            return
        }
        if (groupSyncMap!!.size > 0) {
            refreshSyncView.isEnabled = false
            // Requires the host to be a SyncActicity, and each group must have a non-null id, or
            // this throws.
            val syncActivity = activity as SyncActicity?
            syncActivity!!.setSyncCounter(syncActivity!!.syncCounter2 + 1)
            val syncApi = SyncRunner(activity!!.applicationContext)
            val groupList = ArrayList<String>()
            for (groupBO in groupSyncMap!!.keys) {
                groupList.add(groupBO.getGroupId()!!)
            }
            syncApi.syncGroups(groupList, true, object : SyncCallback {
                // Re-enables the icon and lowers the counter. While the activity is not destroyed,
                // it reloads all three sections and shows a snackbar. Any exception, such as a
                // null activity after detaching, is only logged.
                override fun onSuccess() {
                    try {
                        refreshSyncView.isEnabled = true
                        val activity = activity as SyncActicity?
                        activity!!.setSyncCounter(activity!!.syncCounter2 - 1)

                        if (!activity.isDestroyed) {
                            presenter!!.loadCounts()
                            presenter!!.loadLastSyncInfo()
                            presenter!!.loadGroups()
                            (activity as SyncActicity?)!!.showSnackbar("Synced completed")
                        }
                        return
                    } catch (e: Exception) {
                        Logger2.log(tag, e.message)
                        return
                    }
                }

                // Acts only while attached: it re-enables the icon, shows the error text in a
                // snackbar and lowers the counter. Exceptions are logged and swallowed.
                override fun onError(error: String) {
                    try {
                        if (activity != null) {
                            refreshSyncView.isEnabled = true
                            (activity as SyncActicity?)!!.showSnackbar(error)
                            val activity = activity as SyncActicity?
                            activity!!.setSyncCounter(activity!!.syncCounter2 - 1)
                            return
                        }
                        return
                    } catch (e: Exception) {
                        Logger2.log(
                            tag,
                            e.message
                        )
                        return
                    }
                }
            })
        }
    }

    companion object {
        /**
         * SQL filters on REC_SYNC_STATUS: unsynced rows have 'N', 'W', an empty string or NULL;
         * error rows have 'E'.
         */
        const val unSyncedWhereClause = "REC_SYNC_STATUS in ('N','W','') or REC_SYNC_STATUS is null"
        const val errorWhereClause = "REC_SYNC_STATUS = 'E'"
    }


}
