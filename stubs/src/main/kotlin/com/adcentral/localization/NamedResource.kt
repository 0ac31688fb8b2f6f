// Stand-in for the outside library com.adcentral.localization (helper of MR and AR: a resource named after its property).
package com.adcentral.localization

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** `val key by NamedResource { make(it) }` makes one resource for the key `key`, once. */
internal class NamedResource<T>(private val make: (String) -> T) {
    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): ReadOnlyProperty<Any?, T> {
        val resource = make(property.name)
        return ReadOnlyProperty { _, _ -> resource }
    }
}
