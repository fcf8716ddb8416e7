/*
 * Holds five fixed text labels as RowScope composable lambdas, each usable as a row-scoped content
 * slot such as a Material3 Button's; the first, third and fourth are identical.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val statusViewsSheetLambda1: @Composable RowScope.() -> Unit = {
    Text("Dismiss")
}

val statusViewsSheetLambda2: @Composable RowScope.() -> Unit = {
    Text("Retry")
}

val statusViewsSheetLambda3: @Composable RowScope.() -> Unit = {
    Text("Dismiss")
}

val statusViewsSheetLambda4: @Composable RowScope.() -> Unit = {
    Text("Dismiss")
}

val statusViewsSheetLambda5: @Composable RowScope.() -> Unit = {
    Text("Retry")
}
