/*
 * Names integer ids for home tabs; the ids run 0 to 4, then 10 to 16, so they are not contiguous.
 */
package com.qualeno.messenger.ui.home

internal object HomeTabs {
    const val CHATS = 0
    const val ROOMS = 1
    const val SERVICES = 2
    const val FRIENDS = 3
    const val ME = 4
    const val UPDATES = 10
    const val COMMUNITIES = 11
    const val CALLS = 12
    const val MARKET_HUB = 13
    const val ACCOUNT = 14
    const val TOOLS = 15
    const val APPS = 16
}
