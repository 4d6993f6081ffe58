package io.gallero.sdk.process

/**
 * One step of an image processing chain.
 */
data class FilterOperation(val filterType: ImageFilterType)
