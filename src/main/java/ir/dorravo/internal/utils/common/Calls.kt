/*
 * Adapts Retrofit's callback API to two lambdas and treats any response without a usable body as a
 * failure.
 */
package ir.dorravo.internal.utils.common

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Sends the call in the background; a successful response body goes to onSuccess, an error or a
 * failed response to onFailure.
 */
fun <T> Call<T>.callBy(onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A 2xx response with no body, such as 204, still counts as a failure: body is null,
            // so onFailure gets an HttpException built from the response.
            if (response.isSuccessful && body != null) onSuccess(body) else onFailure(HttpException(response))
        }

        override fun onFailure(call: Call<T>, t: Throwable) = onFailure(t)
    })
}

/**
 * Sends the call in the background and ignores the result.
 */
fun <T> Call<T>.justCall() = callBy({}, {})
