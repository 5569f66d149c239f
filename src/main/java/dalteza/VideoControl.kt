/*
 * Renders a video form control. renderFormControl inflates the layout, fills in or hides the
 * caption, and sizes the frame from a height percentage. It then evaluates the control's attribute
 * expression to find a video source. A result starting with "http" is played directly; any other
 * result is looked up by name in tb_image_data_obj. playVideo loads the URI, stores a fresh
 * MediaController in a field, and makes touches toggle playback. PreparedListener reads that
 * shared controller when the player is ready and when the video size changes. Most other overrides
 * pass `this` to FormFieldUtils. renderFormControl must run before getCurrentData, because it is
 * what sets the lateinit data.
 */
package dalteza

import android.media.MediaPlayer
import android.net.Uri
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VideoControl : FormFieldRenderer {
    /**
     * Being lateinit, reading this through getCurrentData before setCurrentControlData has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var currentControlData: JSONObject
    /**
     * Null until the first playVideo call, and replaced on every call. The touch handler and
     * VideoSizeListener read it with a non-null assertion at event time. They are registered only
     * after playVideo assigns it, so they see the latest controller.
     */
    private var mediaController: MediaController? = null

    fun bindControl(
        mFormViewPresenter: FormViewPresenter,
        currentControlData: JSONObject,
        view: View,
        other: View?,
        preventBindingEvents: Boolean,
        activity: HostActivity
    ) {
        FormFieldUtils.applyVisibility(
            this,
            mFormViewPresenter, currentControlData, view, other, preventBindingEvents, activity
        )
    }

    fun shouldShowTooltip(): Boolean {
        return FormFieldUtils.hasTooltip(this)
    }

    override fun buildLabel(label: String): Spanned {
        return FormFieldUtils.toHtmlSpanned(this, label)
    }

    override fun getCurrentData(): JSONObject {
        return currentControlData
    }

    override fun renderFormButtons(
        mFormsLayoutll: LinearLayout,
        currentFormButtonData: ArrayList<JSONObject>,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject, activity: HostActivity, preventBindingEvents: Boolean, buttonType: String
    ) {
        FormFieldUtils.onFormButtons(
            this, mFormsLayoutll, currentFormButtonData, mFormViewPresenter,
            mCurrentData, activity, preventBindingEvents,
            buttonType
        )
    }

    override fun hasKey(jsonObject: JSONObject, key: String, hasKey: Boolean): Boolean {
        return FormFieldUtils.hasKey(this, jsonObject, key, hasKey)
    }

    /**
     * The result is used only when the percentage is non-zero. With 0, the frame keeps its
     * inflated layout height.
     */
    fun computeVideoHeight(
        heightPercentage: Int,
        mCurrentData: JSONObject,
        activity: HostActivity
    ): Int {
        return FormFieldUtils.calculateHeightPercent(
            this, heightPercentage, mCurrentData, activity
        )
    }

    override fun optKeyString(
        jsonObject: JSONObject, key: String, hasOptKey: Boolean
    ): String {
        return FormFieldUtils.optKeyString(this, jsonObject, key, hasOptKey)
    }

    @Throws(JSONException::class)
    override fun appendToArray(arr: JSONArray, value: Any?) {
        FormFieldUtils.appendToArray(this, arr, value)
    }

    override fun buildCaption(jsonObject: JSONObject, activity: HostActivity): Spanned {
        return FormFieldUtils.buildCaption(this, jsonObject, activity)
    }

    fun setCurrentControlData(jsonObject: JSONObject) {
        currentControlData = jsonObject
    }

    fun getMediaController(): MediaController? {
        return mediaController
    }

    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject, activity: HostActivity, count: Int, preventBindingEvents: Boolean
    ) {
        setCurrentControlData(currentControlData)

        val mControlID = currentControlData.optString("CONTROL_ID")
        val inflater = activity.layoutInflater
        // The layout is inflated without attaching, then added explicitly. This appends the
        // control after any controls already in mFormsLayoutll, which is how count-ordered
        // rendering stacks them.
        val viewParent = inflater.inflate(R.layout.video_control, mFormsLayoutll, false)
        mFormsLayoutll.addView(viewParent)

        val mControlLinearLayout =
            viewParent.findViewById(dataon.decimal.R.id.main_layout) as LinearLayout
        // The cast is nullable, but the resize below uses !!. If the layout lacks video_layout and
        // a non-zero percentage is set, that line throws.
        val video_framelayout =
            viewParent.findViewById(dataon.decimal.R.id.video_layout) as FrameLayout?

        mControlLinearLayout.clearFocus()

        val mTextViewCaption = viewParent.findViewById(dataon.decimal.R.id.textview_caption) as TextView

        // optString gives "" for a missing CAPTION. The caption view is filled only when
        // AppUtils2.isBlankValue rejects the value; otherwise it is set to GONE, so it takes no
        // space.
        if (!AppUtils2.isBlankValue(currentControlData.optString("CAPTION")))
            mTextViewCaption.text = buildCaption(currentControlData, activity)
        else
            mTextViewCaption.visibility = View.GONE

        val videoPlayer_tooltip =
            viewParent.findViewById(dataon.decimal.R.id.video_control_tool_tip_info) as LinearLayout
        val videoView = viewParent.findViewById(dataon.decimal.R.id.videoView) as VideoView

        // optInt returns 0 when the key is missing or unparsable. For example, an absent
        // VP_HEIGHT_PERCENTAGE gives 0, and the resize below is skipped.
        val vpHeightPercentage = currentControlData.optInt("VP_HEIGHT_PERCENTAGE")
        // Only the exact string "Y" auto-starts the video in PreparedListener. "y" or a missing
        // key ("") leaves it paused until tapped.
        val startVideoByDefault = currentControlData.optString("START_VIDEO_BY_DEFAULT")

        val computedVideoHeight = computeVideoHeight(
            vpHeightPercentage, mCurrentData,
            activity
        )

        if (vpHeightPercentage != 0) {
            video_framelayout!!.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                computedVideoHeight
            )
        }

        bindControl(
            mFormViewPresenter,
            currentControlData,
            mControlLinearLayout, null, preventBindingEvents,
            activity
        )

        // A missing DEFAULT_ENABLE reads as "", which is not "N", so the control counts as
        // enabled. Only "N" skips the id assignment and source resolution. The tooltip listener
        // below is still attached either way.
        if (currentControlData.optString("DEFAULT_ENABLE") != "N") {

            mControlLinearLayout.tag = "" + mControlID
            // The same id is stored as a string tag and as the numeric view id. Integer.parseInt
            // throws NumberFormatException for a missing ("") or non-numeric CONTROL_ID, such as
            // "12a".
            mControlLinearLayout.id = Integer.parseInt(mControlID)

            val value = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
            // refresh runs just before getSelectedValues is read. The expression is therefore
            // evaluated against the presenter's values as they are after that call.
            mFormViewPresenter.refresh()
            val evaluateExpressionResult =
                Utils.evaluateExpression(value,
                    mFormViewPresenter.getSelectedValues(),
                    activity)
            // The !! throws NullPointerException if evaluation yields null. In that case no lookup
            // or playback happens.
            val image_name = evaluateExpressionResult!!

            if (image_name.startsWith("https") || image_name.startsWith("http")) {
                val videoUrl = image_name.toString()
                playVideo(videoUrl, videoView, activity, startVideoByDefault)
            } else {
                var row: HashMap<String, String>
                var file_type: String?
                var file_path: String
                var rows: ArrayList<HashMap<String, String>>

                // quotes are doubled so the name stays inside the SQL string literal
                var imageObjViewQuery = "Select FILE_TYPE,FILE_PATH\n"
                imageObjViewQuery += "from tb_image_data_obj\n"
                // Example: the name O'Brien becomes 'O''Brien' in the WHERE clause.
                imageObjViewQuery += "where IMAGE_NAME ='" + image_name.replace("'", "''") + "'"
                imageObjViewQuery = imageObjViewQuery.trimIndent()

                // Every matching row is processed in order. Several playable matches call
                // playVideo repeatedly, and the last one becomes the VideoView's URI and the
                // stored controller. Zero rows means nothing is loaded.
                rows = DbMiddleware.queryRows(activity, imageObjViewQuery)
                val imageObjTblSize = rows.size

                for (i in 0 until imageObjTblSize) {
                    row = rows[i]
                    file_type = row["FILE_TYPE"]
                    // Kotlin's toString on a null value yields the text "null". A row with no
                    // FILE_PATH therefore produces that string rather than failing here.
                    file_path = row["FILE_PATH"].toString()

                    // Rows with a null or blank FILE_TYPE are skipped. The match is
                    // case-sensitive: "URL" plays the evaluated name itself, not FILE_PATH; "file"
                    // plays FILE_PATH; any other type is ignored.
                    if (file_type != null) {
                        if (AppUtils2.isBlankValue(file_type)) {
                            continue
                        }
                        when (file_type) {
                            "URL" -> {
                                val videoUrl = image_name.toString()
                                playVideo(
                                    videoUrl, videoView, activity,
                                    startVideoByDefault
                                )

                            }
                            "file" -> {
                                val videoUrl = file_path.toString()
                                playVideo(
                                    videoUrl, videoView, activity,
                                    startVideoByDefault
                                )
                            }
                        }
                    }

                }

            }
        }

        if (shouldShowTooltip()) {
            videoPlayer_tooltip.visibility = View.VISIBLE
        }

        // The listener is attached even when the tooltip was not made visible above. A click
        // passes the whole inflated control and its data to the presenter.
        videoPlayer_tooltip.setOnClickListener(
            TooltipClickListener(
                mFormViewPresenter,
                viewParent,
                currentControlData
            )
        )
    }

    fun playVideo(
        videoUrl: String,
        videoView: VideoView,
        activity: HostActivity,
        start_video_by_default: String
    ) {
        videoView.setVideoURI(Uri.parse(videoUrl))

        // A new controller is created for each call, so a second playVideo on the same control
        // discards the earlier one. Listeners fetch it through getMediaController, so they use the
        // newest.
        mediaController = MediaController(activity)

        videoView.setOnPreparedListener(
            PreparedListener(
                this, start_video_by_default,
                videoView
            )
        )

        // Returning true for every action consumes the gesture from ACTION_DOWN onward. Without
        // that, ACTION_UP would not reach this listener, and no toggle would happen.
        videoView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action != MotionEvent.ACTION_UP) return true
                // Toggling: while playing, a tap pauses and hides the controller; otherwise it
                // starts playback and shows the controller.
                if (videoView.isPlaying()) {
                    videoView.pause()
                    getMediaController()!!.hide()
                } else {
                    videoView.start()
                    getMediaController()!!.show()
                }
                return true
            }
        })

    }

    /**
     * Holds the VideoControl rather than a controller, so the controller is looked up from the
     * field when callbacks fire, not when the listener is built.
     */
    class PreparedListener(
        private val videoControl: VideoControl,
        private val startVideoByDefault: String, private val videoView: VideoView
    ) :
        MediaPlayer.OnPreparedListener {

        override fun onPrepared(player: MediaPlayer) {
            if (startVideoByDefault.equals("Y")) {
                videoView.start()
            }
            // The controller is not attached here. It is attached in the size callback, which the
            // player invokes after preparation whenever the video dimensions are reported.
            player.setOnVideoSizeChangedListener(
                VideoSizeListener(
                    this
                )
            )
        }

        class VideoSizeListener(private val preparedListener: PreparedListener) :
            MediaPlayer.OnVideoSizeChangedListener {
            override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
                // This can fire more than once, for example on a size change. Each time it
                // re-attaches the current controller and re-anchors it to the same VideoView.
                preparedListener.videoView.setMediaController(preparedListener.videoControl.getMediaController())
                preparedListener.videoControl.getMediaController()!!.setAnchorView(preparedListener.videoView)
            }

        }

    }

    /**
     * The listener captures the parent view and data at render time. Later clicks use those values
     * even if the presenter's state has changed.
     */
    class TooltipClickListener(
        private val mFormViewPresenter: FormViewPresenter,
        private val viewParent: View,
        private val currentControlData: JSONObject
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            mFormViewPresenter.attachToView(viewParent, currentControlData)
        }
    }
}
