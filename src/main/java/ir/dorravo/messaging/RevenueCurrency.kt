package ir.dorravo.messaging

import com.squareup.moshi.Json

// Supported currencies are defined as enum constants.
enum class RevenueCurrency {
    /**
     * Each wire name equals its constant's name, so renaming a constant keeps the JSON value only
     * if this stays.
     */
    @Json(name = "IRR")
    IRR,
    @Json(name = "USD")
    USD,
    @Json(name = "EUR")
    EUR
}
