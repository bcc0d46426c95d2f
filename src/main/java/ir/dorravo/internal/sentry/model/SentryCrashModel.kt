/*
 * Describes a crash report as one JSON object of seven nullable fields: message, release, modules,
 * contexts, tags, extra and exceptions.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The exception list is read and written under the key "sentry.interfaces.Exception", not under
 * its property name.
 */
@JsonClass(generateAdapter = true)
internal data class SentryCrashModel(
    @Json(name = "message")
    val message: String? = null,
    @Json(name = "release")
    val release: String? = null,
    @Json(name = "modules")
    val modules: ModulesModel? = null,
    @Json(name = "contexts")
    val contexts: ContextModel? = null,
    @Json(name = "tags")
    val tags: TagsModel? = null,
    @Json(name = "extra")
    val extra: ExtrasModel? = null,
    @Json(name = "sentry.interfaces.Exception")
    val exception: List<ExceptionModel>? = null
)
