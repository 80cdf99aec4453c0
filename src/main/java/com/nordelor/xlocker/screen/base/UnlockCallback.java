package com.nordelor.xlocker.screen.base;

/**
 * Told when the user has unlocked the lock screen.
 */
public interface UnlockCallback {
    /**
     * Called once the user has swiped or entered the right PIN. ServiceKeyguard uses it to remove
     * its overlay window.
     */
    void unlock();
}
