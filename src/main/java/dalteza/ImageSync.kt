/*
 * Uploads pending local images listed in tb_image_data_obj and writes each row's upload outcome
 * back to that table. syncImages queries rows whose FILE_TYPE is 'file' and whose status is
 * neither Y nor W, marks each one W while mapping the cursor, groups the rows by bundle id and
 * primary key, and sends one ImageUploader request per group. pendingCount holds the number of
 * groups still awaiting a result; onSuccess, onFailure and the skipped-group path each count it
 * down, and the callback fires when it reaches zero. Successful responses are stored on a
 * background coroutine, then a sync process runs and the local files are deleted a minute later.
 */
package dalteza

import com.google.gson.Gson
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.dalnelix.pwc.model.PWCClient
import com.example.mediauploadlibrary.model.ImageRequest
import com.example.mediauploadlibrary.model.ImageResponse
import com.example.mediauploadlibrary.model.ImageResponseV2
import dataon.decimal.Forms.CameraV2.CameraHandler
import dataon.decimal.Forms.CameraV2.CameraHandler.ImageFieldHolder
import dataon.decimal.Utility.Logger
import dataon.decimal.view.Presenter.FormViewPresenterImpl
import io.requery.android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

/**
 * Sync images to be uploaded and send it to dms/s3 server
 * */
class ImageSync(val context: Context, private var callback: ((Boolean, String) -> Unit)? = null) : ResponseCallback {
    /**
     * Set once per syncImages call to the number of groups and counted down once per finished
     * group; onSuccess changes it on the Main dispatcher, while onFailure changes it on whichever
     * thread calls it.
     */
    var pendingCount = 0

    /**
     * Start Image sync process
     * @param pkValue If found, attempt upload only the image associated to this
     * primary key value, otherwise get all pending image uploads.
     */
    fun syncImages(pkValue: String? = null) {
        // Fire-and-forget: server image deletion runs in its own coroutine, concurrently with the
        // query below, and is not awaited.
        GlobalScope.launch {
            Utils.deleteServerImages(context, PWCClient.getInstance(context).getOrgId(),   PWCClient.getInstance(context).getAppId(),PWCClient.getInstance(context).getStorageId())
        }
        try {
            Logger.logWarning(TAG, "going to upload image")
            val query = buildQuery(pkValue)
            // the primary key is bound as a query argument instead of being concatenated
            val queryArgs: Array<String?>? = if (!pkValue.isNullOrEmpty()) arrayOf(pkValue) else null
            // transact runs the raw query and hands the cursor to mapCursorToItems, which also
            // sets each row to W before any upload starts.
            val temp: ArrayList<ImageFieldHolder>? =
                LovRegistry.getInstance(context)?.transact(RawQueryFunction(query, queryArgs), this::mapCursorToItems) as ArrayList<ImageFieldHolder>?
            val groupByArray = temp?.groupBy { ("${it.nameField}${it.pathField}") }
            if (groupByArray != null) {
                // Set before any upload starts, so completions count down from the full total.
                pendingCount = groupByArray.size
                // With no pending rows, success is reported at once and the callback is cleared so
                // no later path can fire it again.
                if (pendingCount == 0) {
                    callback?.invoke(true, "no item to sync")
                    callback = null
                }
                for ((_, group) in groupByArray) {
                    // The first row supplies path, name and type for the whole group; every row in
                    // a group shares name and path because of the grouping key.
                    val imageFieldPath = group[0].pathField
                    val imageFieldName = group[0].nameField
                    val imageFieldType= group[0].typeField
                    var fileList = group.filterNotNull() as ArrayList<ImageFieldHolder>
                    // fileUrls and fileValues are parallel: index i of each comes from the same
                    // row, and a null caption becomes "".
                    val fileUrls = fileList.map { it.urlField } as ArrayList<String?>
                    val fileValues = group.map { it.valueField ?: "" } as ArrayList<String>
                    if (imageFieldPath != null && imageFieldName != null) {
                        uploadImage(imageFieldPath, imageFieldName, imageFieldType, fileUrls, fileValues)
                    } else {
                        // Only the first row of the group is marked E here.
                        onResult(group[0].pathField ?: "", group[0].labelField ?: "", "E")
                        Logger.logDebug(TAG, "image sync required data is null so could not synced.")
                        // Checked before the decrement, so the callback fires when this was the
                        // last outstanding group.
                        if (pendingCount - 1 == 0) {
                            callback?.invoke(true, "no item to sync")
                            callback = null
                        }
                        pendingCount--
                    }
                }
            }
        } catch (ex: Exception) {
            // Reached if the query, the casts or the grouping loop throws.
            pendingCount--
            if (pendingCount == 0) {
                callback?.invoke(false, ex.message ?: "some error occured")
                callback = null
            }
            Logger.logDebug(TAG, ex.message)
        }
    }

    /**
     * Both branches select the same columns and filters; the primary key form adds one
     * placeholder, matching the single query argument built under the same non-empty test in
     * syncImages.
     */
    private fun buildQuery(pkValue: String?): String {
        return if (!pkValue.isNullOrEmpty()) {
            "Select OBJECT_PRI_KEY_1,FILE_PATH,DOC_BUNDLE_ID,\n" +
                    "                              DOC_TYPE,FILE_CAPTION, IMAGE_NAME\n" +
                    "                              from  tb_image_data_obj\n" +
                    "                              where  FILE_TYPE = 'file' and DMS_UPLOAD_STATUS!=\"Y\" and  DMS_UPLOAD_STATUS !=\"W\" and OBJECT_PRI_KEY_1 = ?"
        } else {
            "Select OBJECT_PRI_KEY_1,FILE_PATH,DOC_BUNDLE_ID,\n" +
                    "                              DOC_TYPE,FILE_CAPTION, IMAGE_NAME\n" +
                    "                              from  tb_image_data_obj\n" +
                    "                              where  FILE_TYPE = 'file' and DMS_UPLOAD_STATUS!=\"Y\" and  DMS_UPLOAD_STATUS !=\"W\""
        }
    }

    /**
     * Adapts a query and its arguments into the function that transact expects; a null database
     * yields a null cursor.
     */
    private class RawQueryFunction(private val query: String, private val args: Array<String?>? = null) : (SQLiteDatabase?) -> Cursor? {
        override fun invoke(database: SQLiteDatabase?): Cursor? {
           return database?.rawQuery(query, args)
        }
    }

    /**
     * Column mapping: DOC_BUNDLE_ID to nameField, DOC_TYPE to typeField, OBJECT_PRI_KEY_1 to
     * pathField, FILE_PATH to urlField, FILE_CAPTION to valueField, IMAGE_NAME to labelField.
     */
    private fun mapCursorToItems(cursor: Cursor?): ArrayList<ImageFieldHolder> {
        val result = ArrayList<ImageFieldHolder>()
        try {
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped
                // and an empty list is returned.
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val fileItem = ImageFieldHolder()
                    fileItem.nameField= cursor.getString(cursor.getColumnIndex("DOC_BUNDLE_ID"))
                    fileItem.typeField=cursor.getString(cursor.getColumnIndex("DOC_TYPE"))
                    fileItem.pathField =cursor.getString(cursor.getColumnIndex("OBJECT_PRI_KEY_1"))
                    fileItem.urlField =cursor.getString(cursor.getColumnIndex("FILE_PATH"))
                    fileItem.valueField=cursor.getString(cursor.getColumnIndex("FILE_CAPTION"))
                    fileItem.labelField =cursor.getString(cursor.getColumnIndex("IMAGE_NAME"))
                    Logger.logWarning(TAG, "Image sync item- ${fileItem.nameField} \n ${fileItem.urlField} \n ${fileItem.pathField} \n ${fileItem.valueField}")
                    result.add(fileItem)
                    val path = cursor.getString(cursor.getColumnIndex("OBJECT_PRI_KEY_1"))
                    val id = cursor.getString(cursor.getColumnIndex("IMAGE_NAME"))
                    // Marking the row W keeps a repeated syncImages call from selecting it again
                    // while its upload is in flight.
                    onResult(path ?: "", id ?: "", "W")
                    cursor.moveToNext()
                }
            }
        } catch (ex: Exception) {
            // An exception stops the mapping; rows read before it are still returned and stay
            // marked W.
            Logger.logDebug(TAG, ex.message)
        }
        // The cursor is closed here, so callers of transact never close it themselves.
        cursor?.close()
        return result
    }

    private fun uploadImage(
        imageField: String,
        imageFieldId: String,
        imageType: String?,
        fileList: java.util.ArrayList<String?>,
        fileValues: java.util.ArrayList<String>
    ) {
        val headerMap = HashMap<String, String?>()
        headerMap["orgId"] = PWCClient.getInstance(context).getOrgId()
        headerMap["appId"] =  PWCClient.getInstance(context).getAppId()
        // Version 1 sends reference, bundle, fixed doc type id, client secret and storage backend
        // headers; the doc type header is added only when imageType is not null.
        if (BuildConfig.DOCUMENT_MANAGER_VERSION == 1) {
            headerMap["referenceId"] = imageField
            headerMap["docBundleId"] = imageFieldId
            headerMap[CameraHandler.DOC_TYPE_ID] = "1"
            headerMap["clientSecret"] = PWCClient.getInstance(context).getClientSecret()
            headerMap["storageBackendName"] = "S3"
            imageType?.let {
                headerMap[CameraHandler.DOC_TYPE] = it
            }
        } else
            if (BuildConfig.DOCUMENT_MANAGER_VERSION == 2){
                // Version 2 sends only orgId, appId and a request id built from the primary key
                // and the current millis, e.g. "42" at 1000 ms gives "421000".
                headerMap["requestId"] = appendTimestamp(imageField)
            }
        val formMap = HashMap<String, String>()
        formMap["referenceId"] = imageField
        // The document store is the app's server (native-lib's pwUrl); the upload path ends with
        // the org id, which ImageUploader takes off again for the V1 call.
        val storeUrl = AppContainer.getInstance(context).platwareProperties?.initParams?.platwareURL +
                "/" + PWCClient.getInstance(context).getOrgId()

        try {
            // This instance is passed as the ResponseCallback, so the upload result returns
            // through onSuccess or onFailure, which do the pendingCount bookkeeping.
            ImageUploader(
                this,
                context,
                       BuildConfig.DOCUMENT_MANAGER_VERSION,
                PWCClient.getInstance(context).getStorageId()
            )
                .upload(
                    ImageRequest(
                        storeUrl,
                        fileList as java.util.ArrayList<String>,
                        headerMap as HashMap<String, String>,
                        formMap,
                        fileValues
                    )
                )
        } catch (ex: Exception) {
            // Handles exceptions thrown synchronously while creating or starting the upload.
            Logger.logDebug(TAG, ex.message)
            try {
                // Moves this group's rows from W to E; because the where clause includes W, rows
                // whose status was already changed are left as they are.
                val statusField = HashMap<String, String>()
                statusField["DMS_UPLOAD_STATUS"] = "E"
                val whereField = HashMap<String, String>()
                whereField["OBJECT_PRI_KEY_1"] = imageField
                whereField["DOC_BUNDLE_ID"] = imageFieldId
                whereField["DMS_UPLOAD_STATUS"] = "W"
                LovRegistry.getInstance(context)?.storeMerged("tb_image_data_obj", whereField, statusField)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Counts this group down and may fire the final callback.
            onFailure(ex.message)
        }
    }

    /**
     * Response storage runs off the main thread; only the counter update is posted to Main.
     */
    override fun onSuccess(data: Any?) {
        GlobalScope.launch {
            try {
                if (data != null) {
                    handleUploadResponse(data)
                }
                // Posting to Main runs counter updates from concurrent responses one at a time on
                // one thread.
                GlobalScope.launch(Dispatchers.Main) {
                    // Checked before the decrement: with pendingCount at 1 the callback fires,
                    // then the count becomes 0.
                    if (pendingCount - 1 == 0) {
                        callback?.invoke(true, "Image uploaded successfully.")
                    }
                    pendingCount--
                    Log.d(pendingCount.toString(), "imageuploadcounter")
                }
            } catch (ex: Exception) {
                Logger.logDebug("Camerahandler", ex.message)
                // A failure while storing the response still counts the group down and reports
                // failure if it was the last.
                GlobalScope.launch(Dispatchers.Main) {
                    pendingCount--
                    pendingCount.toString()
                    if (pendingCount == 0) {
                        callback?.invoke(false, ex.message ?: "failed")
                        callback = null
                    }
                }
            }
        }

    }

    /**
     * Casts by version; a cast or storage exception is printed and swallowed here, so onSuccess
     * still counts the group as succeeded.
     */
    private fun handleUploadResponse(response: Any?){
        try {
            if(BuildConfig.DOCUMENT_MANAGER_VERSION==1)  {
                handleImageResponse(response as ImageResponse)
            }
            else{
                handleImageResponseV2(response as ImageResponseV2)
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }

    }


    private fun appendTimestamp(string: String): String {
        return string + System.currentTimeMillis()
    }

    /**
     * For each document carrying metaData, fileName, referenceId and transID, FILE_PATH becomes
     * the metaData string and FILE_TYPE becomes url, so the row no longer matches the pending
     * query.
     */
    private fun handleImageResponse(response: ImageResponse) {
        if (response.listDocumentResponse != null && response.listDocumentResponse!!.isNotEmpty()) {
            for (document in response.listDocumentResponse!!) {
                if (document.metaData != null && document.fileName != null && document.referenceId != null && document.transID != null) {
                    val fileField = HashMap<String, String>()
                    fileField["FILE_PATH"] = document.metaData.toString()
                    fileField["FILE_TYPE"] = "url"

                    val whereField = HashMap<String, String>()
                    whereField["OBJECT_PRI_KEY_1"] = document.referenceId!!
                    whereField["IMAGE_NAME"] = document.fileName!!

                    // The local path is read before storeMerged overwrites FILE_PATH, so this
                    // lookup must come first.
                    val img = LovRegistry.getInstance(context)?.findValue(
                        "tb_image_data_obj",
                        "FILE_PATH",
                        "IMAGE_NAME",
                        document.fileName!!
                    )
                    // Deletion of the local file runs on a new Timer thread after 60 * 1000 ms,
                    // i.e. one minute.
                    Timer().schedule(ImageResponseDeleteTask(img), 60 * 1000)
                    LovRegistry.getInstance(context)?.storeMerged("tb_image_data_obj", whereField, fileField)
                } else {
                    "something went wrong in $document"
                    "${document.metaData} ${document.fileName} ${document.referenceId} ${document.transID}"
                }
            }

            // Runs once after the loop, even when some documents were skipped.
            SyncRunner(context).syncProcesses(arrayListOf("SPMBINSERTAOFIMAGEDATA"))
        } else {
            // Reached when the document list is null or empty; no rows are updated.
            Logger.logDebug(FormViewPresenterImpl.TAG, "Documents list is empty")
        }
    }

    /**
     * Each file is matched by the list's refId and its own name; refId is copied onto the document
     * first so the stored JSON carries it.
     */
    private fun handleImageResponseV2(response: ImageResponseV2)
    {
        response.listDocumentResponse?.let{
                for (document in it.file!!) {
                    if (document.id != null && document.name != null && it.refId!=null) {

                        document.refId=it.refId
                        val fileField = HashMap<String, String>()
                        // A FAILURE status (any case) sets only E, leaving FILE_PATH and FILE_TYPE
                        // 'file', so the row is selected again by the next sync.
                        if(!AppUtils2.isNullOrEmptyValue(document.status) && document.status.equals("FAILURE",true)) {
                          fileField["DMS_UPLOAD_STATUS"]="E"
                        }
                        else {
                            // On success FILE_PATH is replaced by the document's JSON, the type
                            // becomes url and the status Y.
                            fileField["FILE_PATH"] = Gson().toJson(document)
                            fileField["FILE_TYPE"] = "url"
                            fileField["DMS_UPLOAD_STATUS"] = "Y"
                        }

                        val whereField = HashMap<String, String>()
                        whereField["OBJECT_PRI_KEY_1"] = it.refId!!
                        whereField["IMAGE_NAME"] = document.name!!
                        var img: String? = null
                        // The local file is looked up and scheduled for deletion only for
                        // non-failed documents, so failed rows keep their file.
                        if(AppUtils2.isNullOrEmptyValue(document.status) || !document.status.equals("FAILURE",true))
                        {
                            img= LovRegistry.getInstance(context)?.findValue(
                                "tb_image_data_obj",
                                "FILE_PATH",
                                "IMAGE_NAME",
                                document.name!!
                            )
                            Timer().schedule(ImageResponseV2DeleteTask(img), 60 * 1000)
                        }

                        LovRegistry.getInstance(context)?.storeMerged("tb_image_data_obj", whereField, fileField)

                    } else {
                        "something went wrong in $document"
                        "${document.id} ${document.name}"
                    }
                }

                // Runs only when listDocumentResponse is not null.
                SyncRunner(context).syncProcesses(arrayListOf("SPMBINSERTAOFIMAGEDATA"))


        }
    }

    /**
     * Logs and records the error, counts the group down, and reports failure only when no group
     * remains pending.
     */
    override fun onFailure(error: String?) {
        Logger.logDebug("Camerahandler", error)
        error?.let {
            Logger.recordLog(it,context)
        }
        pendingCount--
        if (pendingCount == 0) {
            callback?.invoke(false, error ?: "failed")
            callback = null
        }
    }

    /**
     * Sets DMS_UPLOAD_STATUS on rows matching both primary key and image name; used here with W
     * while mapping and with E for skipped groups.
     */
    override fun onResult(primaryKey: String, imageName: String, uploadStatus: String) {
        try {
            val fieldModel = HashMap<String, String>()
            fieldModel["DMS_UPLOAD_STATUS"] = uploadStatus
            val whereModel = HashMap<String, String>()
            whereModel["OBJECT_PRI_KEY_1"] = primaryKey
            whereModel["IMAGE_NAME"] = imageName
            LovRegistry.getInstance(context)?.storeMerged("tb_image_data_obj", whereModel, fieldModel)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Deletes the local file by path; the path is null when the lookup found no row, and then
     * nothing is deleted.
     */
    private class ImageResponseDeleteTask(private val path: String?) : TimerTask() {
        override fun run() {
            if (path != null) {
                BitmapUtils.deleteFile(path)
            }
        }
    }

    /**
     * Same deletion as ImageResponseDeleteTask, scheduled from the version 2 handler.
     */
    private class ImageResponseV2DeleteTask(private val path: String?) : TimerTask() {
        override fun run() {
            if (path != null) {
                BitmapUtils.deleteFile(path)
            }
        }
    }

    companion object {
        const val TAG = "ImageSync"
    }
}
