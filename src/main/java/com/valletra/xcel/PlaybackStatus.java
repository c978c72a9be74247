/*
 * Two states of playback: playing or paused.
 */
package com.valletra.xcel;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
