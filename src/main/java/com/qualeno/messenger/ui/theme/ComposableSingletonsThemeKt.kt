/*
 * Holds two reusable composable contents for a row scope, each drawing one text glyph: a minus
 * sign and a plus sign.
 */
package com.qualeno.messenger.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button contents for the minus/plus steppers in Theme.kt.
object ComposableSingletonsThemeKt {

    /**
     * Uses the typographic minus character rather than an ASCII hyphen.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("−")
    }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("+")
    }
}
