/*
 * Builds one Retrofit client whose JSON conversion always goes through MetrixMoshi's Moshi, and
 * exposes the calls made with it: fetching the server config and posting crash reports. Crash
 * reports use a full URL built from the DSN, so they do not use the base address. Each method
 * returns an unsent Call, which the caller must enqueue or execute.
 */
package ir.dorravo.internal.network

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.ServerConfigModel
import ir.dorravo.internal.sentry.model.SentryCrashModel
import okhttp3.HttpUrl
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import java.lang.reflect.Type

/**
 * The SDK's HTTP calls. The server's base address is the system property dorravo.server.url.
 */
class NetworkCourier(metrixMoshi: MetrixMoshi) {
    /**
     * The module's own services (parcels, attribution) are created from it as well.
     */
    internal val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("dorravo.server.url", "https://analytics.invalid/"))
        .addConverterFactory(MetrixMoshiConverterFactory(metrixMoshi))
        .build()

    internal val apiService: ApiService = retrofit.create(ApiService::class.java)

    fun getConfig(): Call<ServerConfigModel> = apiService.getConfig()

    /**
     * Posts the report to the store endpoint that the DSN (scheme://key@host/project) names.
     */
    internal fun sendCrashReport(dsn: String, report: SentryCrashModel): Call<ResponseBody> {
        // HttpUrl.get throws IllegalArgumentException when the DSN is not a valid http or https
        // URL, so a malformed DSN fails here before any call exists.
        val url = HttpUrl.get(dsn)
        val project = url.pathSegments().last()
        val storeUrl = url.newBuilder().username("").password("")
            .removePathSegment(url.pathSize() - 1)
            .addPathSegments("api/$project/store/")
            .build()
        val auth = "Sentry sentry_version=7, sentry_key=${url.username()}, sentry_client=metrix/1.5.1"
        return apiService.sendCrashReport(storeUrl.toString(), auth, report)
    }
}

internal interface ApiService {
    @GET("config")
    fun getConfig(): Call<ServerConfigModel>

    @POST
    fun sendCrashReport(
        @Url url: String,
        @Header("X-Sentry-Auth") auth: String,
        @Body report: SentryCrashModel
    ): Call<ResponseBody>
}

/**
 * Converts with MetrixMoshi's current Moshi, so adapters added by enhance are used.
 */
private class MetrixMoshiConverterFactory(private val metrixMoshi: MetrixMoshi) : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit):
            Converter<ResponseBody, *>? =
        MoshiConverterFactory.create(metrixMoshi.moshi).responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>,
                                      methodAnnotations: Array<out Annotation>, retrofit: Retrofit):
            Converter<*, RequestBody>? =
        MoshiConverterFactory.create(metrixMoshi.moshi)
            .requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
