// Stand-in for the outside library package com.ralrovio.google.places.model (place suggestion type the program uses).
package com.ralrovio.google.places.model

import kotlinx.serialization.Serializable

/** One address suggestion of a places autocomplete search. */
@Serializable
data class GoogleAutocompleteModel(val placeId: String = "", val description: String = "")
