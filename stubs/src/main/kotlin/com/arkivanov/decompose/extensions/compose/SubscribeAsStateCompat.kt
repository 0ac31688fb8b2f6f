// Stand-in for Decompose 3.x com.arkivanov.decompose.extensions.compose.subscribeAsState (hands on to the jetbrains one of Decompose 2.2.2).
package com.arkivanov.decompose.extensions.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.State
import androidx.compose.runtime.structuralEqualityPolicy
import com.arkivanov.decompose.value.Value
import com.arkivanov.decompose.extensions.compose.jetbrains.subscribeAsState as jetbrainsSubscribeAsState

@Composable
fun <T : Any> Value<T>.subscribeAsState(policy: SnapshotMutationPolicy<T> = structuralEqualityPolicy()): State<T> =
    jetbrainsSubscribeAsState(policy)
