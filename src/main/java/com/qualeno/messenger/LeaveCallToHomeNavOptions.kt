package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/**
 * Navigation options used when leaving a call for the home screen.
 * It clears the whole back stack and launches the destination single-top.
 */
internal val LeaveCallToHomeNavOptions: (NavOptionsBuilder) -> Unit = { navigate ->
    navigate.popUpTo(0, LeaveCallToHomePopUpTo)
    navigate.launchSingleTop = true
}
