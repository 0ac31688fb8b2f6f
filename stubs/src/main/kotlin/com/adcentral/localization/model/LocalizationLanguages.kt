// Stand-in for the outside library com.adcentral.localization.model (the languages the program offers).
package com.adcentral.localization.model

/** A language the texts exist in: [isoCode] names the resource files (strings_<isoCode>.properties), [displayName] is shown. */
enum class LocalizationLanguages(val isoCode: String, val displayName: String) {
    ENGLISH("en", "English");

    companion object {
        /** Short name of [ENGLISH]. */
        val EN: LocalizationLanguages get() = ENGLISH
    }
}
