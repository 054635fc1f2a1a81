package org.melvovik.airpointreading.ui

// Lazy-list content type used when none is given: every item shares the null type.
internal object NoContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored; every input, including null, gives null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
