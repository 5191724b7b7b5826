package com.torbedor.app.tech.trace

/**
 * The request tracing's settings from the server.
 */
interface RequestProvider {
    suspend fun fetchSlsConfig(): SlsConfig

    suspend fun fetchBlackList(): Map<String, Int>
}
