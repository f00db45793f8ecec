/*
 * An unchecked exception that carries only a message string.
 */
package com.ixtafen.remote_config.exception

class EwAnalyticsException(message: String) : RuntimeException(message)
