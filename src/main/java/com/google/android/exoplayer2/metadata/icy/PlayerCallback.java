/*
 * Receives notifications from an audio player: start, stop with a state code, errors, key/value
 * metadata, creation of its AudioTrack, and PCM buffer status.
 */
package com.google.android.exoplayer2.metadata.icy;

import android.media.AudioTrack;

public interface PlayerCallback {
  void playerStarted();

  void playerStopped(int playerState);

  void playerException(Throwable throwable);

  void playerMetadata(String key, String value);

  void playerAudioTrackCreated(AudioTrack audioTrack);

  void playerPCMFeedBuffer(boolean isPlaying, int bufferSize, int sampleRate);
}
