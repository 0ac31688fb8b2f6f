/*
 * Holds a store's contact, address, location, language and messaging-account details; every
 * property has a default, so an empty instance can be built and then filled in with copy.
 */
package com.ralrovio.checkin.model.organization

import com.adcentral.client.model.core.City
import com.adcentral.client.model.core.Country
import com.adcentral.client.model.core.State

/**
 * Latitude and longitude default to 0.0 rather than null, so an unset position reads as zero
 * unless null is passed explicitly.
 */
data class StoreEntity(
	val id: Int = 0,
	val name: String = "",
	val email: String = "",
	val phoneCode: String = "",
	val phoneNumber: String = "",
	val address: String = "",
	val suite: String = "",
	val zipCode: String = "",
	val cityName: String = "",
	val stateName: String = "",
	val countryName: String = "",
	val city: City? = null,
	val state: State? = null,
	val country: Country? = null,
	val language: String = "en",
	val placeId: String? = null,
	val latitude: Double? = 0.0,
	val longitude: Double? = 0.0,
	val twilioAccountId: String? = null,
	val twilioAuthToken: String? = null,
	val twilioServiceId: String? = null,
	val twilioAccountVerified: Boolean = false
)
