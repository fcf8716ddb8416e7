package com.qualeno.messenger

import androidx.navigation.NavOptionsBuilder

/** Navigation options used when opening an incoming call. */
internal val OpenIncomingCallNavOptions: (NavOptionsBuilder) -> Unit = { navigate -> navigate.launchSingleTop = true }
