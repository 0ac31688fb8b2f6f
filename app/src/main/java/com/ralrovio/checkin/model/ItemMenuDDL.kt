/*
 * Holds one menu entry's text and icon, plus an optional AdminFeatures id.
 */
package com.ralrovio.checkin.model

import com.adcentral.client.model.core.AdminFeatures

data class ItemMenuDDL(val id: AdminFeatures? = null, val text: String, val icon: String)
