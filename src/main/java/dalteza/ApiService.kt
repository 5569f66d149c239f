package dalteza

import com.example.mediauploadlibrary.model.ImageResponse
import com.example.mediauploadlibrary.model.ImageResponseV2
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The document store's upload calls (ImageUploader): the files as "files" parts and the request
 * JSON as one text part, with the request's headers.
 */
interface ApiService {

    /** Uploads to <base url><orgId>. */
    @Multipart
    @POST("{orgId}")
    fun uploadV1(
        @Part files: Array<MultipartBody.Part?>,
        @Part("data") data: RequestBody,
        @HeaderMap headers: Map<String, String>?,
        @Path("orgId") orgId: String
    ): Call<ImageResponse?>

    /** Uploads to the base url, naming the storage (bundle) id. */
    @Multipart
    @POST(".")
    fun uploadV2(
        @Part files: Array<MultipartBody.Part?>,
        @Part("data") data: RequestBody,
        @HeaderMap headers: Map<String, String>?,
        @Query("storageId") storageId: String?
    ): Call<ImageResponseV2?>
}
