package com.melverel.shadows;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * stubs/shadows: the host's audio output under Robolectric. Robolectric's ShadowAudioTrack takes
 * every write whole and counts each written frame as played at once, so a song ends as soon as it
 * is decoded. A device's track plays the frames at its sample rate: here the playback head moves
 * with the clock while the track plays (never past the frames written), and a non-blocking write
 * takes no more than the track's buffer has room for.
 */
@Implements(AudioTrack.class)
public class ShadowPlayingAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    /** frames played since the last flush */
    private double played;
    private long lastMs;

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) played += (now - lastMs) * track.getSampleRate() / 1000.0;
        lastMs = now;
        played = Math.min(played, super.getPlaybackHeadPosition());
        return (int) played;
    }

    @Override
    @Implementation
    protected void play() {
        getPlaybackHeadPosition();
        super.play();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        played = 0;
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        return super.native_write_byte(data, offset, blocking ? size : room(size), format, blocking);
    }

    @Override
    @Implementation
    protected int native_write_native_bytes(ByteBuffer data, int offset, int size, int format, boolean blocking) {
        return super.native_write_native_bytes(data, offset, blocking ? size : room(size), format, blocking);
    }

    /** how many of these bytes fit in the buffer beside the frames not played yet */
    private int room(int size) {
        int encoding = track.getAudioFormat();
        int frame = track.getChannelCount() * (encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : encoding == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2);
        int queued = super.getPlaybackHeadPosition() - getPlaybackHeadPosition();
        return Math.max(0, Math.min(size, (track.getBufferSizeInFrames() - queued) * frame));
    }
}
