/*
 * Wraps broadcast-list and purchase calls on MessengerApi as suspend functions, building request
 * bodies and unwrapping the list field where the response has one. Inputs are only lightly
 * normalised: titles and message bodies are trimmed and purchase quantities are clamped. Member
 * ids and consumed counts pass through unchanged.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.BroadcastListDto
import com.qualeno.messenger.data.api.BroadcastSendResponse
import com.qualeno.messenger.data.api.BroadcastsIndexResponse
import com.qualeno.messenger.data.api.BuyAdViewsResponse
import com.qualeno.messenger.data.api.BuyBroadcastPackResponse
import com.qualeno.messenger.data.api.BuyPackBody
import com.qualeno.messenger.data.api.ConsumeAdViewsBody
import com.qualeno.messenger.data.api.ConsumeAdViewsResponse
import com.qualeno.messenger.data.api.CreateBroadcastListBody
import com.qualeno.messenger.data.api.MessageResponse
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.SendBroadcastBody
import com.qualeno.messenger.data.api.StopBroadcastBody
import com.qualeno.messenger.data.api.StopBroadcastResponse
import com.qualeno.messenger.data.api.SyncBroadcastMembersBody

class BroadcastRepository(private val api: MessengerApi) {
    suspend fun index(): BroadcastsIndexResponse = api.broadcasts()

    suspend fun createList(title: String, memberIds: List<Long>): BroadcastListDto =
        api.createBroadcastList(
            CreateBroadcastListBody(title.trim(), memberIds),
        ).list

    suspend fun show(uuid: String): BroadcastListDto = api.broadcastList(uuid).list

    suspend fun syncMembers(uuid: String, memberIds: List<Long>): BroadcastListDto =
        api.syncBroadcastMembers(uuid, SyncBroadcastMembersBody(memberIds)).list

    suspend fun delete(uuid: String): MessageResponse = api.deleteBroadcastList(uuid)

    suspend fun send(uuid: String, body: String): BroadcastSendResponse =
        api.sendBroadcast(uuid, SendBroadcastBody(body.trim()))

    /**
     * Keyed by sender id rather than by a list uuid, unlike the other list operations.
     */
    suspend fun stop(senderId: Long): StopBroadcastResponse =
        api.stopBroadcast(StopBroadcastBody(senderId))

    suspend fun buyPack(quantity: Int = 1): BuyBroadcastPackResponse =
        api.buyBroadcastPack(BuyPackBody(quantity.coerceIn(1, 100)))

    suspend fun buyAdViews(quantity: Int = 1): BuyAdViewsResponse =
        api.buyAdViews(BuyPackBody(quantity.coerceIn(1, 100)))

    suspend fun consumeAdViews(count: Int = 1): ConsumeAdViewsResponse =
        api.consumeAdViews(ConsumeAdViewsBody(count))
}
