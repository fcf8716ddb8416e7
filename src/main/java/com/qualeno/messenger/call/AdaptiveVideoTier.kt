/*
 * Three video quality rungs, declared best first, so ordinal rises as quality drops.
 */
package com.qualeno.messenger.call

enum class AdaptiveVideoTier { HIGH, MEDIUM, LOW }
