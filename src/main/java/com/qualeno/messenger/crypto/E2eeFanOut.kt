/*
 * Builds the list of devices one recipient's message must be encrypted for, and decides whether
 * E2EE should be preferred at all. The primary identity key comes first under the reserved id
 * "primary", followed by enrolled devices in input order. A LinkedHashMap keyed by device id keeps
 * that order and removes duplicate ids.
 */
package com.qualeno.messenger.crypto

import com.qualeno.messenger.data.api.DeviceKeyBundle
import com.qualeno.messenger.data.api.UserKeyBundle

/** Per-recipient device fan-out targets (primary + enrolled non-primary identities). */
object E2eeFanOut {
    data class Target(
        val deviceId: String,
        val identityKey: String,
        val isPrimary: Boolean
    )

    fun resolveTargets(
        keys: UserKeyBundle?,
        devices: List<DeviceKeyBundle>?
    ): List<Target> {
        val out = LinkedHashMap<String, Target>()
        val primary = keys?.identityKey?.trim().orEmpty()
        if (primary.isNotBlank()) {
            out["primary"] = Target("primary", primary, true)
        }
        devices.orEmpty().forEach { d ->
            val did = d.deviceId?.trim().orEmpty()
            val ik = d.identityKey?.trim().orEmpty()
            // Skips devices with a blank id or key, devices claiming the reserved "primary" id,
            // and devices whose key equals the primary key, so that no key is targeted twice.
            if (did.isBlank() || ik.isBlank() || did == "primary" || ik == primary) return@forEach
            // A repeated device id overwrites the earlier entry's key but keeps the earlier
            // position.
            out[did] = Target(did, ik, false)
        }
        return out.values.toList()
    }

    /**
     * True as soon as any key is present, even one that resolveTargets would drop, such as a
     * device key with a blank device id.
     */
    fun shouldPreferE2ee(keys: UserKeyBundle?, devices: List<DeviceKeyBundle>? = null): Boolean =
        !keys?.identityKey.isNullOrBlank() || devices.orEmpty().any { !it.identityKey.isNullOrBlank() }
}
