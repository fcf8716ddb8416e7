package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Button contents used by the user profile sheet
internal val lambda1: @Composable RowScope.() -> Unit =
    {
        UserProfileSheetLambda1()
    }

/**
 * The RowScope receiver matches a Material3 button content slot. None of these bodies use it.
 */
internal val lambda2: @Composable RowScope.() -> Unit =
    {
        UserProfileSheetLambda2()
    }

internal val lambda3: @Composable RowScope.() -> Unit =
    {
        UserProfileSheetLambda3()
    }

internal val lambda4: @Composable RowScope.() -> Unit =
    {
        UserProfileSheetLambda4()
    }

internal val lambda5: @Composable RowScope.() -> Unit =
    {
        UserProfileSheetLambda5()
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
