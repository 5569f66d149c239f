/*
 * Records and plays audio files through MediaRecorder and MediaPlayer. Format, bitrate and
 * duration limits all come from the config JSON. startRecording builds a recorder from
 * OUTPUT_FORMAT, OUTPUT_QUALITY and MAX_DURATION and registers this object as its info listener,
 * so reaching the maximum duration calls viewCallback.onHide. When playback finishes,
 * viewCallback.onShow is called. releaseAll frees whichever recorder and player are currently
 * held. startRecording and isDurationValid dereference config with !!, so config must not be null
 * for them.
 */
package dalteza

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import com.example.dataonsdkinterface.R
import org.json.JSONObject
import java.io.File

class AudioRecorderPresenterImpl(
    private val context: Context,
    private val viewCallback: ControlListener,
    private val config: JSONObject?
) : MediaRecorder.OnInfoListener {

    private companion object {
        val LOG_TAG: String = AudioRecorderPresenterImpl::class.java.simpleName
    }

    /**
     * Assigned by playFile and cleared by releasePlayer or releaseAll. Outside callers can read it
     * but not set it.
     */
    var player: MediaPlayer? = null
        private set

    var recorder: MediaRecorder? = null
        private set

    fun releaseAll() {
        player?.release(); player = null
        recorder?.release(); recorder = null
    }

    /**
     * Without overwrite, onSuccess runs at once and no dialog appears. Otherwise a non-cancelable
     * Yes/No dialog opens, and only Yes runs onSuccess.
     */
    fun confirmOverwrite(shouldOverwrite: Boolean, onSuccess: () -> Unit) {
        if (!shouldOverwrite) {
            onSuccess()
            return
        }
        val listener = OverwriteDialogListener(onSuccess)
        with(AlertDialog.Builder(context)) {
            setTitle(context.getString(R.Strings.warning))
            setMessage(Utils.getMessage(R.Strings.message_file_overwrite, "DEF132", context))
            setCancelable(false)
            setPositiveButton(context.getString(R.Strings.yes), listener)
            setNegativeButton(context.getString(R.Strings.no), listener)
            create().show()
        }
    }

    /**
     * Does nothing if the file is absent. The boolean result of delete is ignored.
     */
    fun deleteFile(path: String) {
        val file = File(path)
        if (file.exists()) file.delete()
    }

    /**
     * prepareAsync returns before the player is ready. PlayerStartListener starts playback once
     * preparation completes.
     */
    fun playFile(path: String) {
        val p = MediaPlayer()
        p.setDataSource(path)
        p.prepareAsync()
        p.setOnCompletionListener { viewCallback.onShow() }
        p.setOnPreparedListener(PlayerStartListener(p))
        player = p
    }

    /**
     * On API levels below 24 this is a no-op and recording continues.
     */
    fun pauseRecording() {
        // MediaRecorder.pause() is only available from API 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder?.pause()
        }
    }

    fun resumeRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder?.resume()
        }
    }

    fun stopRecording() {
        recorder?.stop()
        recorder?.release()
        recorder = null
        recorder?.setOnInfoListener(null)
    }

    /**
     * MIN_DURATION is in seconds, while elapsed is compared in milliseconds. For example,
     * MIN_DURATION 5 gives 5000: 4200 is invalid and 5000 is valid. A value of 0 or less accepts
     * any elapsed time.
     */
    fun isDurationValid(elapsed: Long): Boolean {
        val minDuration = JsonFetcher.fetchInt(config!!, "MIN_DURATION", 0) * 1000
        return minDuration <= 0 || elapsed >= minDuration
    }

    fun releasePlayer() {
        player?.release(); player = null
        player?.setOnCompletionListener(null)
        player?.setOnPreparedListener(null)
    }

    /**
     * Any previous recorder is released before a new one is built. The setters run in the order
     * MediaRecorder requires: source, then output format and encoder, then output file.
     */
    fun startRecording(path: String) {
        recorder?.release(); recorder = null
        val r = MediaRecorder()
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        val fmt = config!!.optString("OUTPUT_FORMAT")
        configureOutputFormat(r, fmt)
        r.setOutputFile(path)
        val quality = config.optString("OUTPUT_QUALITY")
        configureBitRate(r, quality)
        val maxDuration = JsonFetcher.fetchInt(config, "MAX_DURATION", 0)
        // MAX_DURATION is in seconds, so 30 becomes 30000 ms. The default of 0 passes 0, which
        // MediaRecorder treats as no limit.
        r.setMaxDuration(maxDuration * 1000)
        // If prepare or start fails, the new recorder is released and the exception rethrown.
        // recorder stays null because it was cleared above.
        try {
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            throw e
        }
        recorder = r
        r.setOnInfoListener(this)
    }

    override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            viewCallback.onHide()
        }
    }

    /**
     * OGG, WEBM and DEFAULT map to the platform default encoder. Null or unknown formats fall back
     * to AAC.
     */
    private fun getAudioEncoder(format: String?): Int =
        when {
            format == AppConstants.AUDIO_FORMAT_AAC -> MediaRecorder.AudioEncoder.AAC
            format == AppConstants.AUDIO_FORMAT_AAC_ADTS -> MediaRecorder.AudioEncoder.AAC
            format == AppConstants.AUDIO_FORMAT_OGG -> MediaRecorder.AudioEncoder.DEFAULT
            format == AppConstants.AUDIO_FORMAT_AMR_NB -> MediaRecorder.AudioEncoder.AMR_NB
            format == AppConstants.AUDIO_FORMAT_AMR_WB -> MediaRecorder.AudioEncoder.AMR_WB
            format == AppConstants.AUDIO_FORMAT_WEBM -> MediaRecorder.AudioEncoder.DEFAULT
            format == AppConstants.AUDIO_FORMAT_DEFAULT -> MediaRecorder.AudioEncoder.DEFAULT
            else -> MediaRecorder.AudioEncoder.AAC
        }

    /**
     * For example, loginId "u1" at millisecond time 123 with no FILE_EXTENSION gives
     * "<filesDir>/u1123.aac". A null config also defaults to "aac".
     */
    fun buildOutputPath(loginId: String): String {
        val ts = System.currentTimeMillis()
        val ext = config?.optString("FILE_EXTENSION", "aac") ?: "aac"
        return "${context.filesDir?.absolutePath}/$loginId$ts.$ext"
    }

    /**
     * Dismisses the dialog after either button is pressed, but calls onSuccess only for the
     * positive button.
     */
    private class OverwriteDialogListener(
        private val onSuccess: () -> Unit
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onSuccess()
            }
            dialog.dismiss()
        }
    }

    /**
     * AAC and AAC_ADTS both produce an ADTS container. Unknown formats also fall back to AAC_ADTS,
     * which pairs with getAudioEncoder's AAC fallback.
     */
    private fun configureOutputFormat(r: MediaRecorder, fmt: String?) {
        val outputFormat = when {
            fmt == AppConstants.AUDIO_FORMAT_AAC -> MediaRecorder.OutputFormat.AAC_ADTS
            fmt == AppConstants.AUDIO_FORMAT_AAC_ADTS -> MediaRecorder.OutputFormat.AAC_ADTS
            fmt == AppConstants.AUDIO_FORMAT_OGG -> MediaRecorder.OutputFormat.DEFAULT
            fmt == AppConstants.AUDIO_FORMAT_AMR_NB -> MediaRecorder.OutputFormat.AMR_NB
            fmt == AppConstants.AUDIO_FORMAT_AMR_WB -> MediaRecorder.OutputFormat.AMR_WB
            fmt == AppConstants.AUDIO_FORMAT_WEBM -> MediaRecorder.OutputFormat.DEFAULT
            fmt == AppConstants.AUDIO_FORMAT_DEFAULT -> MediaRecorder.OutputFormat.DEFAULT
            else -> MediaRecorder.OutputFormat.AAC_ADTS
        }
        r.setOutputFormat(outputFormat)
        r.setAudioEncoder(getAudioEncoder(fmt))
    }

    /**
     * LOW maps to 24 kbps and MEDIUM to 128 kbps. HIGH, null and any other value map to 192 kbps.
     */
    private fun configureBitRate(r: MediaRecorder, quality: String?) {
        when {
            quality == AppConstants.AUDIO_QUALITY_LOW -> r.setAudioEncodingBitRate(24 * 1000)
            quality == AppConstants.AUDIO_QUALITY_MEDIUM -> r.setAudioEncodingBitRate(128 * 1000)
            quality == AppConstants.AUDIO_QUALITY_HIGH -> r.setAudioEncodingBitRate(192 * 1000)
            else -> r.setAudioEncodingBitRate(192 * 1000)
        }
    }

    /**
     * Starts the player it was constructed with and ignores the mp argument passed to onPrepared.
     */
    private class PlayerStartListener(
        private val player: MediaPlayer
    ) : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            player.start()
        }
    }
}
