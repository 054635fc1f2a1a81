/*
 * Captures one course and returns a handler that passes it to the remove callback.
 */
package org.melvovik.airpointreading.ui

import org.melvovik.airpointreading.model.CourseSummary

internal fun courseRemoveAction(
    onRemove: (CourseSummary) -> Unit,
    course: CourseSummary
): () -> Unit = { onRemove(course) }
