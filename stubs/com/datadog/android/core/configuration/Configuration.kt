// Stand-in for the crash and usage reporter (not served): it keeps what it is given and sends nothing anywhere.
package com.datadog.android.core.configuration

class Configuration private constructor(val logsEnabled: Boolean, val tracesEnabled: Boolean, val crashReportsEnabled: Boolean, val rumEnabled: Boolean) {
    class Builder(private val logsEnabled: Boolean, private val tracesEnabled: Boolean, private val crashReportsEnabled: Boolean, private val rumEnabled: Boolean) {
        fun build() = Configuration(logsEnabled, tracesEnabled, crashReportsEnabled, rumEnabled)
    }
}

data class Credentials(val clientToken: String, val envName: String, val variant: String, val rumApplicationId: String?)
