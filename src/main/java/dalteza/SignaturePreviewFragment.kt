/*
 * A dialog that previews one bitmap and reports the user's choice through a callback. It runs in
 * one of two modes, set by the secondary constructor used. In signature mode it shows the
 * SignaturePad's bitmap and calls onSuccess. In image mode it shows the first bitmap that
 * BitmapUtils loads from the hash map and calls onDelete. The views are found in onViewCreated,
 * and they must exist before setupButtonListeners can attach handlers to the buttons.
 */
package dalteza

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.widget.SignaturePad

class SignaturePreviewFragment() : BaseDialogFragment() {
  private lateinit var previewImage: ImageView
  private lateinit var saveButton: Button
  private lateinit var deleteButton: Button
  private lateinit var preview: SignaturePad
  lateinit var onSuccess: (String?) -> Unit
  private lateinit var hashMap: HashMap<String, Int>
  lateinit var onDelete: (String?) -> Unit

  constructor(activity: HostActivity, preview: SignaturePad, onSuccess: (String?) -> Unit) : this() {
    this.preview = preview
    this.onSuccess = onSuccess
  }

  /**
   * The map must be non-null: createForImages accepts a nullable map, but a null map throws
   * NullPointerException here, before the dialog exists.
   */
  constructor(activity: HostActivity, hashMap: HashMap<String, Int>?, onDelete: (String?) -> Unit) : this() {
    this.hashMap = hashMap!!
    this.onDelete = onDelete
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.signature_preview, container, false)
  }
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    saveButton = view.findViewById(dataon.decimal.R.id.save_button)
    deleteButton = view.findViewById(dataon.decimal.R.id.delete_button)
    previewImage = view.findViewById(dataon.decimal.R.id.signature_preview_image)
    // The mode is told apart by which of preview and hashMap was assigned. A dialog that the
    // system recreated holds neither, nor its callbacks, and closes.
    if (this::preview.isInitialized) {
      previewImage.setImageBitmap(preview.bitmap)
    } else if (this::hashMap.isInitialized) {
      val bitmapArrayList = BitmapUtils.loadBitmaps(this.hashMap)
      // Only the first loaded bitmap is shown; a null or empty result leaves the image view blank
      // while the dialog stays open.
      if (!bitmapArrayList.isNullOrEmpty()) previewImage.setImageBitmap(bitmapArrayList[0])
    } else {
      dismiss()
    }
  }

  override fun setupButtonListeners() {
    super.setupButtonListeners()
    saveButton.setOnClickListener {
      // An assigned onDelete marks image mode, so Save sends null to the callback of whichever
      // mode is active.
      if (this::onDelete.isInitialized) this.onDelete(null) else this.onSuccess(null)
      dismiss()
    }
    deleteButton.setOnClickListener {
      // In signature mode there is no delete callback, so Delete only closes the dialog.
      if (this::onDelete.isInitialized) onDelete("delete_image")
      dismiss()
    }
  }

  companion object {
    /**
     * Builds a signature-mode dialog.
     */
    fun createForSignature(
      activity: HostActivity,
      preview: SignaturePad, onSuccess: (String?) -> Unit
    ): SignaturePreviewFragment {
      return SignaturePreviewFragment(activity, preview, onSuccess)
    }
    /**
     * Builds an image-mode dialog; the map must not be null.
     */
    fun createForImages(
      activity: HostActivity,
      imageHashMap: HashMap<String, Int>?, onDelete: (String?) -> Unit
    ): SignaturePreviewFragment {
      return SignaturePreviewFragment(activity, imageHashMap, onDelete)
    }
  }
}
