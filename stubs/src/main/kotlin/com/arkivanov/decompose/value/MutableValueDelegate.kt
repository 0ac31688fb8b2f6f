// Stand-in for Decompose 3.x com.arkivanov.decompose.value.setValue (`var x by mutableValue`; Decompose 2.2.2 has only getValue).
package com.arkivanov.decompose.value

import kotlin.reflect.KProperty

operator fun <T : Any> MutableValue<T>.setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    this.value = value
}
