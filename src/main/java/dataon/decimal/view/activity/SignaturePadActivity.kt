/*
 * Shows a portrait signature pad whose caption, button visibility and preview step come from
 * intent extras, and returns the path of the saved PNG to the caller. Save either writes the pad's
 * bytes at once, or first opens a SignaturePreviewFragment and writes them when the fragment calls
 * back. The file goes into the app's files directory, named from the login id and the current time
 * in milliseconds. The companion flag deleted is shared by the image preview, the save path and
 * onBackPressed, and both result intents carry it.
 */
package dataon.decimal.view.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.dataonsdkinterface.R.Strings
import dataon.decimal.R.id as IdResources
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.widget.SignaturePad
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import dalteza.BaseDrawerActivity
import dalteza.HostActivity
import dalteza.SessionPrefs
import dalteza.SignaturePreviewFragment

class SignaturePadActivity : BaseDrawerActivity() {
    lateinit var signaturePadView: SignaturePad
    lateinit var saveButton: Button
    lateinit var clearButton: Button
    lateinit var captionTextView: TextView
    /**
     * Set to this in onCreate and passed to the listeners and helpers that need a HostActivity.
     */
    lateinit var activity: HostActivity

    override fun getLayoutId(): Int {
        return R.layout.activity_signaturepad
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        // The flag is reset only on a fresh start; after recreation the value already set in the
        // companion is kept.
        if (savedInstanceState == null) {
            deleted = false
        }
        // bindViews must run before configure, because configure reads the lateinit views it
        // assigns.
        bindViews()
        configure()
    }

    companion object {
        /**
         * Kept in the companion object, so it outlives individual instances of the activity within
         * the same process.
         */
        var deleted: Boolean = false
    }

    fun configure() {
        captionTextView.setText(intent.getStringExtra("CAPTION"))
        val data = (intent.getSerializableExtra("data")) as HashMap<String, Int>
        // A non-empty map opens the image preview on top of the pad before the user draws
        // anything.
        if (data.isNotEmpty()) {
            showSignaturePreview(activity, data)
        }
        val vpPercentage: Int = intent.getIntExtra("VP_HEIGHT_PERCENTAGE", 80)
        val enableSave = intent.getStringExtra("ENABLE_SAVE") ?: "Y"
        val enableClear = intent.getStringExtra("ENABLE_CLEAR") ?: "Y"
        val enablePreview = intent.getStringExtra("ENABLE_PREVIEW") ?: "Y"
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        val width = metrics.widthPixels

        val newWidth = width * 100 / 100
        // With the default of 80 and a display 1920 px tall, newHeight is 1920 * 80 / 100 = 1536.
        val newHeight = height * vpPercentage / 100
        val params = LinearLayout.LayoutParams(newWidth, newHeight)
        params.gravity = Gravity.CENTER
        params.setMargins(dpToPx(0, activity),dpToPx(25, activity),dpToPx(0, activity),dpToPx(25, activity))

        // Only the exact value "N" hides a button; a missing extra falls back to "Y" and the
        // button stays visible.
        saveButton.visibility = if (enableSave == "N") View.GONE else View.VISIBLE
        clearButton.visibility = if (enableClear == "N") View.GONE else View.VISIBLE

        saveButton.setOnClickListener(SaveClickListener(enablePreview, signaturePadView, activity))
        clearButton.setOnClickListener(ClearClickListener(signaturePadView, activity))

    }

    public fun showSignaturePreview(activity: HostActivity, map: HashMap<String, Int>) {
        val signaturePreview = SignaturePreviewFragment.createForImages(activity, map) { value ->
            if (value.equals("delete_image")) {
                deleted = true
            } else {
                activity.finish()
            }
        }
        signaturePreview.show(activity.supportFragmentManager, "signature_preview")
    }

    private fun bindViews() {
        requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val sigPadLayout = findViewById<RelativeLayout>(IdResources.signature_pad_parent)
        signaturePadView = findViewById<SignaturePad>((IdResources.signature_pad_view))
        saveButton = findViewById<Button>((IdResources.signature_save))
        clearButton = findViewById<Button>((IdResources.signature_clear))
        captionTextView = findViewById<TextView>((IdResources.signature_caption))
        val activityTitle = findViewById<TextView>(IdResources.toolbar_title)
        val homeIcon = findViewById<ImageView>(IdResources.ivHamburger)
        activityTitle.text = "SIGNATURE PAD"
        homeIcon.visibility = View.GONE
    }

    /**
     * Wipes the pad's strokes through SignaturePad.clear.
     */
    class ClearClickListener(private val pad: SignaturePad, activity: HostActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            pad.clear()
        }
    }

    internal class SaveClickListener(
            private val showPreview: String, private val signaturePad: SignaturePad,
            private val activity: HostActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Only the exact value "Y" shows the preview; any other value saves immediately.
            if (showPreview == "Y") {
                showPreview(signaturePad, activity)
            } else {
                saveSignature()
            }
        }

        private fun showPreview(pad: SignaturePad, activity: HostActivity) {
            val signaturePreview = SignaturePreviewFragment.createForSignature(activity, pad) {
                // save once the preview calls back
                saveSignature()
            }
            signaturePreview.show(activity.supportFragmentManager, "signature_preview")
        }

        private fun saveSignature() {
            // Two saves by the same login in the same millisecond produce the same name, and
            // writeSignatureFile then replaces the earlier file.
            val fileName = SessionPrefs.buildLoginId(activity) + System.currentTimeMillis().toString() + ".png"
            // If writing fails, the path is an empty string and is still returned with RESULT_OK.
            val scannedFilePath = writeSignatureFile(signaturePad.signatureByteArray, activity, fileName)
            val intent = Intent()
            intent.putExtra(activity.getString(Strings.result_data), scannedFilePath)
            intent.putExtra(activity.getString(Strings.is_deleted), deleted)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        /**
         * Removes any file with the same name, writes the bytes and returns the absolute path. On
         * IOException it deletes the partial file and returns an empty string. The finally block
         * flushes and closes the stream on both paths.
         */
        fun writeSignatureFile(byteArray: ByteArray, activity: HostActivity, fileName: String): String {
            val storageDir = activity.filesDir
            var stream: FileOutputStream? = null
            val file = File(storageDir.toString() + "/" + fileName)
            if (file.exists()) {
                file.delete()
            }
            try {
                stream = FileOutputStream(file)
                stream.write(byteArray)
            } catch (e: IOException) {
                e.printStackTrace()
                file.delete()
                return ""
            } finally {
                stream?.flush()
                stream?.close()
            }
            return file.absolutePath
        }
    }

    /**
     * Back also reports RESULT_OK but carries only the deleted flag, so callers can tell it apart
     * from a save by the missing path extra.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(activity.getString(Strings.is_deleted), deleted)
        activity.setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    /**
     * At a density of 2.75, 25 dp gives 68.75, which rounds to 69 px.
     */
    fun dpToPx(dp: Int, activity: HostActivity): Int {
        val displayMetrics = activity.resources.displayMetrics
        return Math.round(dp * displayMetrics.density)
    }
}
