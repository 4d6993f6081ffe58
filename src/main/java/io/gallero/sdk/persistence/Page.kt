package io.gallero.sdk.persistence

import java.io.Serializable

/**
 * A stored page; its images live in the page's folder of PageStorage.
 */
data class Page(val pageId: String) : Serializable
