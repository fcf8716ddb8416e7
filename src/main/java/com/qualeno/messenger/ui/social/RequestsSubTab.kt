/*
 * Two views of friend requests: incoming and sent.
 */
package com.qualeno.messenger.ui.social

internal enum class RequestsSubTab { Incoming, Sent }
