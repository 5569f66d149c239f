/*
 * Shows a dialog that records one audio clip and plays back either that clip or a file passed in
 * through the arguments. onCreateView reads the arguments and control data, binds the views,
 * applies visibility, wires the clicks and creates the presenter, in that order. Each click goes
 * through onClick into a presenter call, and then into updateRecorderState or updatePlayerState,
 * which switch which buttons are visible. hasInitialFile, hasNewRecording and currentFilePath
 * together decide what the delete buttons remove and what onDismiss reports. setCurrentControlData
 * should be called before the view is created, and setOnDeleteListener before a delete can happen.
 */
package dalteza

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.example.dataonsdkinterface.R as SdkR
import dataon.decimal.CopApplication
import dataon.decimal.R as DecimalR
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.widget.PausableChronometer
import java.io.File
import java.util.HashMap
import org.json.JSONObject

/**
 * Serves as the click listener for every button and as the ControlListener, whose onShow and
 * onHide stop playback or recording.
 */
class AudioRecorderFragment : BaseDialogFragment2(), View.OnClickListener, ControlListener {

    private lateinit var filePath: String
    private lateinit var presenter: AudioRecorderPresenterImpl
    private lateinit var recordStartButton: ImageView
    private lateinit var recordPauseButton: ImageView
    private lateinit var recordStopButton: ImageView
    private lateinit var playStartButton: ImageView
    private lateinit var playPauseButton: ImageView
    private lateinit var playStopButton: ImageView
    private lateinit var recorderCard: CardView
    private lateinit var playerCard: CardView
    private lateinit var timerView: PausableChronometer
    private lateinit var deletePlayerButton: ImageView
    private lateinit var deleteRecorderButton: ImageView
    private lateinit var doneButton: Button
    /**
     * Taken from RECORDER_STYLE: "R" shows only the recorder and "P" only the player; any other
     * value, "RP" by default, always shows the recorder and shows the player once a file exists.
     */
    private var recorderStyle: String? = null
    private var caption: String = ""
    private lateinit var captionView: TextView
    /**
     * True while a file passed in through the arguments is still attached; the delete buttons
     * clear it.
     */
    private var hasInitialFile: Boolean = false
    /**
     * Set only after a stop succeeds, and cleared only by delete; onDismiss reads it to choose
     * what to report.
     */
    private var hasNewRecording: Boolean = false
    /**
     * Starts as the incoming path if there is one; a new recording replaces it, and discarding a
     * new recording resets it to empty.
     */
    var currentFilePath: String = ""
    private var controlData: JSONObject? = null
    lateinit var loginId: String
    /**
     * Called only when an initial file is deleted, so it must be set before that happens, or
     * reading this lateinit throws.
     */
    private lateinit var onDeleteAction: () -> Unit
    private var dismissListener: DismissListener? = null
    private var dataMap: HashMap<*, *>? = null

    interface DismissListener {
        fun onDismissed(path: String)
    }

    override fun onDestroyView() {
        dismissListener = null
        // The listener is cleared first, so no dismiss report goes out during teardown.
        presenter.releaseAll()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, making the dialog full width while its height follows the content.
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
        }
    }

    override fun onPause() {
        // These go through the normal click paths so the buttons stay in step; the stop click
        // returns early when the presenter rejects the elapsed time.
        onClick(recordStopButton)
        onClick(playStopButton)
        super.onPause()
    }

    private fun hasRecordedFile(): Boolean {
        // An initial file counts without a disk check; otherwise the path must exist, and an empty
        // currentFilePath gives File("").exists() == false.
        return hasInitialFile || File(currentFilePath).exists()
    }

    private fun updatePlayerVisibility() {
        when (recorderStyle) {
            "R" -> playerCard.visibility = View.GONE
            "P" -> {
                playerCard.visibility = View.VISIBLE
                // In "P" style the player card always shows, and only its delete button depends on
                // a file being present.
                deletePlayerButton.visibility = if (hasRecordedFile()) View.VISIBLE else View.GONE
            }
            else -> playerCard.visibility =
                if (hasRecordedFile()) View.VISIBLE else View.GONE
        }
    }

    private fun updateRecorderVisibility() {
        when (recorderStyle) {
            "R" -> {
                recorderCard.visibility = View.VISIBLE
                deleteRecorderButton.visibility = if (hasRecordedFile()) View.VISIBLE else View.GONE
            }

            "P" -> recorderCard.visibility = View.GONE
            else -> recorderCard.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            recordStartButton -> {
                try {
                    // A paused recording goes on in its own file.
                    if (presenter.recorder != null) {
                        presenter.resumeRecording()
                        setVisible(recordStartButton, false)
                        setVisible(recordPauseButton, true)
                        return
                    }
                    // The block is handed to confirmOverwrite together with whether an initial or
                    // new file already exists.
                    presenter.confirmOverwrite(hasInitialFile || hasNewRecording) {
                        // Delete runs first so the old file is dropped and the flags reset before
                        // a fresh path is built and recording begins.
                        onClick(deletePlayerButton)
                        currentFilePath = presenter.buildOutputPath(loginId)
                        presenter.startRecording(currentFilePath)
                        updateRecorderState(RecorderState.START)
                    }
                } catch (e: Exception) {
                    e.toString()
                    NotifyUtils
                        .showToast(Utils.getMessage(R.string.erro_start_recorder, "DEF119", CopApplication.getInstance()), activity!!)
                }
            }

            recordPauseButton -> {
                try {
                    presenter.pauseRecording()
                    updateRecorderState(RecorderState.PAUSE)
                } catch (e: Exception) {
                    e.toString()
                }
            }

            recordStopButton -> {
                // When the presenter rejects the elapsed time, nothing is stopped and the recorder
                // keeps its state.
                if (!presenter.isDurationValid(timerView.getElapsedTime())) return
                try {
                    presenter.stopRecording()
                    // Set only when stopRecording succeeds, so the dialog reports
                    // currentFilePath on dismiss.
                    hasNewRecording = true
                } catch (e: Exception) {
                    e.toString()
                }
                // Runs even if stopRecording threw, so the buttons always return to the stopped
                // layout.
                updateRecorderState(RecorderState.STOP)
            }

            playStartButton -> {
                try {
                    // A paused player goes on where it stopped.
                    if (presenter.player != null) presenter.player?.start()
                    else presenter.playFile(currentFilePath)
                    updatePlayerState(RunState.START)
                } catch (e: Exception) {
                    e.toString()
                    // The toast depends on whether a file exists: a player error if it does, a
                    // no-data message if it does not.
                    val message = if (hasRecordedFile()) {
                        Utils.getMessage(R.string.media_player_error, "DEF133", CopApplication.getInstance())
                    } else {
                        Utils.getMessage(R.string.audio_player_no_data, "DEF118", CopApplication.getInstance())
                    }

                    NotifyUtils.showToast(message, activity!!)
                }
            }

            playPauseButton -> {
                // With no player this does nothing, but the buttons still switch to the paused
                // layout.
                presenter.player?.pause()
                updatePlayerState(RunState.PAUSE)
            }

            playStopButton -> {
                try {
                    presenter.releasePlayer()
                    updatePlayerState(RunState.STOP)
                } catch (e: Exception) {
                    e.toString()
                }
            }

            deletePlayerButton, deleteRecorderButton -> {
                // Cases: both flags set removes the initial file through the callback and deletes
                // the new one; initial only calls the callback and keeps currentFilePath; new only
                // deletes the new file; neither just resets the UI.
                if (hasInitialFile && hasNewRecording) {
                    // Remover arquivo antigo e descartar o novo
                    onDeleteAction()
                    presenter.deleteFile(currentFilePath)
                    hasInitialFile = false
                    hasNewRecording = false
                    currentFilePath = ""
                } else if (hasInitialFile) {
                    // Remover arquivo antigo
                    onDeleteAction()
                    hasInitialFile = false
                } else if (hasNewRecording) {
                    // Descartar novo arquivo
                    presenter.deleteFile(currentFilePath)
                    hasInitialFile = false
                    hasNewRecording = false
                    currentFilePath = ""
                }
                // After any delete, the recorder returns to idle, playback stops and both cards
                // are recomputed from the new flags.
                updateRecorderState(RecorderState.NONE)
                onClick(playStopButton)
                updatePlayerVisibility()
                updateRecorderVisibility()
            }

            doneButton -> dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The path goes to the listener only for a recording stopped in this session; an untouched
        // or deleted initial file reports "".
        if (hasNewRecording) dismissListener?.onDismissed(currentFilePath)
        else dismissListener?.onDismissed("")
        super.onDismiss(dialog)
    }

    private fun initPresenter() {
        // The presenter is created only when the fragment is attached; without an activity the
        // lateinit stays unset and later clicks throw.
        activity?.let {
            presenter = AudioRecorderPresenterImpl(it, this, controlData)
            updateRecorderState(RecorderState.NONE)
            updatePlayerState(RunState.NONE)
        }
    }

    private fun applyControlData() {
        controlData?.let {
            // SHOW_TIMER defaults to false; with no control data at all, the timer keeps its
            // layout visibility.
            if (JsonFetcher.fetchBoolean(it, "SHOW_TIMER", false)) {
                timerView.visibility = View.VISIBLE
            } else {
                timerView.visibility = View.GONE
            }
        }
        updatePlayerVisibility()
        updateRecorderVisibility()
    }

    private fun readArguments() {
        filePath = arguments?.getString(getString(SdkR.Strings.path)) ?: ""
        loginId = arguments?.getString(getString(SdkR.Strings.loginId)) ?: ""
        caption = arguments?.getString("caption") ?: ""
        // Reads controlData, so a style set after onCreateView is never picked up here; with no
        // control data the style is "RP".
        recorderStyle = controlData?.optString("RECORDER_STYLE", "RP") ?: "RP"
        // An empty or missing path means there is no initial file and currentFilePath stays "".
        hasInitialFile = filePath.isNotEmpty()
        if (hasInitialFile) {
            currentFilePath = filePath
        }
    }

    private fun setClickListeners() {
        recordStartButton.setOnClickListener(this)
        recordPauseButton.setOnClickListener(this)
        recordStopButton.setOnClickListener(this)
        playStartButton.setOnClickListener(this)
        playPauseButton.setOnClickListener(this)
        playStopButton.setOnClickListener(this)
        deletePlayerButton.setOnClickListener(this)
        deleteRecorderButton.setOnClickListener(this)
        doneButton.setOnClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.audio_recorder_layout, container, false)
        // Order matters: the style and flags must be read before applyControlData uses them, the
        // views must be bound before any visibility change, and initPresenter goes last because it
        // updates bound views.
        readArguments()
        bindViews(view)
        applyControlData()
        setClickListeners()
        initPresenter()
        return view
    }

    private fun bindViews(view: View) {
        recordStartButton = view.findViewById(DecimalR.id.iv_recording_start)
        recordPauseButton = view.findViewById(DecimalR.id.iv_recording_pause)
        recordStopButton = view.findViewById(DecimalR.id.iv_recording_stop)
        playStartButton = view.findViewById(DecimalR.id.iv_playing_start)
        playPauseButton = view.findViewById(DecimalR.id.iv_playing_pause)
        playStopButton = view.findViewById(DecimalR.id.iv_playing_stop)
        recorderCard = view.findViewById(DecimalR.id.cv_recorder)
        playerCard = view.findViewById(DecimalR.id.cv_player)
        timerView = view.findViewById(DecimalR.id.tv_record_timer)
        deletePlayerButton = view.findViewById(DecimalR.id.iv_delete_player)
        deleteRecorderButton = view.findViewById(DecimalR.id.iv_delete_recorder)
        doneButton = view.findViewById(DecimalR.id.bt_done)
        captionView = view.findViewById(DecimalR.id.tv_signature)
        // adicionar aqui para exibir/enconder/desabilitar o hamburger
        val ivHamburger = view.findViewById<ImageView>(DecimalR.id.ivHamburger)
        // The toolbar menu icon is always hidden in this dialog.
        ivHamburger.visibility = View.GONE

        view.findViewById<TextView>(DecimalR.id.toolbar_title).text =
            getString(R.string.title_audio_recorder)

        captionView.text = caption
    }

    override fun onShow() {
        // Showing the control stops any playback.
        onClick(playStopButton)
    }

    override fun onHide() {
        // Hiding the control stops any recording, subject to the same duration check as the stop
        // button.
        onClick(recordStopButton)
    }

    private fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Maps each recorder state to a button layout. START also restarts the timer from zero and
     * blocks the done button and player card until STOP.
     */
    fun updateRecorderState(recorderState: RecorderState) {
        when (recorderState) {
            RecorderState.NONE -> {
                setVisible(recordStartButton, true)
                setVisible(recordPauseButton, false)
                setVisible(recordStopButton, false)
                timerView.visibility = View.GONE
                timerView.reset()
            }

            RecorderState.START -> {
                setVisible(recordStartButton, false)
                setVisible(recordPauseButton, true)
                setVisible(recordStopButton, true)
                timerView.visibility = View.VISIBLE
                timerView.reset()
                timerView.start()
                doneButton.isClickable = false
                playerCard.isClickable = false
                activity?.let {
                    val message = it.getString(R.string.msg_one_file_created)
                    NotifyUtils.showToast(message, it)
                }
            }

            RecorderState.PAUSE -> {
                setVisible(recordStartButton, true)
                setVisible(recordPauseButton, false)
                setVisible(recordStopButton, true)
            }

            RecorderState.STOP -> {
                setVisible(recordStartButton, true)
                setVisible(recordPauseButton, false)
                setVisible(recordStopButton, false)
                timerView.stop()
                timerView.visibility = View.GONE
                doneButton.isClickable = true
                playerCard.isClickable = true
                // A finished recording can change which cards show, so visibility is recomputed
                // here.
                updatePlayerVisibility()
                updateRecorderVisibility()
            }
        }
    }

    /**
     * STOP and NONE give the same layout; PAUSE keeps stop visible so the player can still be
     * released.
     */
    fun updatePlayerState(playerState: RunState) {
        when (playerState) {
            RunState.NONE -> {
                setVisible(playStartButton, true)
                setVisible(playPauseButton, false)
                setVisible(playStopButton, false)
            }

            RunState.START -> {
                setVisible(playStartButton, false)
                setVisible(playPauseButton, true)
                setVisible(playStopButton, true)
            }

            RunState.PAUSE -> {
                setVisible(playStartButton, true)
                setVisible(playPauseButton, false)
                setVisible(playStopButton, true)
            }

            RunState.STOP -> {
                setVisible(playStartButton, true)
                setVisible(playPauseButton, false)
                setVisible(playStopButton, false)
            }
        }
    }

    fun setCurrentControlData(currentControlData: JSONObject) {
        // Only read in onCreateView, so it has to be set before the dialog is shown.
        controlData = currentControlData
    }

    fun setOnDismissedListener(dismissListener: DismissListener) {
        this.dismissListener = dismissListener
    }

    fun setOnDeleteListener(onDelete: () -> Unit) {
        onDeleteAction = onDelete
    }

    override fun onResume() {
        super.onResume()
        clearCache()
    }

    private fun clearCache() {
        // Does nothing while dataMap is null.
        dataMap?.clear()
    }

    companion object {
        @JvmField
        val TAG: String = AudioRecorderFragment::class.java.simpleName
    }
}
