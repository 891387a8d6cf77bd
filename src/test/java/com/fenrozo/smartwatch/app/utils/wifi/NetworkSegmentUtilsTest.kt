/*
 * Checks the static subnet helpers of NetworkSegmentUtils with fixed addresses. It tests the
 * segment comparison in each private range, which addresses count as local, and deriving a gateway
 * from a device address.
 */
package com.fenrozo.smartwatch.app.utils.wifi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The subnet rules the import uses to tell the glasses' hotspot from a shared Wi-Fi. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkSegmentUtilsTest {
    @Test
    fun segmentsMatchPerPrivateRange() {
        assertTrue(NetworkSegmentUtils.isSameNetworkSegment("192.168.10.23", "192.168.10.1"))
        // In the 192.168 range the first three octets must match, and 1 differs from 10.
        assertFalse(NetworkSegmentUtils.isSameNetworkSegment("192.168.1.23", "192.168.10.1"))
        // 172.16/12 compares two octets only
        assertTrue(NetworkSegmentUtils.isSameNetworkSegment("172.20.3.4", "172.20.9.1"))
        // 172.40 lies outside 172.16 to 172.31, so even identical leading octets don't make one
        // segment.
        assertFalse(NetworkSegmentUtils.isSameNetworkSegment("172.40.3.4", "172.40.9.1"))
        assertTrue(NetworkSegmentUtils.isSameNetworkSegment("169.254.7.8", "169.254.200.1"))
        // An address with only three parts is rejected rather than compared as a prefix.
        assertFalse(NetworkSegmentUtils.isSameNetworkSegment("10.0.0.1", "10.0.0"))
    }

    @Test
    fun localRangesAndGatewayDerivation() {
        assertTrue(NetworkSegmentUtils.isLocalNetworkIp("172.31.0.5"))
        assertFalse(NetworkSegmentUtils.isLocalNetworkIp("172.32.0.5"))
        assertFalse(NetworkSegmentUtils.isLocalNetworkIp("8.8.8.8"))
        // The surrounding spaces are trimmed and the last octet is replaced by 1.
        assertEquals("192.168.10.1", NetworkSegmentUtils.deriveGatewayIp(" 192.168.10.57 "))
        // An octet above 255 makes the address invalid and gives null, just as null input does.
        assertNull(NetworkSegmentUtils.deriveGatewayIp("192.168.300.5"))
        assertNull(NetworkSegmentUtils.deriveGatewayIp(null))
    }
}
