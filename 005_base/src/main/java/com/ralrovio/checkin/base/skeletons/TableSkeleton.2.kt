package com.ralrovio.checkin.base.skeletons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralrovio.checkin.base.uiControls.SkeletonComposable

// Layout of the summary skeleton: a column of rows and nested columns that each hold one skeleton block.
@Composable
fun SummarySkeletonCompopsable() {
   // SpaceBetween on a full-size column pins the first row to the top and the last row to the
   // bottom, and splits the leftover height between the gaps.
   Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.SpaceBetween,
      horizontalAlignment = Alignment.Start
   ) {
      // SpaceBetween pushes the guest block to the left edge and the button block to the right
      // edge.
      Row(
         modifier = Modifier
            .fillMaxWidth(),
         horizontalArrangement = Arrangement.SpaceBetween,
         verticalAlignment = Alignment.Top
      ) {
         Column(
            modifier = Modifier.padding(start = 66.dp, top = 45.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
         ) {
            Row(
               modifier = Modifier,
               horizontalArrangement = Arrangement.Start,
               verticalAlignment = Alignment.Top
            ) {
               SkeletonComposable {
                  GuestNamePlaceholder()
               }
            }
            Row(
               modifier = Modifier.padding(top = 11.dp),
               horizontalArrangement = Arrangement.Start,
               verticalAlignment = Alignment.Top
            ) {
               SkeletonComposable {
                  ChipAvatarPlaceholder()
               }
            }
         }
         Column(
            modifier = Modifier.padding(end = 51.dp, start = 0.dp, top = 44.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
         ) {
            Row(
               modifier = Modifier,
               horizontalArrangement = Arrangement.Start,
               verticalAlignment = Alignment.Top
            ) {
               // The 312dp end padding and the 51dp of the enclosing column put the button 363dp
               // in from the right edge.
               Column(
                  modifier = Modifier.padding(end = 312.dp),
                  verticalArrangement = Arrangement.Top,
                  horizontalAlignment = Alignment.Start
               ) {
                  SkeletonComposable {
                     ButtonPlaceholder()
                  }
               }
            }
         }
      }
      Row(
         modifier = Modifier
            .fillMaxWidth()
            .padding(start = 44.dp, end = 0.dp, top = 45.dp, bottom = 0.dp),
         horizontalArrangement = Arrangement.Start,
         verticalAlignment = Alignment.Top
      ) {
         Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
         ) {
            SkeletonComposable {
               CheckboxPlaceholder()
            }
         }
         // The 46dp start padding is the gap between the checkbox and the header.
         Column(
            modifier = Modifier.padding(start = 46.dp, end = 0.dp, top = 0.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
         ) {
            SkeletonComposable {
               ReportHeaderPlaceholder()
            }
         }
      }
      // The fixed 100dp height with bottom alignment keeps both date placeholders on the lower
      // edge of the band, 30dp above the bottom padding.
      Row(
         modifier = Modifier
            .fillMaxWidth()
            .padding(start = 40.dp, end = 40.dp, top = 10.dp, bottom = 30.dp)
            .height(100.dp),
         horizontalArrangement = Arrangement.Start,
         verticalAlignment = Alignment.Bottom
      ) {
         Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
         ) {
            SkeletonComposable {
               DatePlaceholder()
            }
         }
         // The horizontal padding in this row adds up to 40 + 362 + 646 + 40 = 1088dp before the
         // two placeholders' own widths.
         Column(
            modifier = Modifier.padding(start = 362.dp, end = 646.dp, top = 0.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
         ) {
            SkeletonComposable {
               DatePlaceholder()
            }
         }
      }
   }
}
