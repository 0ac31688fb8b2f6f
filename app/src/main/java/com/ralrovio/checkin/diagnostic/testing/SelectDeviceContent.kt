package com.ralrovio.checkin.diagnostic.testing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.adcentral.localization.MR
import com.ralrovio.checkin.base.uiControls.ThemeButton
import dev.icerock.moko.resources.compose.stringResource

/**
 * First step of testing a batch device: connect an iPhone, an Android phone, or test the device by
 * hand. Each path goes through the component, which checks the store's diagnostic credits first.
 */
@Composable
internal fun SelectDeviceContent(component: TestingBatchComponentImpl) {
    val model = component.model
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ThemeButton(onClick = model::onGoToIos, text = stringResource(MR.strings.checkins_select_device_smartphone), width = 240.dp)
        ThemeButton(onClick = model::onGoToAndroid, text = stringResource(MR.strings.android_phone), width = 240.dp)
        ThemeButton(onClick = model::onAddDeviceManually, text = stringResource(MR.strings.manual_test), width = 240.dp, isOutlined = true)
    }
}
