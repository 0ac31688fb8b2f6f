/*
 * Plain value holding a country's two-letter ISO code, name, prefix and suffix strings.
 */
package com.ralrovio.checkin.server.model.country

data class CountryCurrencyData(
    val isoCode2: String,
    val countryName: String,
    val prefix: String,
    val suffix: String
)
