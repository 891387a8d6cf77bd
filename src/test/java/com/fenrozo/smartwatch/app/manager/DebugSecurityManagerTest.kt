/*
 * Checks DebugSecurityManager from outside. A generated challenge has a fixed format, and none of
 * the listed guesses unlocks it. Invalidating clears the active challenge, and a malformed
 * challenge gives an empty expected response. requireAdvancedAccess refuses, and finishes the
 * activity, while advanced mode is locked.
 */
package com.fenrozo.smartwatch.app.manager

import android.app.Activity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The advanced-mode gate of the debug screens holds: no code of ours opens it. */
@RunWith(RobolectricTestRunner::class)
class DebugSecurityManagerTest {

    @Test
    fun guessedCodesAreRefusedAndTheChallengeIsSingleUse() {
        val app = RuntimeEnvironment.getApplication()
        val challenge = DebugSecurityManager.generateChallenge(app)
        assertTrue(challenge, Regex("[2-9A-HJ-NP-Z]{4}-[0-9A-F]{4}").matches(challenge))
        // The guesses include the empty string and the challenge itself, both with and without its
        // dash.
        for (guess in listOf("", "000000", "123456", challenge, challenge.replace("-", ""), "admin")) {
            assertFalse(guess, DebugSecurityManager.verifyAndUnlock(app, guess))
        }
        assertFalse(DebugSecurityManager.isAdvancedModeEnabled())
        DebugSecurityManager.invalidateCurrentChallenge()
        // After invalidation no challenge stays active.
        assertNull(DebugSecurityManager.getCurrentActiveChallenge())
        // a malformed challenge yields no response at all, which never unlocks
        assertTrue(DebugSecurityManager.calculateExpectedResponse("ABC").isEmpty())
    }

    @Test
    fun aGatedScreenOpenedWithoutUnlockFinishesAtOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Nothing was unlocked in this test, so the call returns false and finishes the activity.
        assertFalse(DebugSecurityManager.requireAdvancedAccess(activity))
        assertTrue(activity.isFinishing)
    }
}
