/*
 * Function object that returns a course unit's unitId.
 */
package org.melvovik.airpointreading.ui

import org.melvovik.airpointreading.model.CourseUnit

internal object UnitIdGetter : (CourseUnit) -> String {
    override fun invoke(unit: CourseUnit): String = unit.unitId
}
