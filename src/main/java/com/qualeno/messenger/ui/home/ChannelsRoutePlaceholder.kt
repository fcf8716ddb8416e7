/*
 * Shows the channel list from the app container's channel repository, passing onBack through
 * unchanged.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.ui.channels.ChannelsListScreen

@Composable
fun ChannelsRoutePlaceholder(onBack: () -> Unit) {
    val context = LocalContext.current
    // The cast throws ClassCastException unless the application is a MessengerApp.
    val app = context.applicationContext as MessengerApp
    ChannelsListScreen(app.container.channelRepository, onBack)
}
