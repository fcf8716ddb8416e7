/*
 * Keeps one composable lambda in an object so the back-arrow icon content is built once and reused
 * each time it is drawn.
 */
package com.qualeno.messenger.ui.apps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Composable singletons for [InAppPortalScreen].
 */
object InAppPortalScreenLambdas {

    // Back navigation icon for top app bar
    internal val lambda_1 = composableLambdaInstance(
        1008791707,
        false
    ) @Composable {
        // The auto-mirrored arrow flips in right-to-left layouts, and "Back" is the text screen
        // readers announce for it.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    } as @Composable () -> Unit
}
