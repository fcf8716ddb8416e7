package com.qualeno.messenger.ui.chat

/** Actions offered by the attach sheet. */
enum class AttachAction {
    /**
     * Entries keep declaration order; inserting one shifts the ordinals after it.
     */
    Gallery,
    Camera,
    Location,
    Contact,
    Document,
    Poll,
    Event,
    Stickers,
    Video,
    VideoNote,
    ViewOnce,
    Catalog,
    Payment,
    Schedule,
}
