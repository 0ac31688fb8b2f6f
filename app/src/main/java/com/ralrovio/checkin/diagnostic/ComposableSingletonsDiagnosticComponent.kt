/*
 * Keeps two shared composable lambdas that draw the diagnostic waiting and skeleton views, so each
 * view is passed around as one fixed instance rather than a new lambda.
 */
package com.ralrovio.checkin.diagnostic

import androidx.compose.runtime.Composable
import com.ralrovio.checkin.diagnostic.views.DiagnosticSkeletonComposable
import com.ralrovio.checkin.diagnostic.views.DiagnosticWaitingComposable

internal object ComposableSingletonsDiagnosticComponent {
    val diagnosticWaitingLambda: @Composable () -> Unit = {
        DiagnosticWaitingComposable()
    }
    
    val diagnosticSkeletonLambda: @Composable () -> Unit = {
        DiagnosticSkeletonComposable()
    }
}
