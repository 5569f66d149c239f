/*
 * Reads one image control's settings from its form JSON and drives capture, preview and saving of
 * that control's pictures. All settings are read once at construction, and the destination chooses
 * the image store that every later lookup and save goes through. Capture goes to the in-app
 * camera, a document picker, or an external library through LibraryRouter with a numeric request
 * type. Preview and URL fetching split stored pictures into local and server ones, and resolve
 * server ones first from a cache and then through a signed-URL request. Saving syncs the store,
 * saves new files with metadata, and writes the names and their count back into the form JSON.
 */
package dataon.decimal.Forms.CameraV2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap.CompressFormat
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import com.example.dataonsdkinterface.R as SdkR
import com.example.mediauploadlibrary.model.ImageFile
import dataon.decimal.Api.APIV2
import dataon.decimal.Model.Manager.CopManager
import dataon.decimal.Utility.Logger
import dataon.decimal.dataBase.DbMiddleware
import dataon.decimal.jsfconnectorapp.connector_prod.R
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import dataon.decimal.view.activity.FormsActivity
import decimal.com.cameradataon.view.CameraActivity
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import dalteza.ActivityLogger

import dalteza.AppUtils
import dalteza.CameraConfiguration
import dalteza.AppConstants
import dalteza.FileCache
import dalteza.FileImageStore
import com.google.gson.Gson
import dalteza.ImageCache
import dalteza.ImageFileSaver
import dalteza.ImageLoader2
import dalteza.ImageSync
import dalteza.JsonRequest
import com.google.gson.reflect.TypeToken
import dalteza.LovRegistry
import dalteza.PicDetail
import dalteza.RequestItem
import dalteza.Response2
import dalteza.BuildConfig
import dalteza.LibraryRouter
import dalteza.SessionPrefs
import dalteza.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CameraHandler(
    private val currentControlData: JSONObject,
    private val formId: String,
    val context: Context,
    val formViewPresenterImpl: FormViewPresenterImpl
) {

    /**
     * optString yields an empty string, not null, when DEFAULT_EXTENSION is absent; this is the
     * only setting declared var.
     */
    var defaultExtension: String = currentControlData.optString("DEFAULT_EXTENSION")

    /**
     * Null when the key is missing or its value is not a JSON object; the definition row below is
     * then null too.
     */
    private val imageControlDfn: JSONObject? =
        currentControlData.optJSONObject("IMAGE_CONTROL_DFN")

    /**
     * Kept as the raw value of any JSON type and only handed on to the preview.
     */
    val textOnImageData: Any? =
        currentControlData.opt("TEXT_ON_IMAGE_DATA")

    private val imgDfnRow: JSONObject? =
        imageControlDfn?.optJSONObject("IMAGE_CONTROL_DFN_ROW")

    private val controlId: String =
        currentControlData.optString("CONTROL_ID")

    /**
     * In this and the following settings the elvis falls back to the top-level control only when
     * the definition row itself is null, because optString never returns null. A row that exists
     * but lacks the key yields "" for strings and 0 for optInt.
     */
    val imageDestination: String =
        imgDfnRow?.optString("IMAGE_DESTINATION")
            ?: currentControlData.optString("IMAGE_DESTINATION")

    private val imageControlDfnId: Int =
        imgDfnRow?.optInt("IMAGE_CONTROL_DFN_ID")
            ?: currentControlData.optInt("IMAGE_CONTROL_DFN_ID")

    private val imageAssociatedAttributeId: String =
        imgDfnRow?.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID")
            ?: currentControlData.optString("IMAGE_ASSOCIATED_ATTRIBUTE_ID")

    private val imageCountAssAttributeId: String =
        imgDfnRow?.optString("IMAGE_COUNT_ASS_ATTRIBUTE_ID")
            ?: currentControlData.optString("IMAGE_COUNT_ASS_ATTRIBUTE_ID")

    val priKey2Attr: String =
        imgDfnRow?.optString("PRI_KEY_2_ATTR")
            ?: currentControlData.optString("PRI_KEY_2_ATTR")

    val priKey3Attr: String =
        imgDfnRow?.optString("PRI_KEY_3_ATTR")
            ?: currentControlData.optString("PRI_KEY_3_ATTR")

    val docTypeAttr: String =
        imgDfnRow?.optString("DOC_TYPE_ATTR")
            ?: currentControlData.optString("DOC_TYPE_ATTR")

    val docBundleIdAttr: String =
        imgDfnRow?.optString("DOC_BUNDLE_ID_ATTR")
            ?: currentControlData.optString("DOC_BUNDLE_ID_ATTR")

    private val keepDeletedImage: String =
        imgDfnRow?.optString("KEEP_DELETED_IMAGE")
            ?: currentControlData.optString("KEEP_DELETED_IMAGE")

    private val docId: Int =
        imgDfnRow?.optInt("DOC_ID")
            ?: currentControlData.optInt("DOC_ID")

    private val cameraTemplateId: Int =
        imgDfnRow?.optInt("CAMERA_TEMPLATE_ID")
            ?: currentControlData.optInt("CAMERA_TEMPLATE_ID")

    private val maxImageAllowed: Int =
        imgDfnRow?.optInt("MAX_IMAGE_ALLOWED")
            ?: currentControlData.optInt("MAX_IMAGE_ALLOWED")

    private val imageSizeKb: Int =
        imgDfnRow?.optInt("IMAGE_SIZE_KB")
            ?: currentControlData.optInt("IMAGE_SIZE_KB")

    private val resolution: String =
        imgDfnRow?.optString("RESOLUTION")
            ?: currentControlData.optString("RESOLUTION")

    private val cameraFacing: String =
        imgDfnRow?.optString("DEFAULT_CAMERA")
            ?: currentControlData.optString("DEFAULT_CAMERA")

    /**
     * Passed as the base path to the TABLE store and the camera configuration.
     */
    val tempPath: String = "/temp"

    private val imageFormat: String =
        imgDfnRow?.optString("IMAGE_FORMAT")
            ?: currentControlData.optString("IMAGE_FORMAT")

    private val compressionPercentage: String =
        imgDfnRow?.optString("COMPRESSION_PERCENTAGE")
            ?: currentControlData.optString("COMPRESSION_PERCENTAGE")

    /**
     * Read only from the top-level control, never from the definition row.
     */
    val textGravity: Int =
        currentControlData.optInt("TEXT_GRAVITY")

    private val fileCaption: String? =
        imgDfnRow?.optString("FILE_CAPTION")
            ?: currentControlData.optString("FILE_CAPTION")

    private val customMetadata: String? =
        imgDfnRow?.optString("CUSTOM_METADATA")
            ?: currentControlData.optString("CUSTOM_METADATA")

    /**
     * True only for exactly "Y" after trimming; "y" or "Yes" give false.
     */
    private val removeTransparency: Boolean =
        (imgDfnRow?.optString("REMOVE_TRANSPARENCY")
            ?: currentControlData.optString("REMOVE_TRANSPARENCY"))
            .trim()
            .equals("Y")

    /**
     * TABLE selects the loader that uses the temp path, and FILE or Document select the file
     * store, all compared ignoring case. Any other value, the empty string included, throws
     * IllegalArgumentException, so construction fails for such a control.
     */
    private val imageStore: ImageFileSaver = when {
        "TABLE".equals(imageDestination, true) ->
            ImageLoader2(imageAssociatedAttributeId, docId, context, tempPath)

        "FILE".equals(imageDestination, true) ->
            FileImageStore(imageAssociatedAttributeId, docId, context)

        "Document".equals(imageDestination, true) ->
            FileImageStore(imageAssociatedAttributeId, docId, context)

        else -> throw IllegalArgumentException("Invalid image destination")
    }

    /**
     * Each attribute that is non-empty is resolved, and its key is added only when the value
     * resolves to non-null. If one step throws, the exception is logged and the keys collected so
     * far are still returned.
     */
    private fun buildImageMetadata(): HashMap<String, String> {
        val metaList: HashMap<String, String> = HashMap()
        try {
            runIfNotEmpty(priKey2Attr) {
                resolveValue(priKey2Attr)?.let { metaList["OBJECT_PRI_KEY_2"] = it }
            }
            runIfNotEmpty(priKey3Attr) {
                resolveValue(priKey3Attr)?.let { metaList["OBJECT_PRI_KEY_3"] = it }
            }
            runIfNotEmpty(docTypeAttr){
                resolveValue(docTypeAttr)?.let {metaList["DOC_TYPE"] = it}
            }

            runIfNotEmpty(docBundleIdAttr){
                resolveValue(docBundleIdAttr)?.let {metaList["DOC_BUNDLE_ID"] = it }
            }
        } catch (e: Exception) {
            Logger.logDebug(TAG, e.message)
        }
        return metaList
    }

    // "$." keys are read from the stored JSON, "$$." keys from the autocomplete lists joined by "~"
    private fun resolveValue(key: String): String? {
        // Any key without either prefix is taken as the literal value. For example, "$$.CITY" with
        // selected values ["A","B"] gives "A~B", and "ABC" gives "ABC".
        return if (key.startsWith("$.")) {
            DbMiddleware.getJsonString(key, "", context)
        } else if (key.startsWith("$$.")) {
            val lovKey = key.removePrefix("$$.")
            // A selected value that is not an ArrayList makes this cast throw; buildImageMetadata
            // catches and logs the exception.
            val autoCompleteLov = formViewPresenterImpl.getSelectedValues()[lovKey] as ArrayList<String>?
            if (autoCompleteLov != null && autoCompleteLov.isNotEmpty()) {
                var value = ""
                for (i in autoCompleteLov.indices) {
                    value += autoCompleteLov[i]
                    if (i < autoCompleteLov.size - 1) value += "~"
                }
                value
            } else {
                null
            }
        } else {
            key
        }
    }

    /**
     * TextUtils.isEmpty is true for null and for zero length, so a string of spaces still runs
     * func.
     */
    fun runIfNotEmpty(value: String, func: () -> Unit) {
        if (!TextUtils.isEmpty(value)) func()
    }

    /**
     * Reads the names stored under the associated attribute. In chooser mode the whole stored
     * string is one name; otherwise it must be a JSON array of strings, so '["a.jpg","b.jpg"]'
     * gives two names. An empty value or JSON that fails to parse gives null.
     */
    private fun getLocalImageNames(isChooser: Boolean = false): ArrayList<String>? {
        val objectPathName: String =
            DbMiddleware.getJsonString(imageAssociatedAttributeId, "", context)
        try {
            return if (!objectPathName.isNullOrEmpty()) {
                if (isChooser) {
                    arrayListOf(objectPathName)
                } else {
                    val type = object : TypeToken<ArrayList<String>>() {}.type
                    Gson().fromJson(objectPathName, type)
                }
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.logDebug(TAG, e.message)
        }
        return null
    }

    /**
     * Each name is resolved through the image store, and names it cannot resolve are dropped, so
     * the result can be shorter than the input. A null input gives null, and an empty input gives
     * an empty list.
     */
    private fun findFilesByName(names: ArrayList<String>?, basePath: String): ArrayList<PicDetail>? {
        names?.let {
            val filePaths: ArrayList<PicDetail> = ArrayList()
            for (fileName in it) {
                val renderedFile: PicDetail? = imageStore.getPicDetail(fileName)
                renderedFile?.let { filePaths.add(it) }
            }
            return filePaths
        } ?: return null
    }

    /**
     * Packs the capture settings into a keyed map and hands it to LibraryRouter with request type
     * 2, passing the presenter as both listener arguments. NoClassDefFoundError, raised when the
     * library classes are absent, shows the sdk_not_found message; any other exception shows the
     * general message. Both alert paths cast activity to FormsActivity.
     */
    fun openRoadzenCamera(
        activity: Activity,
        fieldName: String,
        overlayLabel: String,
        fileExtension: String,
        fileName: String,
        resolutionVal: String,
        serverMessenger: LibraryRouter
    ) {

        val loginId = SessionPrefs.buildLoginId(context)

        // getIdentifier returns 0 when no drawable has that name.
        val resImageId = getDrawableId(fieldName)

        val params = HashMap<String, Any>()
        params["ACTIVITY"] = activity
        params["KEY_FIELD_NAME"] = fieldName
        params["KEY_OVERLAY_RES_ID"] = resImageId
        params["KEY_OVERLAY_LABEL"] = overlayLabel
        params["KEY_FILE_NAME"] = fileName
        params["KEY_LOGIN_ID"] = loginId
        params["KEY_FILE_EXTENSION"] = fileExtension
        params["KEY_RESOLUTION"] = resolutionVal
        try {
            serverMessenger.initialize(2, formViewPresenterImpl, formViewPresenterImpl, params)
        } catch (e: NoClassDefFoundError) {
            (activity as FormsActivity).showMessage(
                "INFO",
                Utils.getMessage(R.string.sdk_not_found, "DEF131", activity)
            )
        } catch (e: Exception) {
            (activity as FormsActivity).showMessage(
                "INFO",
                Utils.getMessage(R.string.ops_message, "DEF121", activity)
            )
        }
    }

    /**
     * The fallback name is used only for a null argument; the capture call above always passes a
     * non-null field name.
     */
    private fun getDrawableId(fieldName: String?): Int {
        return context.resources.getIdentifier(
            fieldName ?: "front_image_4w",
            "drawable",
            context.packageName
        )
    }

    /**
     * Same pattern as openRoadzenCamera, with request type 4. The alert paths also require a
     * FormsActivity.
     */
    fun openTech5Camera(
        activity: Activity,
        licenseKey: String,
        challenge: Int,
        selfieDelaySecond: Int,
        useBackCamera: Boolean,
        displayTimeSeconds: Int,
        languageCode: String,
        isCompression: Boolean,
        maxImageSize: Int,
        isInstructionNeeded: Boolean,
        isSelfieIconNeeded: Boolean,
        serverMessenger: LibraryRouter
    ) {

        val param = HashMap<String, Any>()
        param["ACTIVITY"] = activity
        param["KEY_CHALLENGE"] = challenge
        param["KEY_CHALLENGE_TIME_OUT_IN_SEC"] = selfieDelaySecond
        param["KEY_USE_BACK_CAMERA"] = useBackCamera
        param["KEY_TIMEOUT_COUNT_IN_SEC"] = displayTimeSeconds
        param["KEY_IS_COMPRESSION"] = isCompression
        param["KEY_LANGUAGE_CODE"] = languageCode
        param["KEY_LICENSE"] = licenseKey
        param["KEY_CHALLENGE_START_COUNT_IN_SEC"] = maxImageSize
        param["KEY_IS_SHOW_INSTRUCTIONS"] = isInstructionNeeded
        param["KEY_IS_SHOW_SELFIE_CAPTURE_BUTTON"] = isSelfieIconNeeded
        try {
            serverMessenger.initialize(4, formViewPresenterImpl, formViewPresenterImpl, param)
        } catch (e: NoClassDefFoundError) {
            (activity as FormsActivity).showMessage(
                "INFO",
                Utils.getMessage(R.string.sdk_not_found, "DEF131", activity)
            )
        } catch (e: Exception) {
            (activity as FormsActivity).showMessage(
                "INFO",
                Utils.getMessage(R.string.ops_message, "DEF121", activity)
            )
        }
    }

    /**
     * With no message given, the default text is shown; the size-mismatch branches below rely on
     * this.
     */
    private fun showToast(mssg: String? = null) {
        val errorMsg = mssg ?: "Error occured while fetching signed URL"
        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
    }

    /**
     * Offers any openable document of any MIME type. Multiple selection is allowed only when the
     * limit is above 1, so a null or 1 limit means single selection.
     */
    fun openDocumentScanner(activity: Activity, maxImgInColl: Int?) {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                if (maxImgInColl != null && maxImgInColl > 1) {
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
                type = "*/*"
            }
            // The picked documents arrive in the activity's result callback with request code
            // 2607. A failure such as no app handling the intent is only logged.
            activity.startActivityForResult(intent, 2607)
        } catch (e: Exception) {
            Logger.logDebug(TAG, "Unable to resoleve activity for document manager")
        }
    }

    /**
     * The control's image destination; "Document" picks files instead of opening the camera.
     */
    fun getCaptureMode(): String = imageDestination

    /**
     * Opens the app's camera with this control's configuration and the pictures already stored.
     * The result comes back with request code 2606.
     */
    fun openCamera(activity: Activity) {
        // Existing pictures come from the stored JSON array of names, not chooser mode, and only
        // the names the store can resolve are passed on.
        CameraActivity.startActivity(
            activity, 2606, buildCameraConfig(), findFilesByName(getLocalImageNames(), tempPath), fileCaption, maxImageAllowed
        )
    }

    /**
     * Marks every stored file of this control deleted, as syncImages does for names that are no
     * longer in the list.
     */
    internal fun deleteImages(deleteAll: Boolean) {
        // With deleteAll false, nothing happens.
        if (deleteAll) imageStore.syncImages(ArrayList(), keepDeletedImage, getLocalImageNames())
    }

    /**
     * Null or blank gives 80, a numeric string gives its value ("65" gives 65), and text such as
     * "80%" is logged and gives 80.
     */
    private fun parseQuality(from: String?): Int {
        return if (from.isNullOrBlank()) {
            80
        } else {
            try {
                Integer.parseInt(from)
            } catch (e: Exception) {
                Logger.logException(e)
                80
            }
        }
    }

    /**
     * The codes "0", "1" and "2" map to JPEG, PNG and WEBP; any other text, null or blank gives
     * JPEG, so "png" gives JPEG.
     */
    private fun parseCompressFormat(from: String?): CompressFormat {
        return if (from.isNullOrBlank()) CompressFormat.JPEG else when (from) {
            "0" -> CompressFormat.JPEG
            "1" -> CompressFormat.PNG
            "2" -> CompressFormat.WEBP
            else -> CompressFormat.JPEG
        }
    }

    /**
     * File names of captured pictures are prefixed with the session login id, and contrast and
     * brightness adjustment is always off.
     */
    private fun buildCameraConfig(): CameraConfiguration {
        val loginId = SessionPrefs.buildLoginId(context)
        val config = CameraConfiguration()
        config.cameraTemplateId = cameraTemplateId
        config.maxImage = maxImageAllowed
        config.compressFormat = parseCompressFormat(imageFormat)
        config.compressQuality = parseQuality(compressionPercentage)
        config.defaultCamera = cameraFacing
        config.cameraPreviewResolution = resolution
        config.imagePrefixName = loginId
        config.baseFilePath = tempPath
        config.contrastBrightnessRequired = false
        // The gallery view is on only for the three control types named here, compared ignoring
        // case.
        config.openGalleryView = currentControlData.optString("CONTROL_TYPE").equals(
            "ROADZEN_CAMERA", true
        ) || currentControlData.optString("CONTROL_TYPE").equals(
            "ROADZEN_VIDEOCALL", true
        ) || currentControlData.optString("CONTROL_TYPE").equals("TECH5CAMERA",true)

        config.removeTransparency = removeTransparency
        return config
    }

    /**
     * The progress dialog is shown first on the caller's thread; the rest runs in a GlobalScope
     * coroutine on the default dispatcher. Local files go straight into the preview, and server
     * files are looked up in the cache by their stored path. Cache hits are added as server
     * entries, and misses are sent in one signed-URL request.
     */
    internal fun previewCamera(activity: Activity) {
        AppUtils.showProgress("Preview is loading, please wait.", activity)
        GlobalScope.launch {
            try {
                val config = buildCameraConfig()
                val imgList = this@CameraHandler.getLocalImageNames()
                val renderedFiles = findFilesByName(imgList, tempPath)
                // Server files need a path to look up their signed URL. If any has none, the
                // loader is hidden and the preview is abandoned.
                val pendingFiles = renderedFiles?.filter { it.getType() == PicDetail.serverType() }
                if (pendingFiles?.any { it.getPath().isNullOrEmpty() } == true) {
                    GlobalScope.launch(Dispatchers.Main) {
                        AppUtils.hideProgress()
                        Toast.makeText(
                            activity.applicationContext,
                            "Images are not available for preview",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return@launch
                }
                // The local entries come first, and server entries are appended after them.
                val previewFiles =
                    renderedFiles?.filter { it.getType() == PicDetail.localType() } as ArrayList<PicDetail>?
                val cache = ImageCache.create(1024 * 1024, 14)
                val unresolvedFiles = pendingFiles?.filter { file ->
                    val url = cache?.get(file.getPath())
                    if (url != null) {
                        previewFiles?.add(PicDetail(file.getPicName(), url).apply {
                            this.type = PicDetail.serverType()
                        })
                        return@filter false
                    }
                    true
                }

                if (!unresolvedFiles.isNullOrEmpty()) {
                    val request = buildSignedUrlRequest(unresolvedFiles)
                    // The first callback receives an error message and the second the response
                    // list; both hide the progress dialog.
                    APIV2.callServer(activity, { msg ->
                        AppUtils.hideProgress()
                        showToast(msg)
                    }, { response ->
                        AppUtils.hideProgress()
                        val metaList = parseResponseList(response)
                        Logger.logWarning(TAG, metaList.toString())
                        // Response entries are paired with requested files by position: entry i
                        // takes the name of unresolved file i and is cached under that file's
                        // stored path. If 3 files are requested and 2 URLs return, nothing opens
                        // and the default toast shows.
                        if (metaList.size == unresolvedFiles.size) {
                            for (i in metaList.indices) {
                                metaList[i].setPicName(unresolvedFiles[i].getPicName())
                                cache?.put(unresolvedFiles[i].getPath(), metaList[i].getPath())
                                Logger.logWarning(
                                    TAG,
                                    "Saving in cache " + unresolvedFiles[i].getPath() + " and " + metaList[i].getPath()
                                )
                            }
                            previewFiles?.addAll(metaList)
                            // Open preview if ready
                            Utils.openPreview(
                                activity,
                                config,
                                previewFiles,
                                textOnImageData,
                                formViewPresenterImpl,
                                textGravity,
                            )
                        } else {
                            Logger.logWarning(
                                TAG,
                                "Size of metalist is not same with signed " + unresolvedFiles.size
                            )
                            showToast()
                        }
                    }, request)
                } else {
                    //Open preview here for local files path
                    Utils.openPreview(
                        activity,
                        config,
                        previewFiles,
                        textOnImageData,
                        formViewPresenterImpl,
                        textGravity,
                    )
                }
            } catch (e: Exception) {
                GlobalScope.launch(Dispatchers.Main) {
                    AppUtils.hideProgress()
                }
                Logger.logDebug(TAG, e.message)
            }
        }
    }

    /**
     * Works like the preview path but starts on the caller's thread, reads names in the given mode
     * and hands the resulting list to onUrlFetch instead of opening a preview. Local entries come
     * before resolved server entries. Exceptions are printed and onUrlFetch is then not called.
     */
    fun fetchUrls(
        activity: Activity,
        isChooser: Boolean,
        bundle: Bundle,
        onUrlFetch: (previewFiles: ArrayList<PicDetail>) -> Unit
    ) {
        try {
            // In chooser mode the stored value is a single name, so at most one entry results.
            val imgList: ArrayList<String>? = this.getLocalImageNames(isChooser)
            val renderedFiles = findFilesByName(imgList, tempPath)
            val pendingFiles = renderedFiles?.filter { it.getType() == PicDetail.serverType() }
            // Returns without calling onUrlFetch when any server-stored entry has no path.
            if (pendingFiles?.any { it.getPath().isNullOrEmpty() } == true) return
            val previewFiles =
                renderedFiles?.filter { it.getType() == PicDetail.localType() } as ArrayList<PicDetail>?
            val cache = ImageCache.create(1024 * 1024, 14)
            val unresolvedFiles = pendingFiles?.filter { file ->
                val url = cache?.get(file.getPath())
                if (url != null) {
                    previewFiles?.add(PicDetail(file.getPicName(), url).apply {
                        this.type = PicDetail.serverType()
                    })
                    return@filter false
                }
                true
            }
            // Cached URLs and local files need no request, and then the callback runs right away
            // on this thread.
            if (!unresolvedFiles.isNullOrEmpty()) {
                val request = buildSignedUrlRequest(unresolvedFiles)
                APIV2.callServer(activity, { msg ->
                    AppUtils.hideProgress()
                    showToast(msg)
                }, { response ->
                    AppUtils.hideProgress()
                    val metaList = parseResponseList(response)
                    //Process signed urls here
                    Logger.logWarning(TAG, metaList.toString())
                    if (metaList.size == unresolvedFiles.size) {
                        for (i in metaList.indices) {
                            val cmpFile = metaList[i]
                            cmpFile.setPicName(unresolvedFiles[i].getPicName())
                            cache?.put(unresolvedFiles[i].getPath(), metaList[i].getPath())
                            Logger.logWarning(
                                TAG,
                                "Saving in cache " + unresolvedFiles[i].getPath() + " and " + metaList[i].getPath()
                            )
                        }
                        // The bundle receives the last signed URL under the key from
                        // SdkR.Strings.path.
                        bundle.putString(
                            activity.getString(SdkR.Strings.path),
                            metaList[metaList.size - 1].path
                        )
                        previewFiles?.addAll(metaList)
                        onUrlFetch(previewFiles ?: ArrayList())
                    } else {
                        Logger.logWarning(
                            TAG,
                            "Size of metalist is not same with signed " + unresolvedFiles.size
                        )
                        showToast()
                    }
                }, request)
            } else {
                // With nothing to fetch, the last entry's path goes into the bundle. An empty
                // previewFiles makes get(-1) throw, which is caught below, and onUrlFetch is not
                // called. When no names are stored, null is put and onUrlFetch gets an empty list.
                bundle.putString(
                    activity.getString(SdkR.Strings.path),
                    previewFiles?.get(previewFiles.size - 1)?.path
                )
                onUrlFetch(previewFiles ?: ArrayList())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one "?" placeholder per file, so three files give "IN (?,?,?)", and the names are
     * bound as arguments. The form fields are updated only when the table holds as many matching
     * names as there are files.
     */
    private fun uploadFiles(pathList: ArrayList<PicDetail>, isChooser: Boolean) {
        var insertedMediaNames = ""
        val selectionArgs = ArrayList<String>()
        for (i in pathList.indices) {
            if (i != 0) {
                insertedMediaNames += ","
            }
            insertedMediaNames += "?"
            selectionArgs.add(pathList[i].getPicName())
        }
        // The query returns the names that already have a row in tb_image_data_obj.
        val query = """Select IMAGE_NAME
                              from  tb_image_data_obj
                              where  IMAGE_NAME IN ($insertedMediaNames)
                           """.trimIndent()
        val db = LovRegistry.getInstance(context)

        val names = db?.transact({ database ->
            database?.rawQuery(query, selectionArgs.toTypedArray())
        }, { cursor ->
            cursor.readCursorNames()
        })

        // In chooser mode only the first file's name is written, as a plain string; otherwise all
        // names are written as a JSON array. In both cases the count attribute then receives the
        // list size as text.
        if (names != null && names.size == pathList.size) {
            if (isChooser) {
                DbMiddleware.updateObjectPathString(
                    imageAssociatedAttributeId,
                    pathList[0].getPicName(),
                    false,
                    context
                )
            } else {
                val uploadedImages = JSONArray(pathList.map { it.getPicName() })
                DbMiddleware.updateObjectPath(
                    imageAssociatedAttributeId,
                    uploadedImages,
                    true,
                    context
                )
            }
            DbMiddleware.updateObjectPathString(
                imageCountAssAttributeId,
                pathList.size.toString(),
                false,
                context
            )
        }

    }

    /**
     * Only the first response and its first record are examined. The first data item must carry
     * status "success", compared ignoring case, and then each entry of its "response" array
     * becomes a server entry with an empty name. Any failed check gives an empty list, which
     * callers treat as a size mismatch.
     */
    private fun parseResponseList(responseList: ArrayList<Response2>): ArrayList<PicDetail> {
        val metaList: ArrayList<PicDetail> = ArrayList()
        if (responseList.isNotEmpty()) {
            val firstResponse: Response2 = responseList.get(0)
            if (firstResponse.error == null && firstResponse.records?.get(0)?.error == null && firstResponse.records!![0].data != null && firstResponse.records!![0].data!!.length() > 0) {
                val `object`: JSONObject = firstResponse.records!![0].data!!.get(0) as JSONObject
                if ("success".equals(`object`.optString("status"), true)) {
                    val response = `object`.optJSONArray("response")
                    for (i in 0 until response.length()) {
                        // Entries start with an empty name; the callers then give each one the
                        // name of the file it was requested for.
                        metaList.add(PicDetail("", getResponseUrl(response, i)).apply {
                            this.type = PicDetail.serverType()
                        })
                    }
                }
            }
        }
        return metaList
    }

    /**
     * For API version 1 each entry is a plain URL string; otherwise it is an object whose fileUrl
     * is read, and a missing fileUrl gives "". Any exception is printed, and "" is returned.
     */
    private fun getResponseUrl(response: JSONArray, index: Int): String {
        return try {
            if (BuildConfig.API_VERSION == 1) {
                response.getString(index)
            } else {
                response.getJSONObject(index).optString("fileUrl")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    /**
     * Declared external, so these bodies come from native code through JNI; a call with no native
     * implementation bound throws UnsatisfiedLinkError.
     */
    external fun getStorageId(): String?
    external fun getOrgId(): String?
    external fun getAppId(): String?
    external fun getClientSecret(): String?

    @Throws(JSONException::class)
    private fun buildSignedUrlRequest(
        signedUrlConfig: List<PicDetail>
    ): RequestItem {
        val input = JSONArray()
        // The request type is taken from the first file alone.
        if (BuildConfig.API_VERSION != 1) {
            val objc = JSONObject()
            val fileIdList = JSONArray()
            var noteId = ""
            objc.put("type", signedUrlConfig[0].type)
            for (i in signedUrlConfig.indices) {
                val imgmeta = Gson().fromJson(
                    signedUrlConfig[i].path, ImageFile::class.java
                )
                fileIdList.put(imgmeta.id)
                // Each file overwrites noteId, so the last file's refId is sent, and a null refId
                // becomes "".
                noteId = imgmeta.refId ?: ""
            }

            objc.put("fileIds", fileIdList)
            objc.put("refId", noteId)
            objc.put("expiryTime", "10")
            objc.put("storageId", getStorageId())
            objc.put("orgId", getOrgId())
            objc.put("appId", getAppId())
            input.put(objc)
        } else {
            // A path that is not a JSON object throws JSONException here, which reaches the
            // caller's catch block.
            val `object` = JSONObject()
            val metaList: List<JSONObject> = signedUrlConfig.map { JSONObject(it.path) }
            `object`.put("metadataList", JSONArray(metaList))
            `object`.put("expiryTimeInMins", "10")
            input.put(`object`)
        }
        val requestItem = JsonRequest(AppConstants.SERVICE_GET_SIGNED_URL, input)
        if (BuildConfig.API_VERSION == 1) {
            requestItem.headers().put("orgId", getOrgId())
            requestItem.headers().put("appId", getAppId())
            requestItem.headers().put("clientSecret", getClientSecret())
        }
        return requestItem
    }

    /**
     * Runs in a GlobalScope coroutine. The store is synced first, then new files are saved, and
     * then the control is refreshed on the main thread. For FILE and Document destinations, an
     * image sync for the current object id starts without waiting for the refresh.
     */
    internal fun saveImages(
        files: ArrayList<PicDetail>,
        isChooser: Boolean = false,
        refreshControl: () -> Unit
    ) {
        GlobalScope.launch {
            try {
                val localImgList = getSignedUrlNames(files, isChooser)
                val deletedFiles = ArrayList<PicDetail>()
                // Entries with flag true only have their cache entry removed by path; entries with
                // flag false are passed on to be saved or cleaned up.
                files.forEach { file ->
                    if (file.flag) {
                        FileCache.remove(file.path)
                    }
                    if (!file.flag) deletedFiles.add(file)
                }
                deleteUploadedFiles(localImgList, deletedFiles, isChooser)
                //Refresh image control
                GlobalScope.launch(Dispatchers.Main) {
                    refreshControl()
                }
                if ("FILE".equals(imageDestination, true) || "Document".equals(imageDestination, true)) {
                    val objectId = ActivityLogger.getObjectId(CopManager.objectType)
                    ImageSync(context).syncImages(objectId)
                }
            } catch (e: Exception) {
                Logger.logDebug(TAG, e.message)
            }
        }
    }

    internal fun getSignedUrlNames(
        files: ArrayList<PicDetail> = ArrayList(),
        isChooser: Boolean = false
    ): ArrayList<String>? {
        //fetch local files
        val localImgList = this.getLocalImageNames(isChooser)

        // In chooser mode each stored name is appended to the caller's list as a flagged entry
        // under the app's files directory. For example, "a.jpg" becomes filesDir + "/a.jpg".
        if (isChooser) {
            localImgList?.forEach { fname ->
                val detailObject = PicDetail(fname, "${context.filesDir.absolutePath}/$fname")
                detailObject.flag = true
                files.add(detailObject)
            }
        }

        // The store receives the new list together with the names stored before; the names
        // returned are those read before this sync.
        imageStore.syncImages(files, keepDeletedImage, localImgList)

        return localImgList

    }

    /**
     * A file whose name is already stored, or that came from the server, counts as saved; for a
     * TABLE destination only its local copy at that path is deleted. Every other file is saved
     * with metadata built from its 1-based position. An exception on one file is logged, and the
     * loop goes on with the next.
     */
    private fun deleteUploadedFiles(
        names: ArrayList<String>?,
        files: ArrayList<PicDetail>,
        isChooser: Boolean
    ) {
        for (index in files.indices) {
            try {
                val dInfo = files[index]
                val remoteMedia = names?.contains(dInfo.getPicName())

                if (remoteMedia == true || dInfo.getType() == PicDetail.serverType()) {
                    if ("TABLE".equals(imageDestination, true)) {
                        File(dInfo.path).delete()
                    }
                } else {
                    // The index is 1-based, and the multiple flag is set when more than one file
                    // is passed, which changes the caption.
                    val customMetadata = buildFileMetadata(
                        dInfo.getPicName(), index + 1, files.size > 1
                    )
                    // A missing or blank primary key is filled with the app id followed by the
                    // login id.
                    if (customMetadata["OBJECT_PRI_KEY_1"].isNullOrBlank()) customMetadata["OBJECT_PRI_KEY_1"] =
                        getAppId() + SessionPrefs.buildLoginId(context)
                    imageStore.saveImageData(customMetadata, dInfo.path, "file")
                }
            } catch (e: Exception) {
                Logger.logDebug(FormViewPresenterImpl.TAG, e.message)
            }
        }
        // The names are checked and written back for the whole list, saved and skipped files
        // alike.
        uploadFiles(files, isChooser)
    }

    /**
     * A null cursor gives an empty list. If reading fails partway, the names read so far are kept.
     * The cursor is closed after the loop, whether or not reading failed.
     */
    private fun Cursor?.readCursorNames(): ArrayList<String> {
        val imgNameList = ArrayList<String>()
        this?.let {
            try {
                this.moveToFirst()
                while (!this.isAfterLast) {
                    val fileName = this.getString(this.getColumnIndex("IMAGE_NAME"))
                    imgNameList.add(fileName)
                    this.moveToNext()
                }
            } catch (e: Exception) {
                Logger.logDebug("ImageSync", e.message)
            }
            this.close()
        }
        return imgNameList
    }

    /**
     * The path argument is used as the image name and as the default caption.
     */
    private fun buildFileMetadata(
        path: String,
        index: Int,
        multiple: Boolean
    ): HashMap<String, String> {
        val customMetadata = HashMap<String, String>()
        if (!formId.isNullOrEmpty()) customMetadata["FORM_ID"] = formId
        if (!controlId.isNullOrEmpty()) customMetadata["CONTROL_ID"] = controlId
        customMetadata["IMAGE_DFN_ID"] = imageControlDfnId.toString()
        customMetadata["DOC_ID"] = docId.toString()
        customMetadata["IMAGE_NAME"] = path

        customMetadata["KEEP_DELETED_IMAGE"] = keepDeletedImage
        // An empty caption gives the file name; with several files, the index is appended, so
        // "Photo" at index 2 gives "Photo2"; a single file keeps the caption as is.
        customMetadata["FILE_CAPTION"] =
            if (fileCaption.isNullOrEmpty()) path else if (multiple) fileCaption + (index) else fileCaption
        if ("FILE".equals(imageDestination, true) || "Document".equals(imageDestination, true)) customMetadata["DMS_UPLOAD_STATUS"] =
            "N"
        // Later putAll calls overwrite earlier keys, so common columns and sync defaults win over
        // control values with the same key.
        customMetadata.putAll(buildImageMetadata())
        customMetadata.putAll(DbMiddleware.getCommonColumns(context))
        customMetadata.putAll(DbMiddleware.getSyncDefaults())
        return customMetadata
    }

    class ImageFieldHolder {
        var urlField: String? = null
        var pathField: String? = null
        var nameField: String? = null
        var typeField: String? = null
        var labelField: String? = null
        var valueField: String? = null
    }

    /**
     * DOC_TYPE_ID and DOC_TYPE are internal var and can be reassigned within the module; the other
     * keys are constants.
     */
    companion object {
        const val TAG = "Camerahandler"
        internal var DOC_TYPE_ID: String = "docTypeId"
        internal var DOC_TYPE: String = "docType"
        const val DOC_BUNDLE_ID = "docBundleId"
        const val REQUEST_ID = "requestId"
        const val TRANS_ID = "transId"
        const val R_ID = "refId"
        const val REF_ID = "referenceId"
        const val ORG_ID = "orgId"
        const val APP_ID = "appId"
        const val CONTENTTYPE = "Content-Type"
        const val CLIENT_SECRET = "clientSecret"
    }
}
