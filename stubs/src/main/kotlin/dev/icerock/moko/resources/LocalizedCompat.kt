// Stand-in for the moko-resources import dev.icerock.moko.resources.localized (in 0.23.0 localized() is a member of StringResource).
package dev.icerock.moko.resources

import java.util.Locale

/** The text of this resource in the current language; the member `localized()` is what calls resolve to. */
fun StringResource.localized(): String = localized(Locale.getDefault())
