/*
 * STAND-IN for the app's backend: shops' storefronts. GET storefronts/{uuid} and GET
 * storefronts/by-slug/{slug} answer the business (Commerce.kt's shared state) with its published
 * catalogue items and its catalogue link (`https://larkspur.example/b/<slug>`, the link the app's share
 * menu builds from the slug); an unknown shop is 404. POST wallet/topup/checkout (the storefront's Stripe
 * top-up) is a card payment, which is not rebuilt here: it answers unpaid (402) and credits nothing.
 * The cart and checkout that a storefront uses are CartEndpoints.kt's.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError

/** [business] as the storefront shows it: BusinessDto with its published items and catalogue link. */
private fun StandInState.storefrontJson(business: Commerce.Business): Map<String, Any?> {
    val json = businessJson(business, withCatalogs = true)
    val slug = business.fields["slug"] as? String
    return json + mapOf("catalogue_url" to (business.fields["catalogue_url"] ?: slug?.let { "https://larkspur.example/b/$it" }))
}

fun StandInServer.storefrontEndpoints() {
    route("GET", "storefronts/by-slug/{slug}") { call ->
        call.user()
        val slug = call.groups[0]
        val business = call.state.commerce().businesses.firstOrNull { it.fields["slug"] == slug }
            ?: throw HttpError(404, "Storefront not found.")
        mapOf("business" to call.state.storefrontJson(business))
    }

    route("GET", "storefronts/{uuid}") { call ->
        call.user()
        val business = call.state.commerce().business(call.groups[0])
        val json = call.state.storefrontJson(business)
        mapOf("business" to json, "catalogs_count" to (json["catalogs"] as List<*>).size)
    }

    route("POST", "wallet/topup/checkout") { call ->
        call.user()
        throw HttpError(402, "Payment required: the card payment was not completed.")
    }
}
