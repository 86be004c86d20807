/*
 * Drives `AdultContentLock` with a clock lambda that reads the mutable `now`, so a test moves time
 * by assigning to it. `verify` takes the account, the line's PIN and the PIN entered, and counts
 * failures for each account.
 */
package com.evvonia.desktop.session

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AdultContentLockTest {
    private var now = 1_000_000L
    private val lock = AdultContentLock { now }
    private val ann = Credentials("http://panel", "ann", "pw")

    @Test
    fun `wrong PINs count down, then lock the account out until the clock passes the lockout`() {
        // Three tries: two wrong answers count down to 1 left, and the third locks the account
        // until 1_000_000 + 300_000 = 1_300_000 ms.
        assertEquals(PinResult.Wrong(2), lock.verify(ann, "1234", "0"))
        assertEquals(PinResult.Wrong(1), lock.verify(ann, "1234", "0"))
        val until = now + 5 * 60_000L
        assertEquals(PinResult.LockedOut(until), lock.verify(ann, "1234", "0"))
        // During a lockout even the right PIN is refused.
        assertEquals(PinResult.LockedOut(until), lock.verify(ann, "1234", "1234"))
        assertEquals(until, lock.lockedOutUntil(ann))

        // At exactly `until`, the lockout is already over.
        now = until
        assertNull(lock.lockedOutUntil(ann))
        // After a lockout the count starts again at 2 left.
        assertEquals(PinResult.Wrong(2), lock.verify(ann, "1234", "0"))
    }

    @Test
    fun `the right PIN clears the count and unlocks until relocked, and a line without a PIN never unlocks`() {
        lock.verify(ann, "1234", "0")
        lock.verify(ann, "1234", "0")
        // The right PIN resets the count, so the next wrong one reports 2 left again.
        assertEquals(PinResult.Unlocked, lock.verify(ann, "1234", "1234"))
        assertEquals(PinResult.Wrong(2), lock.verify(ann, "1234", "0"))
        assertTrue(lock.isUnlocked(ann, "1234"))
        // Unlocking holds only for the PIN that was checked.
        assertFalse(lock.isUnlocked(ann, "9999"))

        lock.lock(ann)
        assertFalse(lock.isUnlocked(ann, "1234"))
        // A blank line PIN gives `NoPin`, and a null PIN never counts as unlocked.
        assertEquals(PinResult.NoPin, lock.verify(ann, " ", ""))
        assertFalse(lock.isUnlocked(ann, null))
    }
}
