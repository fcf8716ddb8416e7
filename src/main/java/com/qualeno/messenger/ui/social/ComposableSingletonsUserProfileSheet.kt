/*
 * Holds the user profile sheet's button contents as top-level composable lambdas, each typed with
 * a RowScope receiver so it fits a Material 3 button's content slot. Being top-level vals, each
 * lambda is created once and reused on every recomposition.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button contents used by the user profile sheet
internal val userProfileAcceptLabel: @Composable RowScope.() -> Unit =
    {
        Text("Accept")
    }

/**
 * The first five labels put inline Text directly inside the lambda body.
 */
internal val userProfileRequestSentLabel: @Composable RowScope.() -> Unit =
    {
        Text("Request sent")
    }

internal val userProfileShareLabel: @Composable RowScope.() -> Unit =
    {
        Text("Share profile")
    }

internal val userProfileCloseLabel: @Composable RowScope.() -> Unit =
    {
        Text("Close")
    }

internal val userProfileFriendsLabel: @Composable RowScope.() -> Unit =
    {
        Text("Friends")
    }

/**
 * This and the next three lambdas delegate to the separate label composables, so their wording
 * lives in one place.
 */
internal val userProfileRejectLabel: @Composable RowScope.() -> Unit =
    {
        RejectButtonLabel()
    }

internal val userProfileNotAcceptingLabel: @Composable RowScope.() -> Unit =
    {
        NotAcceptingRequestsLabel()
    }

internal val userProfileAddFriendLabel: @Composable RowScope.() -> Unit =
    {
        AddFriendButtonLabel()
    }

internal val userProfileRequestMoneyLabel: @Composable RowScope.() -> Unit =
    {
        RequestMoneyButtonLabel()
    }
