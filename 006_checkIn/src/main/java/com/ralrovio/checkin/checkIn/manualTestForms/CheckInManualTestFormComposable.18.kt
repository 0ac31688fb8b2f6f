package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.server.model.device.DeviceBrand
import com.ralrovio.checkin.server.model.device.DeviceModel

// Two composables that draw a single name line for a device
// brand row and a device model row, using the shared Roboto light font.
@Composable
fun ddlBrandListRow(item: DeviceBrand){
    // Color is ARGB: leading FF makes it fully opaque, and equal 0x77 channels give a mid gray.
    Text(item.name, color = Color(0xFF777777), fontSize = 11.sp,fontWeight = FontWeight.Normal,fontFamily = Roboto.light)
}
@Composable
fun ddlModelListRow(item: DeviceModel){
    // Styling matches the brand row exactly, so change both rows together to keep the lists
    // consistent.
    Text(item.name, color = Color(0xFF777777), fontSize = 11.sp,fontWeight = FontWeight.Normal,fontFamily = Roboto.light)
}
