package com.ralrovio.checkin.checkIn.manualTestForms

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.compose.onPointerEvent

// Pattern-code input: a canvas with the connecting path, and a 3x3 grid of dots that react to hover and selection.
@Composable
fun PatternCodeComposable(
	devicePassword: String,
	inputMode: Boolean,
	onChange: (String) -> Unit
) {
	// Selected dot numbers in pattern order; hovers holds the dots currently under the pointer.
	val points = remember { mutableStateListOf<Int>() }
	val hovers = remember { mutableStateListOf<Int>() }
	val path = Path()
	val hoverColor = Color(0xFFEBEDFF)
	val selectedColor = Color(0xFF818CF7)
	val noHoverColor = Color(0xFFEFEFEF)
	val textHoverColor = Color(0xFF626FF5)
	val textSelectedColor = Color(0xFFFFFFFF)
	val textNoHoverColor = Color(0xFF434343)
	val pathColor = Color(0xFF818CF7)

	if (devicePassword.isEmpty()) {
		points.clear()
	} else {
		// The password is dash-separated dot numbers, e.g. "1-5-9" selects dots 1, 5 and 9.
		// Non-numeric parts and dots already selected are skipped, so each dot appears once, in
		// first-seen order.
		devicePassword.split("-").forEach {
			val dotNumber = it.toIntOrNull()
			if (dotNumber != null && !points.contains(dotNumber)) {
				points.add(dotNumber)
			}
		}
	}

	Box(
		contentAlignment = Alignment.Center
	) {
		val onDraw: DrawScope.() -> Unit = remember(devicePassword, path) {{
			drawPatternPath(devicePassword, path, pathColor, this)
		}}
		// Drawn before the grid so the dots sit above the path; both are 120dp so they share
		// coordinates.
		Canvas(
			modifier = Modifier
				.width(120.dp)
				.height(120.dp),
			onDraw = onDraw
		)

		Column(
			modifier = Modifier
				.width(120.dp)
				.height(120.dp),
			verticalArrangement = Arrangement.Center,
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			var counter = 1
			// counter is 1, 4, 7, the first dot of each row, so number runs 1..9 row by row; the
			// second row is 4, 5, 6.
			while (counter <= 9) {
				Row(
					horizontalArrangement = Arrangement.Start,
					verticalAlignment = Alignment.Top
				) {
					for (i in 0 until 3) {
						val number = counter + i
						// Selection takes precedence over hover.
						val dotColor = if (points.contains(number)) selectedColor
							else if (hovers.contains(number)) hoverColor
							else noHoverColor
						val textColor = if (points.contains(number)) textSelectedColor
							else if (hovers.contains(number)) textHoverColor
							else textNoHoverColor
						Surface(
							modifier = Modifier
								.padding(3.dp)
								.size(28.dp)
								.onPointerEvent(PointerEventType.Enter, onEvent = remember(number) {
									{ event ->
										onDotEnter(hovers, number, this, event)
									}
								})
								.onPointerEvent(PointerEventType.Exit, onEvent = remember(number) {
									{ event ->
										onDotExit(hovers, number, this, event)
									}
								})
								.pointerHoverIcon(if (inputMode) PointerIcon.Hand else PointerIcon.Default),
							shape = CircleShape,
							color = dotColor,
							contentColor = dotColor,
							elevation = 0.dp
						) {
							dotContent(inputMode, number, onChange, points, textColor)
						}
					}
				}
				counter+=3
			}
		}
	}
}
