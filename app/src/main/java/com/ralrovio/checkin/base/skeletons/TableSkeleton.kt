/*
 * Draws two loading layouts in Compose, one for a table screen and one for a summary screen, each
 * built from fixed-dp blocks placed by nested rows and columns. Every block sits inside
 * SkeletonComposable. The table's blocks are empty sized Rows that draw nothing on their own,
 * while the summary's blocks come from private helpers that paint a grey rounded box. Both layouts
 * fill the screen and use SpaceBetween, so the first row hugs the top and the last part reaches
 * the bottom.
 */
package com.ralrovio.checkin.base.skeletons

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrovio.checkin.base.uiControls.SkeletonComposable

/**
 * A header strip sits above a weighted body. The body takes all the height the header leaves, so
 * the outer SpaceBetween has no spare space to share out.
 */
@Composable
fun TableSkeletonComposable() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // SpaceBetween pins the title column after the 83dp start padding and the right-hand
        // column before the 36dp end padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 83.dp, top = 44.dp, end = 36.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column() {
                Row(modifier = Modifier.padding(bottom = 5.dp)) {
                    SkeletonComposable {
                        // The empty Row only fixes a 100 by 25dp area. It paints nothing itself,
                        // so whatever shows comes from SkeletonComposable.
                        Row(Modifier.width(100.dp).height(25.dp)) {}
                    }
                }
                Row() {
                    SkeletonComposable {
                        Row(Modifier.padding(start = 10.dp).width(70.dp).height(20.dp)) {}
                    }
                }
            }
            Column(){
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The 297dp end padding moves the 121 by 77dp block left, leaving its right
                    // edge 36 + 297 = 333dp from the row's right edge.
                    Column(modifier = Modifier.padding(end = 297.dp)) {
                        SkeletonComposable {
                            Row(Modifier.width(121.dp).height(77.dp)) {}
                        }
                    }
                }
            }

        }
        // This is the only child with a weight, so 8f out of a total of 8f gives it all the height
        // remaining after the header is measured. Its own 70dp top and 40dp bottom padding come
        // out of that share.
        Row(
            modifier = Modifier
                .weight(8f)
                .fillMaxWidth()
                .padding(start = 50.dp, top = 70.dp, end = 50.dp, bottom = 40.dp),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // The toolbar line puts a 30dp square block at the start and a 100 by 25dp block
                // at the end, with 30dp left below it before the list.
                Row(
                    modifier = Modifier
                        .padding(bottom = 30.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        verticalArrangement = Arrangement.SpaceBetween,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically){
                            SkeletonComposable {
                                Row(Modifier.width(30.dp).height(30.dp)) {}
                            }
                        }
                    }
                    Column(
                        modifier = Modifier.padding(end = 10.dp)
                    ) {
                        SkeletonComposable {
                            Row(Modifier.width(100.dp).height(25.dp)) {}
                        }
                    }
                }
                Row(modifier = Modifier){
                    Column(modifier = Modifier.fillMaxWidth()) {
                    // The range 0..8 is inclusive, so nine rows are drawn. Each row is 50dp high
                    // plus 5dp above and below, giving 60dp per row and 540dp in total, which may
                    // run past the body's height on short screens.
                    for (i in 0..8)
                        Row(
                            modifier = Modifier.padding(vertical = 5.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically){
                            SkeletonComposable {
                                Row(Modifier.width(160.dp).height(50.dp)) {}
                            }
                        }
                    }
                }
            }
        }
    }

}

// Layout of the summary skeleton: a column of rows and nested columns that each hold one skeleton block.
@Composable
fun SummarySkeletonCompopsable() {
   // With three rows and SpaceBetween, the leftover height goes into the two gaps. The date row
   // lands at the bottom and the checkbox row sits between the other two.
   Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.SpaceBetween,
      horizontalAlignment = Alignment.Start
   ) {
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
            // The 11dp top padding is the gap between the 40dp name block and the 40dp chip block
            // under it.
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
               // The button column's width is 160dp of block plus 312dp of padding. With the outer
               // 51dp end padding, the button's right edge sits 363dp in from the row's right
               // edge.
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
         // The 46dp start padding is the gap between the 30dp checkbox block and the 600dp header
         // block.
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
      // The padding is applied before the height, so the 100dp height is the content area. The row
      // takes 10 + 100 + 30 = 140dp in total, and Alignment.Bottom places the 25dp date blocks on
      // the lower edge of that 100dp area.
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
         // The second date starts 40 + 140 + 362 = 542dp from the row's left edge. This column is
         // 362 + 140 + 646 = 1148dp wide.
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

// Grey blocks standing for the summary screen's parts while it loads.
@Composable
private fun PlaceholderBlock(width: Dp, height: Dp) {
   // The Row is sized first, so the grey fill with 4dp rounded corners covers exactly width by
   // height. The Row holds no content.
   Row(Modifier.width(width).height(height).background(Color(0xFFF1EFEF), RoundedCornerShape(4.dp))) {}
}

/**
 * Each named helper fixes one size for one kind of summary part, so changing a helper resizes
 * every place that uses it.
 */
@Composable
private fun GuestNamePlaceholder() = PlaceholderBlock(300.dp, 40.dp)

@Composable
private fun ChipAvatarPlaceholder() = PlaceholderBlock(200.dp, 40.dp)

@Composable
private fun ButtonPlaceholder() = PlaceholderBlock(160.dp, 50.dp)

@Composable
private fun CheckboxPlaceholder() = PlaceholderBlock(30.dp, 30.dp)

@Composable
private fun ReportHeaderPlaceholder() = PlaceholderBlock(600.dp, 30.dp)

/**
 * Both date blocks in the summary's bottom row use this helper, so they always share the 140 by
 * 25dp size.
 */
@Composable
private fun DatePlaceholder() = PlaceholderBlock(140.dp, 25.dp)
