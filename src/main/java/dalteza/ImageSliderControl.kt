/*
 * Renders a form field as a swipeable image pager and registers itself with the form presenter
 * under its control ID. renderFormControl reads sizing, scale and zoom settings from the control
 * JSON. It resolves the associated attribute into image sources: URLs, encoded image text, or rows
 * of tb_image_data_obj. It turns each source into an ImageView and hands the shared list to an
 * ImagePagerAdapter with a dots indicator. Rows marked "URL" are resolved later through
 * openChildForm, and imageLoadCallback appends those views to the same list and refreshes the
 * adapter.
 */
package dalteza

import com.squareup.picasso.Picasso
import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import dataon.decimal.R.id as IdResources
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the state of one rendered slider, so each form control needs its own instance; the
 * lateinit fields are filled only by renderFormControl.
 */
class ImageSliderControl : FormFieldRenderer {
    /**
     * Set by renderFormControl; calling getCurrentData before rendering throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentControlData: JSONObject

    override fun getCurrentData() = currentControlData
    /**
     * Same JSON object as currentControlData; the image builders and the child-form request read
     * it.
     */
    private lateinit var controlData: JSONObject
    /**
     * Passed unchanged to openChildForm when a "URL" row is met.
     */
    val bundle = Bundle()
    private lateinit var formViewPresenter: FormViewPresenter
    private lateinit var currentData: JSONObject
    private lateinit var appActivity: HostActivity
    private lateinit var imageAdapter: ImagePagerAdapter
    /**
     * The one list that both the adapter and imageLoadCallback work on, so views appended later
     * show up after notifyDataSetChanged.
     */
    private lateinit var list: ArrayList<ImageView>
    /**
     * Only the value "N" matters: then each image view gets an ONCLICK event dispatched through
     * ControlEventDispatcher.
     */
    private lateinit var enableZoom :String
    /**
     * Raw scale name from SCALE_TYPE, mapped by toScaleType; an empty value leaves the ImageView
     * default.
     */
    private lateinit var scaleType: String
    /**
     * Kept so the async callback can show the dots once more than one image exists.
     */
    private var dotsView: DotsIndicator? = null

    /**
     * Builds the view and adds it to mFormsLayoutll, then fills the image list in order: local
     * sources synchronously, remote "URL" rows later through imageLoadCallback.
     */
    override fun renderFormControl(
        mFormsLayoutll: LinearLayout,
        currentControlData: JSONObject,
        mFormViewPresenter: FormViewPresenter,
        mCurrentData: JSONObject,
        activity: HostActivity,
        serialNo: Int,
        mStatus: Boolean
    ) {
            val associateAttributeID = currentControlData.optString("ASSOCIATED_ATTRIBUTE_ID")
            this.currentControlData = currentControlData
            this.controlData = currentControlData
            this.formViewPresenter = mFormViewPresenter
            this.currentData = mCurrentData
            this.appActivity = activity
            val mControlID = currentControlData.optString("CONTROL_ID")
            // Inflated without attaching so its layout params can be replaced before the explicit
            // addView below.
            val viewParent = activity.layoutInflater.inflate(R.layout.item_view_image_impl, mFormsLayoutll, false)
            val pagerParentLayout = viewParent.findViewById<RelativeLayout>(IdResources.rlImageViewLayout)
            val captionText = viewParent.findViewById<TextView>(IdResources.image_view_caption)
            val displayMetrics = DisplayMetrics()
            val windowManager = activity.windowManager
            // Fills displayMetrics with the default display size; only widthPixels is used, for
            // the width percentage.
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenWidth = displayMetrics.widthPixels
            val defaultVisibility = currentControlData.optInt("DEFAULT_VISIBILITY")
            // optInt yields 0 when the key is missing, which gives a zero-width pager.
            val controlWidthPercentage = currentControlData.optInt("VP_WIDTH_PERCENTAGE")
            val controlHeightPercentage = currentControlData.optInt("VP_HEIGHT_PERCENTAGE")
            val stretchToMax = currentControlData.optString("STRETCH_TO_MAX")
            val controlHeight = calculateHeightPercent(controlHeightPercentage, mCurrentData, activity)
            scaleType = currentControlData.optString("SCALE_TYPE")
            enableZoom = currentControlData.optString("ENABLE_ZOOM")
            val controlText = buildCaption(currentControlData, activity)
            // For example, a 1080 px screen at 50 percent gives 1080 * 50 / 100 = 540 px; integer
            // division drops any fraction.
            val controlWidth = screenWidth * controlWidthPercentage / 100
            val mParams = LinearLayout.LayoutParams(controlWidth, controlHeight)
            pagerParentLayout.layoutParams = mParams
            mFormsLayoutll.addView(viewParent)
            (mFormViewPresenter as FormViewPresenterImpl).widgetMap[mControlID] = this
            val view_image_tooltip = viewParent.findViewById<LinearLayout>(IdResources.view_image_tool_tip_info)
            applyVisibility(mFormViewPresenter, currentControlData, viewParent, null, mStatus, activity)
            captionText.text = controlText
            list = ArrayList()
            // Case-insensitive, so "y" also counts; the flag is passed to every builder.
            val shouldStretchToMax: Boolean = stretchToMax.equals("Y", true)
            // A "$." prefix marks a reference that getLabel resolves; any other value is used
            // directly as a URL or passed to getLabel.
            if (associateAttributeID.startsWith("$.")) {
                val label = mFormViewPresenter.getLabel(associateAttributeID)
                // A label starting with "[" is parsed as a JSON array of image names or URLs, one
                // entry per possible page.
                if (label.startsWith("[")) {
                    val jsonArray = JSONArray(label)
                    val imageList = jsonArray.length()
                    // Shared by every item and row of this call, so at most one child-form request
                    // is made per render.
                    var isUrlProcessed = false
                    for (i in 0 until imageList) {
                        val item = jsonArray.optString(i)

                        // Anything beginning with "http" (which covers "https") is loaded remotely
                        // by Picasso.
                        if (item.startsWith("https") || item.startsWith("http")) {
                            list.add(
                                createLoadedImageView(
                                    activity,
                                    item,
                                    shouldStretchToMax,
                                    scaleType
                                )
                            )

                        } else {
                            // Doubles single quotes so the name stays inside the SQL string
                            // literal, e.g. a'b becomes a''b.
                            val escapedItem = item.replace("'", "''")
                            val query = """
                                    Select IMAGE_STREAM,FILE_TYPE,FILE_PATH 
                                    from tb_image_data_obj 
                                    where IMAGE_NAME ='$escapedItem'""".trimIndent()

                            // Each matching row can add its own image, so one name may yield
                            // several pages or none.
                            val dbResult = DbMiddleware.queryRows(activity, query)
                            for (j in dbResult.indices) {
                                val base64Image = dbResult[j]["IMAGE_STREAM"]
                                // Upper-cased so "file" or "url" still match the cases below.
                                val fileType = dbResult[j]["FILE_TYPE"]?.uppercase(Locale.getDefault())
                                // A non-blank IMAGE_STREAM wins over FILE_TYPE; the type is
                                // checked only when the stream is blank or absent.
                                if (base64Image != null && !AppUtils2.isBlankValue(base64Image)) {
                                    list.add(
                                        createDecodedImageView(
                                            activity,
                                            base64Image,
                                            shouldStretchToMax,
                                            scaleType
                                        )
                                    )
                                } else if (fileType != null && !AppUtils2.isBlankValue(fileType)) {
                                    when (fileType) {
                                        "FILE" -> {
                                            // The !! throws if a "FILE" row has no FILE_PATH
                                            // value.
                                            val filePath = dbResult[j]["FILE_PATH"]!!
                                            list.add(
                                                createFileImageView(
                                                    activity,
                                                    filePath,
                                                    shouldStretchToMax,
                                                    scaleType
                                                )
                                            )
                                        }

                                        "URL" -> {
                                            // Remote images are requested once; they are added in imageLoadCallback
                                            if (!isUrlProcessed) {
                                                // Sends the control data, bundle and attribute ID to
                                                // the presenter; the pictures come back as PicDetail
                                                // paths in imageLoadCallback.
                                                val data = controlData
                                                val b = bundle


                                                val strKey = data.optString("ASSOCIATED_ATTRIBUTE_ID")
                                                formViewPresenter.openChildForm(
                                                    data,
                                                    false,
                                                    b,
                                                    strKey,
                                                    imageLoadCallback
                                                )
                                                // Later "URL" rows, in this item or later ones, are
                                                // skipped because one request covers them.
                                                isUrlProcessed = true
                                            }

                                        }

                                        else -> {}
                                    }

                                }
                            }
                        }
                    }

                } else {
                    // A single non-array label is treated as one image: a URL, otherwise encoded
                    // image text.
                    if (label.startsWith("https") || label.startsWith("http")) {
                        list.add(
                            createLoadedImageView(
                                activity,
                                label,
                                shouldStretchToMax,
                                scaleType
                            )
                        )
                    } else {
                        // Resolves the label again and decodes it as image data through
                        // ImageUtils.decodeFile.
                        list.add(
                            createDecodedImageView(
                                activity,
                                mFormViewPresenter.getLabel(associateAttributeID),
                                shouldStretchToMax,
                                scaleType
                            )
                        )
                    }
                }
            } else {
                // Without the "$." prefix, an http(s) value is itself the image URL; anything else
                // is resolved through getLabel and decoded.
                if (associateAttributeID.startsWith("https") || associateAttributeID.startsWith("http")) {
                    list.add(
                        createLoadedImageView(
                            activity,
                            associateAttributeID,
                            shouldStretchToMax,
                            scaleType
                        )
                    )
                } else {
                    val label = mFormViewPresenter.getLabel(associateAttributeID)
                    list.add(
                        createDecodedImageView(
                            activity,
                            label,
                            shouldStretchToMax,
                            scaleType
                        )
                    )
                }
            }

            // Gets the same list instance that imageLoadCallback appends to later.
            imageAdapter =
                ImagePagerAdapter(activity, list, enableZoom)
            val viewPager = viewParent.findViewById<ViewPager>(IdResources.pager)
            val dotsIndicator = viewParent.findViewById<DotsIndicator>(IdResources.dots_indicator)
            dotsView = dotsIndicator
            val llImageViewLayout = viewParent.findViewById<LinearLayout>(IdResources.ll_view_image)
            // CONTROL_ID must be numeric text; toInt throws NumberFormatException otherwise.
            llImageViewLayout.id = mControlID.toInt()
            viewPager.adapter = imageAdapter
            // Keeps up to five pages on each side of the current one alive, so nearby images are
            // not rebuilt while swiping.
            viewPager.offscreenPageLimit = 5
            dotsIndicator.setViewPager(viewPager)
            // With zero or one image there is nothing to page through; imageLoadCallback can show
            // the dots again.
            if (list.size <= 1) dotsIndicator.visibility = View.GONE
            if (defaultVisibility.equals("N")) viewParent.visibility = View.GONE
            if(hasTooltip()) view_image_tooltip.visibility = View.VISIBLE
            // A tap hands the whole view and its control JSON to the presenter's attachToView.
            view_image_tooltip.setOnClickListener {
                mFormViewPresenter.attachToView(viewParent, currentControlData)
            }

    }

    /**
     * Runs when openChildForm reports remote pictures and appends one Picasso-backed view per
     * path. A null list adds nothing but still refreshes the adapter. It uses list, imageAdapter
     * and dotsView set in renderFormControl.
     */
    private val imageLoadCallback: (ArrayList<PicDetail>?) -> Unit = { imagePaths ->
        if (imagePaths != null) {
            for (imagePath in imagePaths) {

                val imageView = createRemoteImageViewFor(
                    appActivity,
                    imagePath.path,
                    scaleType
                )
                list.add(imageView)
            }
        }
        imageAdapter.notifyDataSetChanged()
        if (list.size > 1) dotsView?.visibility = View.VISIBLE
    }

    /**
     * Unlike the other builders it takes no stretch flag; the zoom check still reads the
     * enableZoom field.
     */
    private fun createRemoteImageViewFor(activity: Activity, imagePath: String, scaleType: String): ImageView {
        return ImageView(activity).apply {
            if (scaleType.isNotEmpty()) this.scaleType = toScaleType(scaleType)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
                // Picasso shows the no_image_available drawable while the image loads.
                Picasso.get()
                    .load(imagePath)
                    .placeholder(R.drawable.no_image_available)
                    .into(this)
            // With zoom disabled, each view gets the control's ONCLICK event set up through
            // ControlEventDispatcher.
            if(enableZoom == "N") ControlEventDispatcher(activity, this, controlData, formViewPresenter, currentData).dispatchEvent("ONCLICK")
            }

    }

    /**
     * Despite the parameter name, the string is a URL given straight to Picasso; the stretch flag
     * is accepted but not read.
     */
    private fun createLoadedImageView(
        activity: HostActivity,
        base64Image: String,
        shouldStretchToMax: Boolean,
        scaleType: String
    ): ImageView {
        return ImageView(activity).apply {

            if (scaleType.isNotEmpty()) this.scaleType = toScaleType(scaleType)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
                Picasso.get()
                    .load(base64Image)
                    .placeholder(R.drawable.no_image_available)
                    .into(this)
            if(enableZoom == "N") ControlEventDispatcher(activity, this, controlData, formViewPresenter, currentData).dispatchEvent("ONCLICK")
            }

    }

    /**
     * Turns encoded image text into a bitmap through ImageUtils.decodeFile and shows it at full
     * size in the page.
     */
    private fun createDecodedImageView(
        activity: HostActivity,
        base64Image: String,
        shouldStretchToMax: Boolean,
        scaleType: String
    ): ImageView {
        return ImageView(activity).apply {
            if (scaleType.isNotEmpty()) this.scaleType = toScaleType(scaleType)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
                val decodedBitmap = ImageUtils.decodeFile(base64Image)
                setImageBitmap(decodedBitmap)
            if(enableZoom == "N") ControlEventDispatcher(activity, this, controlData, formViewPresenter, currentData).dispatchEvent("ONCLICK")
            }

    }

    /**
     * Loads an image from a local path stored in tb_image_data_obj, with 20 px padding on each
     * side.
     */
    private fun createFileImageView(
        activity: HostActivity,
        filePath: String,
        shouldStretchToMax: Boolean,
        scaleType: String
    ): ImageView {
        return ImageView(activity).apply {
            if (scaleType.isNotEmpty()) this.scaleType = toScaleType(scaleType)
            setPadding(20, 20, 20, 20)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
                val imgFile = File(filePath)
                // A missing file leaves the view without a bitmap, so the page shows empty.
                if (imgFile.exists()) {
                    setImageBitmap(BitmapFactory.decodeFile(imgFile.absolutePath))
                }
            if(enableZoom == "N") ControlEventDispatcher(activity, this, controlData, formViewPresenter, currentData).dispatchEvent("ONCLICK")
            }

    }

    /**
     * Exact, case-sensitive match on the configured name; any unknown value falls back to FIT_XY.
     * For example, "CenterCrop" gives CENTER_CROP, but "centercrop" gives FIT_XY.
     */
    fun toScaleType(scaleType: String): ImageView.ScaleType {
        return when (scaleType) {
            "Matrix" -> ImageView.ScaleType.MATRIX
            "FitCenter" -> ImageView.ScaleType.FIT_CENTER
            "CenterCrop" -> ImageView.ScaleType.CENTER_CROP
            "FitStart" -> ImageView.ScaleType.FIT_START
            "CenterInside" -> ImageView.ScaleType.CENTER_INSIDE
            "FitXY" -> ImageView.ScaleType.FIT_XY
            "FitEnd" -> ImageView.ScaleType.FIT_END
            else -> ImageView.ScaleType.FIT_XY
        }
    }
}
