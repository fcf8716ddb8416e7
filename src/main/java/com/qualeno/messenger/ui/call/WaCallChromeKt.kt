/*
 * Holds three shared composable icon slots for the call screen chrome, each drawing one white
 * Material icon; as internal vars on one object, module code can replace them and every caller
 * sees the change.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Singletons das lambdas composable usadas pelo chrome da tela de chamada.
 */
@Suppress("UNCHECKED_CAST")
object WaCallChromeLambdas {
    /**
     * The string is the content description read by accessibility services, not visible text.
     */
    internal var lambda_1: @Composable () -> Unit =
        { Icon(Icons.Default.KeyboardArrowDown, "Minimize", tint = Color.White) }

    internal var lambda_2: @Composable () -> Unit =
        { Icon(Icons.Default.PersonAdd, "Add person", tint = Color.White) }

    internal var lambda_3: @Composable () -> Unit =
        { Icon(Icons.Default.ChatBubbleOutline, "Open chat", tint = Color.White) }
}
