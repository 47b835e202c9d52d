/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player or
 * thumbnail could not be initialized. The stand-ins always initialize, so it has no values.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
