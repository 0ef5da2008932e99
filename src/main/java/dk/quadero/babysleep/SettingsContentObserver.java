package dk.quadero.babysleep;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Watches the system settings, where volume changes made elsewhere (volume keys) land, and moves
 * MainActivity's volume bar to the music stream's volume.
 */
public class SettingsContentObserver extends ContentObserver {

    private final Context mContext;

    public SettingsContentObserver(Context mContext, Handler handler) {
        super(handler);
        this.mContext = mContext;
    }

    @Override
    public void onChange(boolean selfChange) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        MainActivity.volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
