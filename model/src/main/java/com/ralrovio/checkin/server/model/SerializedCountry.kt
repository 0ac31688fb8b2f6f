/*
 * Immutable per-country record pairing the ISO-2 and phone codes with a phone digit count, country
 * name and zone id string.
 */
package com.ralrovio.checkin.server.model

data class SerializedCountry(
    val iso2CountryCode: String,
    val phoneCountryCode: String,
    val numPhoneDigits: Int,
    val countryName: String,
    val zoneId: String
)
