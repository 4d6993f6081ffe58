package io.gallero.sap

/**
 * The SDK's native platform access, handed to the parts that the DI module builds.
 */
class SapManager
