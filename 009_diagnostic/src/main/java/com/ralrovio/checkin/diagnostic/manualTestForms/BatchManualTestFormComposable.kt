package com.ralrovio.checkin.diagnostic.manualTestForms

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adcentral.localization.MR
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState
import com.ralrovio.checkin.base.compose.svgResource
import com.ralrovio.checkin.base.uiControls.CardUIWithScrollbar
import com.ralrovio.checkin.base.uiControls.NoBorderButton
import com.ralrovio.checkin.base.util.Roboto
import com.ralrovio.checkin.base.views.ChangeFeatureAlert
import com.ralrovio.checkin.model.CustomColors
import com.ralrovio.logger.Logger

import dev.icerock.moko.resources.compose.stringResource

private val logger = Logger(BatchManualTestFormComponent::class.simpleName!!)


@Composable
fun BatchManualTestFormComponent.Model.BatchManualTestFormComposable()
{
	// Turns the component's observable state into Compose state, so each new value recomposes this
	// screen.
	val state by this.state.subscribeAsState()

	// remember keeps the flag across recompositions. It resets to false when this composable
	// leaves the composition.
	var showChangeFeatureAlert = remember { mutableStateOf(false) }

	Column(
		modifier = Modifier.fillMaxSize(),
		verticalArrangement = Arrangement.SpaceBetween,
		horizontalAlignment = Alignment.Start
	)
	{
		Box(
			contentAlignment = Alignment.TopStart
		)
		{
			Row(
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.Top
			)
			{
				Column(
					verticalArrangement = Arrangement.SpaceBetween,
					horizontalAlignment = Alignment.Start,
					content =
					{
						Row(
							modifier = Modifier
								.height(130.dp)
								.fillMaxWidth()
								.padding(top = 32.dp),
							verticalAlignment = Alignment.Top
						)
						{
							Column(
								verticalArrangement = Arrangement.Top,
								horizontalAlignment = Alignment.Start
							)
							{
								// The empty content description leaves the icon without a spoken
								// label; the title text beside it carries the meaning.
								Image(
									svgResource("icons/add-device-manually.svg"),
									"",
									modifier = Modifier.padding(start = 32.dp),
									contentScale = ContentScale.FillHeight
								)
							}
							Column(
								modifier = Modifier
									.padding(start = 10.dp),
								verticalArrangement = Arrangement.Top,
								horizontalAlignment = Alignment.Start
							)
							{
								// The fixed lineHeight matching fontSize keeps the title inside
								// the 130 dp header row.
								Text(
									stringResource(MR.strings.diagnostic_manual_test),
									color = Color(0xFF434343),
									fontSize = 28.sp,
									fontWeight = FontWeight.Normal,
									fontFamily = Roboto.light,
									lineHeight = 28.sp,
									overflow = TextOverflow.Ellipsis
								)
								Text(
									stringResource(MR.strings.diagnostic_manual_test_subtitle),
									color = Color(0xFF777777),
									fontSize = 17.sp,
									fontWeight = FontWeight.Normal,
									fontFamily = Roboto.light,
									lineHeight = 19.sp,
									overflow = TextOverflow.Ellipsis
								)
							}
						}

						Row(
							modifier = Modifier
								.fillMaxWidth()
								.height(500.dp)
							,
							horizontalArrangement = Arrangement.Start,
							verticalAlignment = Alignment.Top
						)
						{
							// Rebuilt from the current state on every recomposition, so the list
							// follows changes to deviceManualTestDetail. The ArrayList constructor
							// copies the returned items into a new list.
							val manualTestFormListItem = ArrayList(GetManualTestForm(state.deviceManualTestDetail, true, this@BatchManualTestFormComposable))

							CardUIWithScrollbar(
								1009.dp,
								741.dp,
								items = manualTestFormListItem,
								content = {

									Column()
									{

									}

								})
						}

						Row(
							modifier = Modifier
								.fillMaxWidth()
								.padding(start = 20.dp)
							,
							horizontalArrangement = Arrangement.Start,
							verticalAlignment = Alignment.Bottom
						)
						{
							// Cancel is handled by the Model's onCancel; this screen keeps no
							// state of its own to undo.
							NoBorderButton(
								stringResource(MR.strings.checkins_device_selection_cancel),
								{ onCancel() },
								customColors = CustomColors(
									textFont = Roboto.regular,
									backgroundColor = Color.White,
									textColor = Color(0xFF434343),
									textSize = 18.sp,
									lineHeight = 21.sp
								),
								contentPadding = PaddingValues(10.dp)
							)
						}

					})
			}
		}
	}

	// The alert is composed after the main Column, outside its layout. Both callbacks only clear
	// the flag, so either one closes the alert without any further action.
	if (showChangeFeatureAlert.value)
	{
		ChangeFeatureAlert(
			{ showChangeFeatureAlert.value = false },
			null,
			{ showChangeFeatureAlert.value = false })
	}
}
