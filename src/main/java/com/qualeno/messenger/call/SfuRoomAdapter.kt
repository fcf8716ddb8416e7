/*
 * Common contract for joining, leaving and reporting the state of an SFU room.
 */
package com.qualeno.messenger.call

interface SfuRoomAdapter {
    fun connect(credentials: SfuCredentials)
    fun disconnect()

    fun state(): String
}
