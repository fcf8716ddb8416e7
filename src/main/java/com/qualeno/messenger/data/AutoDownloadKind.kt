/*
 * Enumerates four media kinds with no extra data or behaviour.
 */
package com.qualeno.messenger.data

enum class AutoDownloadKind { Photo, Audio, Video, Document }
