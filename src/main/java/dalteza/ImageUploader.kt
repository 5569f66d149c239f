/*
 * Uploads local files as one multipart request through Retrofit and reports the outcome to a
 * ResponseCallback. upload takes the base URL and orgId from the request URL, wraps each file as a
 * "files" part, and calls enqueue. enqueue adds a JSON description from buildJson and chooses
 * uploadV1 or uploadV2 by mode. If a V2 upload does not succeed, each file is also reported
 * through onResult with "E". Exceptions thrown while the request is built go to onFailure.
 */
package dalteza

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.example.mediauploadlibrary.model.ImageRequest
import com.example.mediauploadlibrary.model.ImageResponse
import com.example.mediauploadlibrary.model.ImageResponseV2
import com.google.gson.internal.LinkedTreeMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.Locale

class ImageUploader(
    val callback: ResponseCallback, val mContext: Context,
    private val mode: Int,
    private val bundleId: String?
) {

    /**
     * Mode 1 body: six headers copied under new keys, plus one entry per path whose docId and
     * docName are both the text after the first "/". A missing header throws through !! and lands
     * in upload's catch.
     */
    private fun buildV2Json(request: ImageRequest): JSONObject {
        val inputBody = JSONObject()

        inputBody.put("orgId", request.headers!!["orgId"]!!)
        inputBody.put("appId", request.headers["appId"]!!)
        inputBody.put("docBundleId", request.headers["docBundleId"]!!)
        inputBody.put("refId", request.headers["referenceId"]!!)
        inputBody.put("clientSecret", request.headers["clientSecret"]!!)
        inputBody.put("storageBackendName", request.headers["storageBackendName"]!!)

        val jsonArray = JSONArray()
        for (i in 0 until request.listFilePaths.size) {
            val folderObject = JSONObject()
            folderObject.put(
                "docId", request.listFilePaths[i].substring(
                    request.listFilePaths[i].indexOf("/") + 1,
                    request.listFilePaths[i].length
                )
            )
            folderObject.put("docType", "image")
            folderObject.put(
                "docName", request.listFilePaths[i].substring(
                    request.listFilePaths[i].indexOf("/") + 1,
                    request.listFilePaths[i].length
                )
            )
            jsonArray.put(folderObject)
        }
        inputBody.put("documentV2List", jsonArray)

        return inputBody
    }

    /**
     * Body for every mode but 1. For "/storage/x/pic.jpg" the id is "storage/x/pic.jpg" and the
     * type is "image", the part of the MIME type before "/"; an unknown extension gives "file".
     * captionList needs an entry at each file index.
     */
    private fun buildV1Json(request: ImageRequest): JSONObject {
        val inputBody = JSONObject()
        inputBody.put("refId", request.params!!["referenceId"])
        inputBody.put("folderPath", "/files")
        val jsonArray = JSONArray()
        for (i in 0 until request.listFilePaths.size) {
            val folderObject = JSONObject()
            folderObject.put(
                "id", request.listFilePaths[i].substring(
                    request.listFilePaths[i].indexOf("/") + 1,
                    request.listFilePaths[i].length
                )
            )
            val uri = Uri.fromFile(File(request.listFilePaths[i]))
            val type = getMimeType(uri)
            if (type == null) {
                folderObject.put("type", "file")
            } else {
                val typeArr = type.split("/")
                folderObject.put("type", typeArr[0])
            }
            folderObject.put("caption", request.captionList[i])
            jsonArray.put(folderObject)
        }
        inputBody.put("files", jsonArray)
        return inputBody
    }

    fun upload(
        imageRequest: ImageRequest
    ) {
        try {
            // orgId is the text after the last "/", so ".../upload/ORG1" gives "ORG1".
            val orgId = imageRequest.url.split("/").last()
            var url = ""
            if(mode == 1) {
                // Mode 1 cuts orgId off and keeps the trailing slash, so ".../upload/ORG1" becomes
                // the base URL ".../upload/".
                url = imageRequest.url.substring(0, (imageRequest.url.length - orgId.length) )

            } else {
               url = imageRequest.url;
            }

            // create upload service client
            val service: ApiService? =
                ServiceFactory.instance.get().createApiService(
                    url,
                    mContext
                )

            var pic: Array<MultipartBody.Part?> = arrayOfNulls(imageRequest.listFilePaths.size)
            for (index in 0 until imageRequest.listFilePaths.size) {
                val file = File(imageRequest.listFilePaths[index])
                // create RequestBody instance from file
                val requestFile =
                    RequestBody.create(
                        "image/*".toMediaTypeOrNull(),
                        file
                    )
                pic[index] = MultipartBody.Part.createFormData("files", file.name, requestFile)
            }

            enqueue(service, pic, imageRequest, orgId)

        } catch (e: Exception) {
            callback.onFailure(e.message)
        }
    }

    private fun buildJson(imageRequest: ImageRequest, mode: Int): JSONObject {
        return if (mode == 1)
            buildV2Json(imageRequest)
        else
            buildV1Json(imageRequest)
    }

    private fun enqueue(
        service: ApiService?,
        pic: Array<MultipartBody.Part?>,
        imageRequest: ImageRequest,
        orgId : String
    ) {
        val mediaType = "text/plain".toMediaTypeOrNull()
        buildJson(imageRequest,mode).optJSONArray("files")
        val id = RequestBody.create(mediaType, buildJson(imageRequest,mode).toString())

        // Mode 2 calls uploadV2 with bundleId, and any other mode, including 1, calls uploadV1
        // with orgId. A null service means no call is made and no callback runs.
        if(mode == 2) {
            service?.uploadV2(pic, id, imageRequest.headers, bundleId)?.enqueue(object : Callback<ImageResponseV2?> {
                override fun onResponse(
                    call: Call<ImageResponseV2?>,
                    response: Response<ImageResponseV2?>
                ) {
                    response.toString()
                    // Success needs both HTTP 200 and a status equal to "success", ignoring case.
                    // Otherwise every file is marked "E" before onFailure gets the server message.
                    if (response.code() == 200) {
                        val body = response.body()
                        if ("success".equals(body?.status,true)) {
                            callback.onSuccess(body)
                        } else {
                            // params must hold referenceId, because !! here throws on the callback
                            // thread, outside upload's catch.
                            updateFileStatus(imageRequest.params?.get("referenceId")!!, buildJson(imageRequest,mode))
                            callback.onFailure(body?.message)
                        }
                    } else {
                        updateFileStatus(imageRequest.params?.get("referenceId")!!, buildJson(imageRequest,mode))
                        callback.onFailure(response.errorBody()?.string())
                    }
                }

                override fun onFailure(call: Call<ImageResponseV2?>, t: Throwable) {
                    updateFileStatus(imageRequest.params?.get("referenceId")!!,  buildJson(imageRequest,mode))
                    callback.onFailure(t.message)
                    t.message
                }
            })
        } else {
            service?.uploadV1(pic, id, imageRequest.headers,orgId)?.enqueue(object : Callback<ImageResponse?> {
                override fun onResponse(
                    call: Call<ImageResponse?>,
                    response: Response<ImageResponse?>
                ) {
                    response.toString()
                    if (response.code() == 200) {
                        val body = response.body()
                        if ("success".equals(body?.status,true)) {
                            // Gson delivers each metaData as a LinkedTreeMap, which is replaced by
                            // a JSONObject of the same entries before onSuccess.
                            for(i in 0 until body?.listDocumentResponse?.size!!){
                                body?.listDocumentResponse?.get(i)
                                    ?.metaData = JSONObject(body?.listDocumentResponse?.get(i)!!.metaData as LinkedTreeMap<String, String>)
                            }
                            callback.onSuccess(body)
                        } else {
                            callback.onFailure(body?.message)
                        }
                    } else {
                        callback.onFailure(response.errorBody()?.string())
                    }
                }

                // Unlike the V2 branch, this path sends no per-file "E" results.
                override fun onFailure(call: Call<ImageResponse?>, t: Throwable) {
                    callback.onFailure(t.message)
                    t.message
                }
            })
        }


    }


    // Reports every file of the request as failed ("E") for the given reference id.
    private fun updateFileStatus(referenceId: String, jsonObject: JSONObject) {
        jsonObject.optJSONArray("files").let {
            for (i in 0 until it.length()) {
                val fileObj = it.optJSONObject(i)
                callback.onResult(referenceId, fileObj.optString("id"), "E")
            }
        }
    }

    fun getMimeType(uri: Uri): String? {
        val mimeType: String?
        mimeType = if (uri.scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            val cr: ContentResolver = mContext.contentResolver
            cr.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(
                uri
                    .toString()
            )
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension.lowercase(Locale.getDefault())
            )
        }
        return mimeType
    }
}
