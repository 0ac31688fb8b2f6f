/*
 * Provides one shared composable lambda that renders a store-hour row through
 * StoreHoursConfigurationDdlRow. The lambda is built once, when the object is first accessed, and
 * callers reuse it through the read-only storeHourRow getter.
 */
package com.ralrovio.checkin.dashboard.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.ralrovio.checkin.base.uiControls.StoreHoursConfigurationDdlRow
import com.ralrovio.checkin.server.model.organization.StoreHourRow

internal object ComposableSingletonsHolidays {
  private val _storeHourRow: @Composable (StoreHourRow, String?) -> Unit =
      composableLambdaInstance(-804391276, false, @Composable { it: StoreHourRow, value: String? ->
        StoreHoursConfigurationDdlRow(it, value?:"", false)
      }) as @Composable (StoreHourRow, String?) -> Unit

  internal val storeHourRow: (@Composable (StoreHourRow, String?) -> Unit)
    get() = _storeHourRow
}
