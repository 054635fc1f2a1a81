/*
 * A shared no-argument callback whose invocation does nothing.
 */
package org.melvovik.airpointreading.ui

internal object PlayAction : () -> Unit {
    override fun invoke() {}
}
