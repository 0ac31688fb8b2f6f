/*
 * Chooses between a loading view, an error banner and a read-only grid of iOS device fields, based
 * on a test status, then fills the grid from three inputs. Basic info gives the shown values,
 * device status gives the SIM tray and SIM card states, and capabilities decide whether a
 * telephony or dual-SIM field applies at all. Inside the grid, "-" means a field that applies but
 * has no value, and "N/A" means the capability is off. Every field receives the same optional
 * click handler, kept in its own remembered wrapper, so a tap passes that field's title and
 * displayed value to the caller.
 */
package com.ralrovio.checkin.checkIn.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.LoadingComposableUI
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.iosdevicetester.DeviceBasicInfo
import com.ralrovio.iosdevicetester.DeviceCapabilitiesInfo
import com.ralrovio.iosdevicetester.DeviceStatusInfo
import com.ralrovio.iosdevicetester.SimStatus
import com.ralrovio.iosdevicetester.SimTrayStatus
import com.ralrovio.iosdevicetester.TestStatus
import dev.icerock.moko.resources.compose.stringResource

// Right-hand side of the iOS device information screen: a loading view, an error
// view, or the grid of device fields. Each field forwards its title and value to
// onClick when a handler is given.
@Composable
internal fun DeviceInfoRightSide(
    deviceInfo: DeviceBasicInfo.IOS,
    deviceStatus: DeviceStatusInfo.IOS,
    capabilitiesInfo: DeviceCapabilitiesInfo.IOS,
    status: TestStatus? = TestStatus.SUCCESS,
    onClick: ((String, String) -> Unit)? = null
) {
    // A null status falls into the else branch, as does SUCCESS (the default), so the grid shows
    // unless the status is IN_PROGRESS or FAILED.
    when (status) {
        // No device values are read in this branch, so callers may pass placeholder info objects
        // while a test runs.
        TestStatus.IN_PROGRESS -> {
            LoadingComposableUI()
        }
        TestStatus.FAILED -> {
            // Fills all the space the parent gives and centres the message on both axes, with 16dp
            // padding on each side.
            Row (
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The localized error text is upper-cased before display and held to a single
                // line, so longer translations end in an ellipsis rather than wrapping.
                Text(
                    text = stringResource(MR.strings.checkins_device_error).uppercase(),
                    color = Color.Red,
                    fontFamily = Roboto.regular,
                    fontWeight = FontWeight.W400,
                    fontSize = 14.sp,
                    lineHeight = 8.sp,
                    letterSpacing = 0.4.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        else -> {
            // The grid stacks five bands separated by dividers: IMEI; model, colour and capacity
            // details; serial, storage, carrier and region; physical SIM presence; and the eSIM
            // pair.
            Column {
                // IMEI sits alone in a full-width row, shown through ImeiKey rather than
                // VerticalKey.
                Row (
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // hasTelephony is compared with true, so both false and null give "N/A". With
                    // telephony, a null imei gives "-" and any other value is shown through
                    // toString().
                    ImeiKey(
                        "IMEI",
                        if (capabilitiesInfo.hasTelephony == true) {
                            if (deviceInfo.imei != null) deviceInfo.imei.toString() else "-"
                        } else "N/A",
                        if (onClick != null) {
                            // remember keyed on onClick keeps one wrapper lambda across
                            // recompositions and builds a new one only when a different onClick
                            // instance arrives. The wrapper forwards title and value unchanged.
                            // Each call site has its own remember slot, so no two fields share a
                            // wrapper.
                            remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                        } else null
                    )
                }
                // Every band is separated by the same divider, a 1dp line with 20dp of space above
                // and below, so changing the spacing means editing each copy.
                Divider(
                    modifier = Modifier.padding(top = 20.dp, bottom = 20.dp),
                    color = Color(0xFFC4C4C4),
                    thickness = 1.dp
                )

                // The details band is laid out as three fixed-width columns (140dp, 130dp and
                // 130dp). The widths do not adapt, so long values depend on VerticalKey to fit.
                Row (
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column (
                        modifier = Modifier.width(140.dp)
                    ) {
                        // The first two rows in each column have 10dp of bottom padding and the
                        // last has none, so the column ends flush against the next divider.
                        Row (modifier = Modifier.padding(bottom = 10.dp)) {
                            // A null model name shows "-". Any other value is displayed with
                            // toString(), and that same text goes to onClick.
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_model_name),
                                if (deviceInfo.modelName != null) deviceInfo.modelName.toString() else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                        Row (modifier = Modifier.padding(bottom = 10.dp)) {
                            // The OS version follows the same rule: null gives "-", and anything
                            // else is shown with toString().
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_software_version),
                                if (deviceInfo.osVersion != null) deviceInfo.osVersion.toString() else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                        Row {
                            // The model number also follows the null-to-"-" rule.
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_model_number),
                                if (deviceInfo.modelNumber != null) deviceInfo.modelNumber.toString() else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                    }
                    // The middle column holds colour, identifier and production date.
                    Column (
                        modifier = Modifier.width(130.dp)
                    ) {
                        Row (modifier = Modifier.padding(bottom = 10.dp)) {
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_color),
                                if (deviceInfo.enclosureColor != null) {
                                    // Underscores in the colour text become spaces, so a value
                                    // printing as "ROSE_GOLD" is shown, and passed to onClick, as
                                    // "ROSE GOLD".
                                    deviceInfo.enclosureColor.toString().replace("_", " ")
                                } else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                        Row (modifier = Modifier.padding(bottom = 10.dp)) {
                            // The identifier comes from the variant field and is shown through
                            // toString(), with "-" for null.
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_identifier),
                                if (deviceInfo.variant != null) deviceInfo.variant.toString() else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                        Row {
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_production_date),
                                if (deviceInfo.productionDate != null) {
                                    // Only a production date whose text is exactly "Coming Soon"
                                    // is swapped for the localized coming-soon string. Any other
                                    // text, including other spellings, is shown as it is.
                                    if (deviceInfo.productionDate.toString() == "Coming Soon") {
                                        MR.strings.diagnostic_testing_coming_soon.localized()
                                    } else deviceInfo.productionDate.toString()
                                } else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                    }
                    // The third column holds capacity, MPN and build version.
                    Column (
                        modifier = Modifier.width(130.dp)
                    ) {
                        Row (modifier = Modifier.padding(bottom = 10.dp)) {
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_capacity),
                                if (deviceInfo.memory != null) "${deviceInfo.memory} GB" else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                        Row (modifier = Modifier.padding(bottom = 10.dp)) {
                            // The title "MPN" is a literal and is not localized, unlike most
                            // titles here, which come from stringResource.
                            VerticalKey(
                                "MPN",
                                if (deviceInfo.mpn != null) deviceInfo.mpn.toString() else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                        Row {
                            // A null build version gives "-", and any other value is shown through
                            // toString().
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_build_version),
                                if (deviceInfo.buildVersion != null) deviceInfo.buildVersion.toString() else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                    }
                }
                Divider(
                    modifier = Modifier.padding(top = 20.dp, bottom = 20.dp),
                    color = Color(0xFFC4C4C4),
                    thickness = 1.dp
                )

                // The third band uses the same column widths as the one above but puts 20dp below
                // each first row instead of 10dp.
                Row (
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column (
                        modifier = Modifier.width(140.dp)
                    ) {
                        Row (modifier = Modifier.padding(bottom = 20.dp)) {
                            // A null serial number shows an empty string, not "-", so the field
                            // looks blank and onClick receives "" as the value.
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_serial_number),
                                deviceInfo.serialNumber ?: "",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                        Row {
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_sim_carrier),
                                if (capabilitiesInfo.hasTelephony == true) {
                                    if (deviceInfo.carrier != null) deviceInfo.carrier.toString() else "-"
                                } else "N/A",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                    }
                    Column (
                        modifier = Modifier.width(130.dp)
                    ) {
                        Row (modifier = Modifier.padding(bottom = 20.dp)) {
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_available_storage),
                                if (deviceInfo.availableMemory != null) "${deviceInfo.availableMemory} GB" else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                        Row {
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_e_sim_carrier),
                                if (capabilitiesInfo.isDualSIM == true) {
                                    if (deviceInfo.carrier2 != null) deviceInfo.carrier2.toString() else "-"
                                } else "N/A",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                    }
                    Column (
                        modifier = Modifier.width(130.dp)
                    ) {
                        Row (modifier = Modifier.padding(bottom = 20.dp)) {
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_sales_region),
                                if (deviceInfo.salesRegion != null) {
                                    // Underscores in the sales region become slashes, so a value
                                    // printing as "A_B" is shown as "A/B".
                                    deviceInfo.salesRegion.toString().replace("_", "/")
                                } else "-",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                        Row {
                            VerticalKey(
                                stringResource(MR.strings.checkins_device_carrier_status),
                                if (capabilitiesInfo.hasTelephony == true) {
                                    // With telephony, a null lock status shows the coming-soon
                                    // text rather than "-". True maps to the locked string and
                                    // false to the unlocked string.
                                    if (deviceInfo.carrierLockStatus != null) {
                                        when (deviceInfo.carrierLockStatus) {
                                            true -> MR.strings.diagnostic_testing_locked.localized()
                                            false -> MR.strings.diagnostic_testing_unlocked.localized()
                                            else -> "-"
                                        }
                                    } else {
                                        MR.strings.diagnostic_testing_coming_soon.localized()
                                    }
                                } else "N/A",
                                onClick = if (onClick != null) {
                                    remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                                } else null
                            )
                        }
                    }
                }
                Divider(
                    modifier = Modifier.padding(top = 20.dp, bottom = 20.dp),
                    color = Color(0xFFC4C4C4),
                    thickness = 1.dp
                )

                // The SIM presence band has a 180dp tray column beside a 130dp card column.
                Row (
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column (
                        modifier = Modifier.width(180.dp)
                    ) {
                        // Only this field and the eSIM IMEI use VerticalKeyWithIcon, each with its
                        // own SVG path. Other fields have no icon.
                        VerticalKeyWithIcon(
                            stringResource(MR.strings.checkins_device_sim_tray_presence),
                            if (capabilitiesInfo.hasTelephony == true) {
                                // With telephony, both PRESENT and INSERTED tray states show the
                                // same inserted text and ABSENT shows the absent text. Any other
                                // tray value, including null, shows "-".
                                when (deviceStatus.simTray) {
                                    SimTrayStatus.PRESENT, SimTrayStatus.INSERTED ->
                                        MR.strings.diagnostic_testing_inserted.localized()
                                    SimTrayStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                                    else -> "-"
                                }
                            } else {
                                // This inner check tells false apart from null: false gives "N/A",
                                // and null (telephony unknown) gives "-".
                                if (capabilitiesInfo.hasTelephony == false) "N/A" else "-"
                            },
                            "icons/sim1.svg",
                            if (onClick != null) {
                                remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                            } else null
                        )
                    }
                    Column (
                        modifier = Modifier.width(130.dp)
                    ) {
                        VerticalKey(
                            stringResource(MR.strings.checkins_device_sim_card_presence),
                            if (capabilitiesInfo.hasTelephony == true) {
                                // The SIM card state maps PRESENT and READY to the inserted text
                                // and ABSENT to the absent text. Anything else shows "-".
                                when (deviceStatus.simCard) {
                                    SimStatus.PRESENT, SimStatus.READY ->
                                        MR.strings.diagnostic_testing_inserted.localized()
                                    SimStatus.ABSENT -> MR.strings.diagnostic_testing_absent.localized()
                                    else -> "-"
                                }
                            } else {
                                // As with the tray, a false hasTelephony gives "N/A", while null
                                // gives "-".
                                if (capabilitiesInfo.hasTelephony == false) "N/A" else "-"
                            },
                            onClick = if (onClick != null) {
                                remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                            } else null
                        )
                    }
                }
                Divider(
                    modifier = Modifier.padding(top = 20.dp, bottom = 20.dp),
                    color = Color(0xFFC4C4C4),
                    thickness = 1.dp
                )

                Row (
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The eSIM IMEI column is 270dp wide, about the width of two detail columns
                    // above, so the longer value fits beside the status column.
                    Column (
                        modifier = Modifier.width(270.dp)
                    ) {
                        // On a dual-SIM device a null imei2 gives "-" through the safe call and
                        // elvis operator. A device without dual SIM shows "N/A" whatever imei2
                        // holds.
                        VerticalKeyWithIcon(
                            "eSIM IMEI",
                            if (capabilitiesInfo.isDualSIM == true) deviceInfo.imei2?.toString() ?: "-" else "N/A",
                            "icons/sim2.svg",
                            if (onClick != null) {
                                remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                            } else null
                        )
                    }
                    Column (
                        modifier = Modifier.width(130.dp)
                    ) {
                        // The literal "Status" title is not localized. It reports the second
                        // line's lock state, gated by isDualSIM instead of hasTelephony.
                        VerticalKey(
                            "Status",
                            if (capabilitiesInfo.isDualSIM == true) {
                                // The second lock status uses the same locked/unlocked mapping
                                // as the primary carrier. Null shows
                                // the coming-soon text.
                                if (deviceInfo.carrierLockStatus2 != null) {
                                    when (deviceInfo.carrierLockStatus2) {
                                        true -> MR.strings.diagnostic_testing_locked.localized()
                                        false -> MR.strings.diagnostic_testing_unlocked.localized()
                                        else -> "-"
                                    }
                                } else MR.strings.diagnostic_testing_coming_soon.localized()
                            } else "N/A",
                            onClick = if (onClick != null) {
                                remember(onClick) { { title: String, value: String -> onClick(title, value) } }
                            } else null
                        )
                    }
                }
            }
        }
    }
}
