package com.ralrovio.checkin.checkIn.tickets.form

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.adcentral.client.model.checkin.CheckInForm
import com.adcentral.client.model.device.DeviceTypes.COMPUTER
import com.adcentral.client.model.device.DeviceTypes.GAME_CONSOLE
import com.adcentral.client.model.device.DeviceTypes.LAPTOP
import com.adcentral.client.model.device.DeviceTypes.OTHER
import com.adcentral.client.model.device.DeviceTypes.SMARTPHONE
import com.adcentral.client.model.device.DeviceTypes.SMARTWATCH
import com.adcentral.client.model.device.DeviceTypes.TABLET
import com.adcentral.localization.MR
import com.ralrovio.checkin.model.StringItem
import dev.icerock.moko.resources.compose.stringResource

// Builds the accessories-left section of the check-in form: the selectable items for each
// device type and the labels shown above the selector.
@Composable
fun AccessoriesLeftComposable(
  checkInForm: CheckInForm,
  enabled: Boolean,
  onFormChange: ((CheckInForm) -> Unit)? = null,
) {
  // Both lists start empty on every composition and each branch fills them once, so the items
  // always match the current device type.
  val firstRowItems = mutableListOf<StringItem>()
  val secondRowItems = mutableListOf<StringItem>()
  // Whether the "other" text input is shown after the first or the second row of items.
  val showSecondRowTextIn = mutableStateOf(false)
  // The flags are also recomputed on every composition from the device type alone. The second flag
  // is passed to the selector as showFirstRowTextIn and this one as showSecondRowTextIn, so each
  // name is one row ahead of the parameter it drives.
  val showThirdRowTextIn = mutableStateOf(false)
  // A device type outside these branches leaves both rows empty and both flags false, so the
  // selector gets no items and no text input.
  when (checkInForm.deviceType) {
    SMARTPHONE -> {
      // The first StringItem value is a fixed English string, and the second is the localized
      // label with its first character title-cased. For example, "none" becomes "None", and a
      // label that already starts upper-case is unchanged.
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Case",
            stringResource(MR.strings.checkins_device_manual_case)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Headphones",
            stringResource(MR.strings.checkins_device_manual_headphones)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "USB Cable",
            stringResource(MR.strings.checkins_device_manual_usb)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "SIM Card",
            stringResource(MR.strings.checkins_device_manual_sim)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Memory Card",
            stringResource(MR.strings.checkins_device_manual_memory)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      // Phones have no second row, yet the text input is tied to the second-row flag rather than
      // following the first row as it does for laptops, smartwatches and other devices.
      showThirdRowTextIn.value = true
    }
    TABLET -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Case",
            stringResource(MR.strings.checkins_device_manual_case)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Headphones",
            stringResource(MR.strings.checkins_device_manual_headphones)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "USB Cable",
            stringResource(MR.strings.checkins_device_manual_usb)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "SIM Card",
            stringResource(MR.strings.checkins_device_manual_sim)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Memory Card",
            stringResource(MR.strings.checkins_device_manual_memory)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      // Tablets match phones item for item and in order, so a change to one list has to be copied
      // here to keep them the same.
      showThirdRowTextIn.value = true
    }
    LAPTOP -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Case",
            stringResource(MR.strings.checkins_device_manual_case)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "External Storage",
            stringResource(MR.strings.checkins_device_manual_external_storage)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      // Laptops get a single row, with the text input placed right after it.
      showSecondRowTextIn.value = true
    }
    SMARTWATCH -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Case",
            stringResource(MR.strings.checkins_device_manual_case)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Band",
            stringResource(MR.strings.checkins_device_manual_band)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charger",
            stringResource(MR.strings.checkins_device_manual_charger)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      // Smartwatches use the same layout as laptops: a single row followed by the text input.
      showSecondRowTextIn.value = true
    }
    COMPUTER -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Keyboard",
            stringResource(MR.strings.checkins_device_manual_keyboard)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Mouse",
            stringResource(MR.strings.checkins_device_manual_mouse)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Power Cable",
            stringResource(MR.strings.checkins_device_manual_power_cable)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "HDMI Cable",
            stringResource(MR.strings.checkins_device_manual_hdmi)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "External Storage",
            stringResource(MR.strings.checkins_device_manual_external_storage)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      // Only computers and game consoles fill the second row, which is shown under the
      // optionsTitle2 heading. For these types "Charging Adapter" sits here and not in the first
      // row.
      secondRowItems +=
        listOf(
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Power Adapter",
            stringResource(MR.strings.checkins_device_manual_power_adapter)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      // With a second row present, the text input follows that row.
      showThirdRowTextIn.value = true
    }
    GAME_CONSOLE -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Controller",
            stringResource(MR.strings.checkins_device_manual_controller)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Headphones",
            stringResource(MR.strings.checkins_device_manual_headphones)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "HDMI Cable",
            stringResource(MR.strings.checkins_device_manual_hdmi)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Power Cable",
            stringResource(MR.strings.checkins_device_manual_power_cable)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Game Disc/Card",
            stringResource(MR.strings.checkins_device_manual_power_game_disc)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      // Game consoles have a one-item second row. It is non-empty, so the optionsTitle2 section
      // has content to show.
      secondRowItems +=
        listOf(
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      // As for computers, the text input comes after the second row.
      showThirdRowTextIn.value = true
    }
    OTHER -> {
      firstRowItems +=
        listOf(
          StringItem(
            "None",
            stringResource(MR.strings.checkins_device_manual_none)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Power Cable",
            stringResource(MR.strings.checkins_device_manual_power_cable)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Charging Adapter",
            stringResource(MR.strings.checkins_device_manual_charging)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
          StringItem(
            "Batteries",
            stringResource(MR.strings.checkins_device_manual_batteries)
              .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
          ),
        )
      // Other devices use the single-row layout, with the text input directly after the first row.
      showSecondRowTextIn.value = true
    }
  }

  // The selection is stored as one comma-joined string, so an entry containing a comma would come
  // back split in two. For example, "Case,USB Cable" reads back as ["Case", "USB Cable"]. A blank
  // value is turned into an empty list because "".split(",") returns [""], which would count as
  // one empty selection. The label gets "*" added after capitalization, so the asterisk never
  // affects which character is upper-cased. Both callbacks are remembered with checkInForm as a
  // key so that each copy starts from the latest form. A lambda holding an older form would
  // overwrite newer edits to other fields.
  MultipleSelector(
    selectedOptions =
      checkInForm.accessoriesLeft
        .takeIf { it.isNotBlank() }
        ?.split(",")
        ?: emptyList(),
    otherValue = checkInForm.additionalAccessories,
    label = stringResource(MR.strings.checkins_device_manual_accessories_left)
      .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } + "*",
    otherFieldLabel = stringResource(MR.strings.checkins_device_manual_which_ones)
      .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
    optionsTitle2 = stringResource(MR.strings.checkins_device_manual_additional_accessories)
      .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
    firstRowItems = firstRowItems,
    secondRowItems = secondRowItems,
    showFirstRowTextIn = showSecondRowTextIn.value,
    showSecondRowTextIn = showThirdRowTextIn.value,
    enabled = enabled,
    onTextChange = remember(onFormChange, checkInForm) { { onFormChange?.invoke(checkInForm.copy(additionalAccessories = it)) } },
    onOptionsChange = remember(onFormChange, checkInForm) { { onFormChange?.invoke(checkInForm.copy(accessoriesLeft = it.joinToString(","))) } },
  )
}
