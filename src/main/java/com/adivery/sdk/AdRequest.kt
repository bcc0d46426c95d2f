/*
 * Builds the ad request body for one placement and parses the server reply. The constructor
 * captures screen orientation from the context. fetch serializes the fields to JSON, posts them to
 * the ads URL and wraps the answer in AdResponse, which turns each entry of its networks array
 * into a NetworkConfig. JSON errors are rethrown as SdkException.
 */
package com.adivery.sdk

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import org.json.JSONException
import org.json.JSONObject

class AdRequest(context: Context, private val placementType: String, private val placementId: String, private val userId: String?, private val count: Int) {

    /**
     * Fixed at construction, so a later rotation does not change this request.
     */
    private val orientation: String = getOrientation(context)

    private fun getOrientation(context: Context): String {
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            "LANDSCAPE"
        else
            "PORTRAIT"
    }

    @Throws(JSONException::class)
    private fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put("placement_id", placementId)
        obj.put("placement_type", placementType)
        obj.put("screen_orientation", orientation)
        obj.put("count", count)

        // user_id is left out when null or empty.
        if (!TextUtils.isEmpty(userId))
            obj.put("user_id", userId)

        return obj
    }

    fun fetch(): AdResponse {
        try {
            val url = Endpoints.getAdsUrl()
            val data = toJson()
            val response = JsonPostRequest(url, data)
                    .get()
            return AdResponse(response)
        } catch (e: JSONException) {
            throw SdkException("Internal error", e)
        }
    }

    class AdResponse @Throws(JSONException::class) constructor(data: JSONObject) {

        val networks: Array<NetworkConfig>
        val events: EventQueue

        init {
            val jsonNetworks = data.getJSONArray("networks")
            // networks is required, so a reply without it throws JSONException; events is optional
            // and reaches EventQueue as null when absent.
            networks = Array(jsonNetworks.length(), { NetworkConfig(jsonNetworks.getJSONObject(it)) })
            val bundle = data.optJSONObject("events")
            events = EventQueue(bundle)
        }

    }

    class NetworkConfig @Throws(JSONException::class) constructor(network: JSONObject) {
        val networkId: String
        val events: EventQueue
        val data: JSONObject

        init {
            networkId = network.getString("id")
            // id and events are removed from the passed object itself, so data is that same object
            // holding only the remaining network-specific fields.
            network.remove("id")

            events = EventQueue(network.optJSONObject("events"))
            network.remove("events")

            data = network
        }
    }

}

typealias AdResponse = AdRequest.AdResponse

typealias NetworkConfig = AdRequest.NetworkConfig
