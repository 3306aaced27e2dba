// Stand-in for the crash and usage reporter (not served): it keeps what it is given and sends nothing anywhere.
package com.datadog.android.privacy

enum class TrackingConsent {
    GRANTED
}
