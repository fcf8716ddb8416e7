/*
 * Callback that navigates the given controller to the "public-rooms" route.
 */
package com.qualeno.messenger

internal class NavigatePublicRooms(
    private val nav: androidx.navigation.NavHostController,
) : Function0<Unit> {
    override fun invoke() { nav.navigate("public-rooms") }
}
