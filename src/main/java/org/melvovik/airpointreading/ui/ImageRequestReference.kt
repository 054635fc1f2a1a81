/*
 * Wraps a CourseRepository as a one-argument function that turns an image file name into a Coil
 * ImageRequest through the repository's imageRequest.
 */
package org.melvovik.airpointreading.ui

import coil.request.ImageRequest
import kotlin.jvm.internal.FunctionReferenceImpl
import org.melvovik.airpointreading.data.CourseRepository

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ImageRequestReference(repository: Any) : FunctionReferenceImpl(1, repository, CourseRepository::class.java, "imageRequest", "imageRequest(Ljava/lang/String;)Lcoil/request/ImageRequest;", 0), (String) -> ImageRequest {
    /**
     * The constructor takes Any, so the receiver must be a CourseRepository or this cast throws
     * ClassCastException.
     */
    override fun invoke(fileName: String) = (this.receiver as CourseRepository).imageRequest(fileName)
  }
