/*
 * Parses access tiers: "pro" in any letter case gives PRO; anything else, null included, gives
 * FREE.
 */
package org.melvovik.airpointreading.model

enum class AccessLevel {
    FREE,
    PRO;

    companion object {
        fun from(value: String?): AccessLevel =
            if (value.equals("pro", ignoreCase = true)) PRO else FREE
    }
}
