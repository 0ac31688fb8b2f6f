package com.ralrovio.checkin.base.skeletons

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
 * Loading placeholder for the table screen: a header band above a weighted body. Each placeholder
 * is an empty fixed-size Row wrapped in SkeletonComposable.
 */
@Composable
fun TableSkeletonComposable() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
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
                        Row(Modifier.width(100.dp).height(25.dp)) {}
                    }
                }
                Row() {
                    SkeletonComposable {
                        // The 10dp start padding indents the second line under the first.
                        Row(Modifier.padding(start = 10.dp).width(70.dp).height(20.dp)) {}
                    }
                }
            }
            Column(){
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // SpaceBetween would put this 121x77dp block against the header's 36dp end
                    // padding. The 297dp end padding holds it that far further in.
                    Column(modifier = Modifier.padding(end = 297.dp)) {
                        SkeletonComposable {
                            Row(Modifier.width(121.dp).height(77.dp)) {}
                        }
                    }
                }
            }

        }
        // This is the only weighted child of the outer Column, so it takes all the height the
        // header leaves. The factor 8 matters only against other weighted siblings, and
        // SpaceBetween has no spare space left to spread.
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
                    // 0..8 is inclusive, so nine rows are drawn. Each is 50dp tall plus 5dp above
                    // and below, 60dp in all, so the list needs 540dp.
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
