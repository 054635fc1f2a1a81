/*
 * Binds a course to an open callback as a no-argument handler.
 */
package org.melvovik.airpointreading.ui

import org.melvovik.airpointreading.model.CourseSummary

internal fun courseOpenAction(
    onOpen: (CourseSummary) -> Unit,
    course: CourseSummary
): () -> Unit = { onOpen(course) }
