/*
 * A singleton of a four-argument function type acts as destination content that draws nothing;
 * each invoke only wraps its empty body in start and end trace events while tracing is active.
 */
package com.google.accompanist.navigation.animation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry

// Empty composable content that only records trace events.
internal object ComposableSingletonsAnimatedComposeNavigatorKtClosure :
    Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope,
        it: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // The changed flags go into the start event; nothing is composed between start and end.
        if (isTraceInProgress()) {
            traceEventStart(
                -2143581737,
                changed,
                -1,
                "com.google.accompanist.navigation.animation.ComposableSingletons\$AnimatedComposeNavigatorKt.lambda-1.<anonymous> (AnimatedComposeNavigator.kt:71)"
            )
        }
        // Checked again, so traceEventEnd runs only while tracing is active.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
