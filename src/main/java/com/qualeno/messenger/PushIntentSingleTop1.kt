package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Navigation options used when handling a push intent. */
internal val PushIntentSingleTop1: (NavOptionsBuilder) -> Unit = { navigate -> navigate.launchSingleTop = true }
