package dalteza

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Makes the Retrofit client of the document store for a base url; answers are read with Gson.
 */
class ServiceFactory private constructor() {

    fun createApiService(url: String, context: Context): ApiService? {
        // Retrofit wants a base url that ends in "/".
        val baseUrl = if (url.endsWith("/")) url else "$url/"
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    companion object {
        /** The one factory of the app. */
        @JvmStatic
        val instance: AtomicReference<ServiceFactory> = AtomicReference(ServiceFactory())
    }
}
