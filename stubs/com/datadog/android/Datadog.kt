// Stand-in for the crash and usage reporter (not served): it keeps what it is given and sends nothing anywhere.
package com.datadog.android

import android.content.Context
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent

object Datadog {
    var credentials: Credentials? = null
        private set
    var configuration: Configuration? = null
        private set
    var userId: String? = null
        private set
    var userName: String? = null
        private set

    fun initialize(context: Context, credentials: Credentials, configuration: Configuration, trackingConsent: TrackingConsent) {
        this.credentials = credentials
        this.configuration = configuration
    }

    fun setUserInfo(id: String? = null, name: String? = null) {
        userId = id
        userName = name
    }
}
