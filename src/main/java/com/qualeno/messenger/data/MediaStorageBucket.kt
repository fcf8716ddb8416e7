/*
 * Categories of stored media, each mapped to one size field by MediaStorageStats.bytesFor.
 */
package com.qualeno.messenger.data

enum class MediaStorageBucket {
    Photos,
    Videos,
    Audio,
    Documents,
    Exports,
    ImageCache,
    Other,
}
