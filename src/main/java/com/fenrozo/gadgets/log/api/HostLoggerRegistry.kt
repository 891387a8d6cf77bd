/*
 * Holds one process-wide HostLogger, starting as NoOpHostLogger, which install replaces and get
 * returns.
 */
package com.fenrozo.gadgets.log.api

import kotlin.jvm.JvmStatic

object HostLoggerRegistry {

  @Volatile
  private var installedLogger: HostLogger = NoOpHostLogger

  @JvmStatic
  fun get(): HostLogger = installedLogger

  @JvmStatic
  fun install(implementation: HostLogger) {
    installedLogger = implementation
  }
}
