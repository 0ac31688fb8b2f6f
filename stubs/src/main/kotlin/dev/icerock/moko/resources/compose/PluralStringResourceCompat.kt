// Stand-in for moko-resources names resources-compose 0.23.0 lacks: pluralStringResource and stringResource(res = ...).
package dev.icerock.moko.resources.compose

import androidx.compose.runtime.Composable
import dev.icerock.moko.resources.PluralsResource
import dev.icerock.moko.resources.StringResource
import dev.icerock.moko.resources.desc.StringDesc
import dev.icerock.moko.resources.desc.desc

/** The plural text of [resource] for [quantity]; its caller reads it with `.localized()`. */
@Composable
fun pluralStringResource(resource: PluralsResource, quantity: Int): StringDesc = resource.desc(quantity)

/**
 * `stringResource(res = …)`: the parameter name of other moko versions. [byName] only keeps positional calls
 * `stringResource(x)` on the library's own function (a call that needs no default value wins).
 */
@Composable
fun stringResource(res: StringResource, byName: Boolean = true): String = stringResource(resource = res)
