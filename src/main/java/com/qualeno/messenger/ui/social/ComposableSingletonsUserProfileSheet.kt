package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button contents used by the user profile sheet
internal val lambda1: @Composable RowScope.() -> Unit =
    {
        Text("Accept")
    }

/**
 * The RowScope receiver matches a Material3 button content slot. None of these bodies use it.
 */
internal val lambda2: @Composable RowScope.() -> Unit =
    {
        Text("Request sent")
    }

internal val lambda3: @Composable RowScope.() -> Unit =
    {
        Text("Share profile")
    }

internal val lambda4: @Composable RowScope.() -> Unit =
    {
        Text("Close")
    }

internal val lambda5: @Composable RowScope.() -> Unit =
    {
        Text("Friends")
    }

/**
 * Top-level vals are built once, so every recomposition passes the same lambda instance.
 */
internal val lambda6: @Composable RowScope.() -> Unit =
    {
        RejectButtonLabel()
    }

internal val lambda7: @Composable RowScope.() -> Unit =
    {
        NotAcceptingRequestsLabel()
    }

internal val lambda8: @Composable RowScope.() -> Unit =
    {
        AddFriendButtonLabel()
    }

internal val lambda9: @Composable RowScope.() -> Unit =
    {
        RequestMoneyButtonLabel()
    }
