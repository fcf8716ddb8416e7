/*
 * Holds byte counts per storage category and derives the combined totals from them; bytesFor maps
 * a bucket to its field.
 */
package com.qualeno.messenger.data

data class MediaStorageStats(
    val photosBytes: Long = 0L,
    val videosBytes: Long = 0L,
    val audioBytes: Long = 0L,
    val documentsBytes: Long = 0L,
    val exportsBytes: Long = 0L,
    val imageCacheBytes: Long = 0L,
    val otherBytes: Long = 0L,
    val chatMediaBytes: Long = 0L,
    val outboxBytes: Long = 0L,
) {
    /**
     * Sums all nine fields, so chat media and outbox bytes count here even though no bucket
     * reports them.
     */
    val totalBytes: Long
        get() = photosBytes + videosBytes + audioBytes + documentsBytes +
            exportsBytes + imageCacheBytes + otherBytes + chatMediaBytes + outboxBytes

    /**
     * Cache is image cache plus Other, e.g. 3_000 + 500 gives 3_500.
     */
    val cacheBytes: Long
        get() = imageCacheBytes + otherBytes

    /**
     * Exports, image cache, Other and outbox bytes are left out of this figure.
     */
    val mediaBytes: Long
        get() = photosBytes + videosBytes + audioBytes + documentsBytes + chatMediaBytes

    fun bytesFor(bucket: MediaStorageBucket): Long = when (bucket) {
        MediaStorageBucket.Photos -> photosBytes
        MediaStorageBucket.Videos -> videosBytes
        MediaStorageBucket.Audio -> audioBytes
        MediaStorageBucket.Documents -> documentsBytes
        MediaStorageBucket.Exports -> exportsBytes
        MediaStorageBucket.ImageCache -> imageCacheBytes
        MediaStorageBucket.Other -> otherBytes
    }
}
