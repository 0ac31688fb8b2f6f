/*
 * Builds the screen shown while a device is being checked in, stacking a header, a white content
 * area and a footer whose heights split by weights 1.3, 7.7 and 0.8. Most caller callbacks and
 * presentation data pass straight through to the child layouts. Two remembered flags, local to
 * this composable, decide whether the erase warning and the device-not-supported modal are
 * overlaid on the content. The erase-confirm and retry callbacks are wrapped so the caller's
 * callback runs first and the modal then hides itself.
 */
package com.ralrovio.checkin.device.uiComposables.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import com.ralrovio.checkin.device.uiComposables.layouts.CheckinDeviceLayoutComposable
import com.ralrovio.checkin.device.uiComposables.layouts.TopLayoutComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.DeviceNotSupportedModalComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.FooterComposable
import com.ralrovio.checkin.device.uiComposables.uiComponents.WarningModalComposable
import com.ralrovio.iosdevicetester.AccountLocksInfoPresentation
import com.ralrovio.iosdevicetester.BasicInfoPresentation
import com.ralrovio.iosdevicetester.BatteryInfoPresentation
import com.ralrovio.iosdevicetester.DeviceStatusInfoPresentation
import com.ralrovio.iosdevicetester.ExternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.InternalDiagnosticTestResult
import com.ralrovio.iosdevicetester.InternalDiagnosticTestsPresentation
import com.ralrovio.iosdevicetester.IosCommands
import com.ralrovio.iosdevicetester.IosManualTest
import com.ralrovio.iosdevicetester.IosProperties
import com.ralrovio.iosdevicetester.IosPropertiesValues
import com.ralrovio.iosdevicetester.PartsVerificationInfoPresentation

@Composable
fun LoadedScreenComposable(storeName: String, userName: String, isBetaAccess: Boolean,
                           deviceBasicInfo: BasicInfoPresentation,
                           deviceStatusInfo: DeviceStatusInfoPresentation,
                           externalDiagnosticsTestsInfo: ExternalDiagnosticTestsPresentation,
                           accountLocksInfo: AccountLocksInfoPresentation,
                           batteryInfo: BatteryInfoPresentation,
                           partsVerificationInfo: PartsVerificationInfoPresentation,
                           internalDiagnosticsTestsInfo: InternalDiagnosticTestsPresentation,
                           onChangeManualTests:  (Map<String, InternalDiagnosticTestResult>, IosManualTest, String) -> Unit,
                           active:Boolean,onFinishTest: () -> Unit, onRefreshTest: () -> Unit,
                           onRetryTest: () -> Unit, onConfirmErase: (String) -> Unit,
                           onSetAction: (String, IosCommands) -> Unit,
                           onSetProperty: (String, IosProperties, IosPropertiesValues) -> Unit,
                           mode: Int,
                           deviceNotSupported:Boolean,
                           screenshot:ImageBitmap
) {
    // The only place this becomes true is the lambda handed to CheckinDeviceLayoutComposable,
    // which lets the layout ask for the erase warning.
    var showWarning by remember { mutableStateOf(value = false) }
    // remember has no key, so deviceNotSupported is read only on first composition; later changes
    // to the parameter do not reopen or close the modal.
    var showDeviceNotSupported by remember { mutableStateOf(value = deviceNotSupported) }
    Column( ) {
        // 1.3 of a total weight of 9.8 gives the header about 13% of the height.
        Column(modifier = Modifier.weight(1.3f)) {
          TopLayoutComposable(true,"Checking in your device",
              deviceBasicInfo.deviceName,true,80,storeName,userName,isBetaAccess, mode)
        }
        // 7.7 of 9.8, about 79% of the height, goes to the check-in content.
        Column(modifier = Modifier.weight(7.7f).background(Color.White)) {
            // Box draws its children in order, so the modals declared after the layout appear on
            // top of it.
            Box{
                CheckinDeviceLayoutComposable(deviceBasicInfo, deviceStatusInfo, externalDiagnosticsTestsInfo,
                    accountLocksInfo, batteryInfo, partsVerificationInfo, internalDiagnosticsTestsInfo ,
                    active,{showWarning = true},onChangeManualTests,onSetAction,onSetProperty, screenshot)
                if(showWarning){
                    // onRetry sends the device's udid to onConfirmErase and then hides the modal;
                    // onClose only hides it, so no erase is requested.
                    WarningModalComposable(
                        onRetry = {
                            onConfirmErase(deviceBasicInfo.udid)
                            showWarning = false
                        },
                        onClose = ({ showWarning = false })
                    )
                }
                // Both flags can be true together; this modal is declared later, so it draws above
                // the warning.
                if(showDeviceNotSupported){
                    DeviceNotSupportedModalComposable(
                       onConfirm = ({
                           // The caller's retry runs before the flag is cleared, and once cleared
                           // the modal stays hidden while this composable remains in composition.
                           onRetryTest()
                           showDeviceNotSupported = false
                       })
                    )
                }
            }
        }
        // The remaining 0.8 of 9.8, about 8%, holds the footer, which gets the finish and refresh
        // callbacks unchanged.
        Column (modifier = Modifier.weight(0.8f)){
          FooterComposable(true, onFinishTest, onRefreshTest)
        }
    }
}
