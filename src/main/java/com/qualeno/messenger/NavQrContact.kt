/*
 * Navigates to the "qr-contact" route each time this callback is invoked.
 */
package com.qualeno.messenger

import androidx.navigation.NavHostController

/** QR contact route. */
internal class NavQrContact(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("qr-contact")
    }
}
