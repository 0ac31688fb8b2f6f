/*
 * Typed marker key; V fixes the type of its stored value.
 */
package com.ralrovio.checkin.keyvalue

interface CompositionLocalKey<out V>
