/*
 * STAND-IN for the app's backend: the signed-in user's own account (GET/PATCH me, GET/PATCH me/privacy)
 * and push devices (POST/DELETE devices), written from AuthRepository, ChatRepository.getPrivacy/updatePrivacy
 * and PushRegistrar. Profile fields live on StandInState.User (name, phone, username) and in its `extra` map
 * under their wire names; privacy settings in `extra["privacy"]`; device tokens in StandInState.devices.
 */
package com.qualeno.messenger.stubs

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.qualeno.messenger.data.api.MessengerUserDto

fun StandInServer.accountEndpoints() {
    route("GET", "me") { call -> mapOf("user" to call.user().accountJson()) }

    route("PATCH", "me") { call ->
        val user = call.user()
        val body = call.body
        body.text("phone")?.let { phone ->
            val digits = phone.filter(Char::isDigit)
            if (call.state.users.any { it.id != user.id && it.phone?.filter(Char::isDigit) == digits }) {
                throw StandInServer.HttpError(422, "The phone has already been taken.")
            }
        }
        body.text("username")?.let { name ->
            if (call.state.users.any { it.id != user.id && it.username.equals(name, ignoreCase = true) }) {
                throw StandInServer.HttpError(422, "The username has already been taken.")
            }
        }
        for ((key, value) in body.entrySet()) {
            if (value.isJsonNull) continue
            when (key) {
                "name" -> user.name = value.asString
                "phone" -> user.phone = value.asString
                "username" -> user.username = value.asString
                in PROFILE_FIELDS -> user.extra[key] = value.plain()
            }
        }
        mapOf("user" to user.accountJson(), "message" to "Profile updated.")
    }

    route("GET", "me/privacy") { call -> mapOf("privacy" to call.user().privacy()) }

    route("PATCH", "me/privacy") { call ->
        val privacy = call.user().privacy()
        for ((key, value) in call.body.entrySet()) {
            if (key !in privacy || value.isJsonNull) continue
            if (key.endsWith("_audience") && value.asString !in AUDIENCES) {
                throw StandInServer.HttpError(422, "The ${key.replace('_', ' ')} must be one of: ${AUDIENCES.joinToString()}.")
            }
            privacy[key] = value.plain()
        }
        mapOf("privacy" to privacy, "message" to "Privacy updated.")
    }

    route("POST", "devices") { call ->
        val user = call.user()
        val token = call.str("token")?.takeIf { it.isNotBlank() }
            ?: throw StandInServer.HttpError(422, "The token field is required.")
        call.state.devices[token] = user.id
        mapOf(
            "message" to "Device registered.",
            "push_honesty" to mapOf("note" to "This server sends no pushes; new messages arrive when the app syncs."),
        )
    }

    route("DELETE", "devices") { call ->
        val user = call.user()
        val token = call.str("token")?.takeIf { it.isNotBlank() }
            ?: throw StandInServer.HttpError(422, "The token field is required.")
        if (call.state.devices[token] == user.id) call.state.devices.remove(token)
        mapOf("message" to "Device removed.")
    }
}

/** The user as MessengerUserDto reads it: the core fields plus every profile field kept in `extra`. */
fun StandInState.User.accountJson(): Map<String, Any?> {
    val out = linkedMapOf<String, Any?>(
        "id" to id,
        "email" to email,
        "phone" to phone,
        "name" to name,
        "username" to username,
        "username_display" to username?.let { "@$it" },
        "has_password" to (password != null),
        "profile_complete" to !name.isNullOrBlank(),
    )
    extra.forEach { (k, v) -> if (k in USER_WIRE_NAMES && k !in out) out[k] = v }
    return out
}

/** The user's privacy settings (wire names of PrivacyDto), created with the defaults on first use. */
@Suppress("UNCHECKED_CAST")
internal fun StandInState.User.privacy(): MutableMap<String, Any?> =
    extra.getOrPut("privacy") {
        linkedMapOf<String, Any?>(
            "read_receipts" to true,
            "last_seen_audience" to "everyone",
            "last_seen_except" to emptyList<Long>(),
            "appear_offline" to false,
            "profile_photo_audience" to "everyone",
            "about_audience" to "everyone",
            "groups_audience" to "everyone",
            "default_disappearing_seconds" to 0,
        )
    } as MutableMap<String, Any?>

private val AUDIENCES = listOf("everyone", "contacts", "contacts_except", "nobody")

/** ProfileBody fields kept in `extra` (name, phone and username are members of User). */
private val PROFILE_FIELDS = setOf(
    "nickname", "about", "profile_link", "visibility", "discoverable", "status_privacy", "country_code", "city",
    "area", "industry_slug", "gender", "looking_for", "social_purpose", "birth_year", "onboarding_done",
    "age_confirmed", "terms_accepted",
)

private val USER_WIRE_NAMES: Set<String> by lazy { wireNames(MessengerUserDto::class.java) }

/** JSON keys of a Gson DTO: @SerializedName where given, else the field name. */
internal fun wireNames(type: Class<*>): Set<String> = type.declaredFields
    .filterNot { java.lang.reflect.Modifier.isStatic(it.modifiers) }
    .map { it.getAnnotation(SerializedName::class.java)?.value ?: it.name }
    .toSet()

private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

/** A JSON value as plain Kotlin (String, Boolean, Long/Double, List, Map), for storing in state. */
internal fun JsonElement.plain(): Any? = when {
    isJsonNull -> null
    isJsonArray -> asJsonArray.map { it.plain() }
    isJsonObject -> asJsonObject.entrySet().associate { it.key to it.value.plain() }
    asJsonPrimitive.isBoolean -> asBoolean
    asJsonPrimitive.isNumber -> asDouble.let { d -> if (d % 1.0 == 0.0) d.toLong() else d }
    else -> asString
}
