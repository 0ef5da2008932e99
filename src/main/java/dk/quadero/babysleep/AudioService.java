package dk.quadero.babysleep;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.View;

import androidx.core.app.NotificationCompat;

/**
 * Plays and stops the selected sound for MainActivity.startPlayback and stopPlayback, which send
 * "Start" or "Stop" under the extra "". While playing it stays in the foreground with a
 * notification naming the sound, so playback goes on with the screen off.
 */
public class AudioService extends Service {

    private static final String CHANNEL_ID = "AudioService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("Start".equals(intent.getStringExtra(""))) {
            MainActivity.Play();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_play)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(MainActivity.preferences.getString("SongPlaying", ""))
                    .build());
        } else {
            MainActivity.Stop();
            stopForeground(true);
            stopSelf();

            // stopPlayback also runs on the fade timer's thread, so the buttons switch back on the
            // main thread.
            MainActivity.UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.buttonPlay.setVisibility(View.VISIBLE);
                    MainActivity.buttonPause.setVisibility(View.INVISIBLE);
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
