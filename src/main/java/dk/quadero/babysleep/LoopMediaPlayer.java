package dk.quadero.babysleep;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The one looping player behind MainActivity's static playback methods. Every method but create
 * does nothing while there is no player, since Stop can come before any Play.
 */
public class LoopMediaPlayer {

    private static MediaPlayer mMediaPlayer = null;

    // Releases the player before, so only one sound plays at a time.
    public static void create(Context mContext, int resId) {
        release();
        mMediaPlayer = MediaPlayer.create(mContext, resId);
        mMediaPlayer.setLooping(true);
    }

    public static void setVolume(float leftVolume, float rightVolume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public static void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public static void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
