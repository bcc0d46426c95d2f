/*
 * Declares the Retrofit call that posts a ParcelPayload with app id, SDK type and version headers.
 */
package ir.dorravo.event

import ir.dorravo.network.ResponseModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The analytics server's parcel endpoint. An unsigned parcel has no Authorization header.
 */
internal interface ApiService {
    /**
     * Retrofit leaves out a header whose value is null, which is how an unsigned parcel goes
     * without Authorization.
     */
    @POST("parcels")
    fun sendParcel(
        @Header("App-Id") appId: String,
        @Header("Authorization") signature: String?,
        @Header("SDK-Type") sdkType: String,
        @Header("SDK-Version") sdkVersion: String,
        @Body parcel: ParcelPayload
    ): Call<ResponseModel>
}
