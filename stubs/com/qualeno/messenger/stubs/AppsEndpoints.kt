/*
 * STAND-IN for the app's backend: the partner apps' native parts, written from
 * MessengerApi.humsaferTrips/humsaferCreateTrip/humsaferOpenChat and HumsaferScreen.
 * GET humsafer/trips (every trip, newest first, as HumsaferTripDto reads it), POST humsafer/trips (title,
 * from_city and to_city required, 422 otherwise; travel_date, seats (1 when absent), notes; the caller is
 * its author), POST humsafer/trips/{uuid}/chat (the direct conversation between the caller and the
 * trip's author, made on first use and found again after; the author opens it with a traveller given
 * by peer_user_uuid; a chat with oneself is refused). User uuids here are the users' ids as strings.
 * The geo ladder below the market countries (OnboardingEndpoints' GET geo/countries): GET
 * geo/countries/{code}/cities (that country's cities, `q` a case-insensitive part of the name, `limit`)
 * and GET geo/areas (`country_code`, `city` when given, `q`, `limit`), from the cities and areas a test
 * or run adds to [AppsArea], as the real server's admin would.
 * The experts directory is ServicesStaffEndpoints' GET services/staff.
 */
package com.qualeno.messenger.stubs

import com.qualeno.messenger.stubs.StandInServer.HttpError
import com.qualeno.messenger.stubs.StandInState.Conversation
import com.qualeno.messenger.stubs.StandInState.User

class AppsArea {
    /** A posted trip; [fields] as HumsaferTripDto reads them (without the author's, added when sent). */
    class Trip(val uuid: String, val authorId: Long, val fields: MutableMap<String, Any?> = linkedMapOf())

    val trips = mutableListOf<Trip>()

    /** Cities as GeoCityDto reads them: id, name, country_code, ... */
    val cities = mutableListOf<Map<String, Any?>>()

    /** Areas as GeoAreaDto reads them: id, name, city, country_code, label, ... */
    val areas = mutableListOf<Map<String, Any?>>()
}

fun StandInState.apps(): AppsArea = areaState.getOrPut("apps") { AppsArea() } as AppsArea

private fun StandInState.tripJson(trip: AppsArea.Trip): Map<String, Any?> {
    val author = userById(trip.authorId)
    return linkedMapOf<String, Any?>("uuid" to trip.uuid) + trip.fields +
        mapOf("author_name" to author?.name, "author_uuid" to trip.authorId.toString())
}

private fun StandInState.directChat(me: User, peer: User): Conversation =
    conversations.firstOrNull { it.type == "direct" && it.memberIds.size == 2 && me.id in it.memberIds && peer.id in it.memberIds }
        ?: Conversation(nextId(), uuid(), "direct", null, mutableListOf(me.id, peer.id), now()).also { conversations += it }

fun StandInServer.appsEndpoints() {
    route("GET", "humsafer/trips") { call ->
        call.user()
        mapOf("trips" to call.state.apps().trips.reversed().map { call.state.tripJson(it) })
    }

    route("POST", "humsafer/trips") { call ->
        val me = call.user()
        fun required(name: String, label: String) = call.str(name)?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw HttpError(422, "The $label field is required.")
        val fields = linkedMapOf<String, Any?>(
            "title" to required("title", "title"),
            "from_city" to required("from_city", "from city"),
            "to_city" to required("to_city", "to city"),
            "travel_date" to call.str("travel_date"),
            "seats" to (call.body.get("seats")?.takeUnless { it.isJsonNull }?.asInt ?: 1),
            "notes" to call.str("notes")?.trim()?.takeIf { it.isNotEmpty() },
            "status" to "open",
            "created_at" to call.state.now(),
        )
        val trip = AppsArea.Trip(call.state.uuid(), me.id, fields)
        call.state.apps().trips += trip
        mapOf("trip" to call.state.tripJson(trip))
    }

    route("POST", "humsafer/trips/{uuid}/chat") { call ->
        val me = call.user()
        val state = call.state
        val trip = state.apps().trips.firstOrNull { it.uuid == call.groups[0] }
            ?: throw HttpError(404, "Trip not found.")
        val peer = if (trip.authorId == me.id) {
            val peerId = call.str("peer_user_uuid")?.toLongOrNull()
                ?: throw HttpError(422, "This is your own trip.")
            state.userById(peerId) ?: throw HttpError(404, "No such traveller.")
        } else {
            state.userById(trip.authorId) ?: throw HttpError(404, "The trip's author is gone.")
        }
        if (peer.id == me.id) throw HttpError(422, "This is your own trip.")
        val conv = state.directChat(me, peer)
        mapOf("conversation_uuid" to conv.uuid, "title" to (peer.name ?: trip.fields["title"]))
    }

    route("GET", "geo/countries/{code}/cities") { call ->
        val code = call.groups[0].uppercase()
        val q = call.query("q")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val cities = call.state.apps().cities
            .filter { (it["country_code"] as String?).equals(code, ignoreCase = true) }
            .filter { q == null || (it["name"] as String?).orEmpty().lowercase().contains(q) }
            .take(call.query("limit")?.toIntOrNull() ?: Int.MAX_VALUE)
        mapOf("country_code" to code, "cities" to cities)
    }

    route("GET", "geo/areas") { call ->
        val code = call.query("country_code")?.uppercase() ?: throw HttpError(422, "The country code field is required.")
        val city = call.query("city")?.trim()?.takeIf { it.isNotEmpty() }
        val q = call.query("q")?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val areas = call.state.apps().areas
            .filter { (it["country_code"] as String?).equals(code, ignoreCase = true) }
            .filter { city == null || (it["city"] as String?).equals(city, ignoreCase = true) }
            .filter { q == null || (it["name"] as String?).orEmpty().lowercase().contains(q) }
            .take(call.query("limit")?.toIntOrNull() ?: Int.MAX_VALUE)
        mapOf("country_code" to code, "city" to city, "areas" to areas)
    }
}
