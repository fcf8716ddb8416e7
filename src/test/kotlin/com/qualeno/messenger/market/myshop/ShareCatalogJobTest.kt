package com.qualeno.messenger.market.myshop

import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's start (Me tab → Catalogue → My shop → Share to Market Hub): Alice shares
 * the second of her two items; she joins the Market Hub group, the item's card is posted there, and the
 * hub's chat opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xxhdpi")
class ShareCatalogJobTest : MyShopTestBase() {

    @Test
    fun sharesAnItemToTheMarketHub() {
        val shop = shop(alice, "Alice Crafts")
        item(shop, "Desk lamp", 25.0)
        val shelf = item(shop, "Oak shelf", 40.0)
        val hubCard = {
            server.state.conversations.firstOrNull { it.title == "Market Hub" }?.let { hub ->
                server.state.messages.firstOrNull { it.conversationUuid == hub.uuid && it.type == "catalog_item" }
            }
        }
        inMyShop {
            waitFor("Oak shelf")
            tap("Share to Market Hub", 1)
            waitServer { hubCard() != null }
            waitFor("Market Hub")
        }
        val hub = synchronized(server.state) { server.state.conversations.first { it.title == "Market Hub" } }
        assertTrue(alice.id in hub.memberIds)
        val payload = synchronized(server.state) { hubCard()!!.extra["payload"] as JsonObject }
        assertEquals(shelf.uuid, payload.get("catalog_uuid").asString)
        assertEquals("Oak shelf", payload.get("title").asString)
        assertEquals(shop.uuid, payload.get("business_uuid").asString)
    }
}
