package io.gallero.sdk.blob

/**
 * The SDK's store of data files, handed to the parts that the DI module builds.
 */
class BlobManager
