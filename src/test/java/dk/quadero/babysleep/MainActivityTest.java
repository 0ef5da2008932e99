/*
 * Tests MainActivity through its views, menu, dialogs and preferences with Robolectric, and
 * provides the shared helpers that DefaultTest imports. Robolectric only records the service
 * intents the app starts, so every click that plays or stops sound is followed by runAudioService,
 * which builds an AudioService for each recorded intent and runs its command; only then does the
 * shadow player change state. The static player field follows the latest MediaPlayer created, so a
 * test can keep the previous one and check that it was released. Timer and fade tests read
 * MainActivity's static timeoutMs and _playing directly.
 */
package dk.quadero.babysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by the create listener in start, so after each new sound it points to the newest
     * MediaPlayer.
     */
    static MediaPlayer player;

    /** Launches MainActivity as Android does; every raw sound is known to the shadow player. */
    static MainActivity start() {
        // Every data source gets a duration of 1000 ms and no preparation delay, so creating any
        // raw sound succeeds in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        // setup drives the activity through create, start and resume to a visible state, as a real
        // launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // The main looper is paused in these tests, so posted work runs only when idle is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s, idling the main looper, for what another thread does; returns whether it came. */
    static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms, so at most 100 rounds before giving up after 5000 ms.
        for (int waited = 0; !done.getAsBoolean() && waited < 5000; waited += 50) {
            Thread.sleep(50);
            idle();
        }
        return done.getAsBoolean();
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the AudioService commands that the app has started, as Android would. */
    static void runAudioService() {
        Intent intent;
        // getNextStartedService removes each recorded intent, so the loop drains them in order; a
        // Start followed by a Stop both run, and intents for other services are dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1);
            }
        }
        // Runs the button updates that AudioService posts to the main thread.
        idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsGridsNameVolumeAndCountsLaunch() {
        MainActivity activity = start();

        assertEquals(3, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
        int[] grids = {R.id.griview_Natur, R.id.griview_Transport, R.id.griview_Household, R.id.griview_White_noise, R.id.griview_Lullabies};
        // Icon counts per grid in the same order as grids: 8 nature, 4 transport, 10 household, 3
        // white noise and 3 lullabies.
        int[] icons = {8, 4, 10, 3, 3};
        for (int i = 0; i < grids.length; i++) {
            assertEquals(icons[i], ((GridView) activity.findViewById(grids[i])).getChildCount());
        }
        // With fresh preferences the selected sound is shown as Rain.
        assertEquals("Rain", text(activity, R.id.textViewPlaying));
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        assertEquals(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), ((SeekBar) activity.findViewById(R.id.volume)).getProgress());
        // The first start counts one launch toward the rating prompt.
        assertEquals(1, preferences().getInt("RateCount", 0));
    }

    @Test
    public void tappingAnIconSelectsMarksAndPlaysIt() {
        MainActivity activity = start();
        GridView nature = activity.findViewById(R.id.griview_Natur);
        GridView transport = activity.findViewById(R.id.griview_Transport);

        // The second nature icon is the ocean sound, named Waves; it plays only once
        // runAudioService handles the Start command.
        nature.getChildAt(1).performClick();
        runAudioService();
        assertEquals("ic_sound_2_ocean", preferences().getString("SoundSelected", ""));
        assertEquals("Waves", text(activity, R.id.textViewPlaying));
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(1f, nature.getChildAt(1).getAlpha(), 0);

        MediaPlayer waves = player;
        transport.getChildAt(3).performClick();
        runAudioService();
        assertEquals("Train", text(activity, R.id.textViewPlaying));
        // Choosing another sound leaves the earlier player released, in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(waves).getState());
        assertTrue(player.isPlaying());
        // The redraw after the tap dims the previously selected icon and makes the new one opaque.
        assertEquals(0.4f, nature.getChildAt(1).getAlpha(), 0);
        assertEquals(1f, transport.getChildAt(3).getAlpha(), 0);
    }

    @Test
    public void playAndPauseStartAndStopTheSound() {
        MainActivity activity = start();
        View play = activity.findViewById(R.id.btn_play);
        View pause = activity.findViewById(R.id.btn_pause);

        // Play swaps the visible button to pause before the service runs.
        play.performClick();
        runAudioService();
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());

        pause.performClick();
        runAudioService();
        // Stopping leaves the player released, and the posted runnable shows play again and hides
        // pause.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.INVISIBLE, pause.getVisibility());
    }

    @Test
    public void fadeLowersTheGainToZeroAndStops() throws InterruptedException {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_play).performClick();
        runAudioService();

        // A step of -7.5 reaches 7.5, gain 0.256, then 0 in two ticks of 200 ms.
        MainActivity.fadeSound(-7.5f);
        // The return value is not checked; the gain assertion below shows whether the fade
        // finished.
        waitUntil(() -> !MainActivity._playing);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        // The fade ended by queuing a Stop command, which releases the player once it runs.
        runAudioService();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void backWhilePlayingGoesToBackgroundAndStops() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_play).performClick();
        runAudioService();

        // The first back while playing moves the task back without finishing and queues a Stop;
        // the second, with nothing playing, finishes the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        runAudioService();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the timer bottom sheet from the given button and clicks the list entry at that
     * position.
     */
    static void pickTimer(MainActivity activity, int button, int entry) {
        activity.findViewById(button).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_bottom_sheet);
        list.performItemClick(null, entry, entry);
        idle();
    }

    @Test
    public void timerSheetStartsAndCancelsTheCountdown() {
        MainActivity activity = start();
        View timer = activity.findViewById(R.id.btn_timer);
        View active = activity.findViewById(R.id.btn_timer_active);

        // Entry 7 is 45 minutes, which timeoutMs holds in milliseconds: 45 × 60000 = 2,700,000.
        pickTimer(activity, R.id.btn_timer, 7);
        assertEquals(45 * 60000, MainActivity.timeoutMs);
        assertEquals(View.INVISIBLE, timer.getVisibility());
        assertEquals(View.VISIBLE, active.getVisibility());
        // The prefix allows up to 9 seconds already counted down.
        assertTrue(text(activity, R.id.timer_text).startsWith("00:45:0"));

        // Tapping the countdown text reopens the sheet; entry 9 is 2 hours, 7,200,000 ms.
        pickTimer(activity, R.id.timer_text, 9);
        assertEquals(2 * 3600000, MainActivity.timeoutMs);
        assertTrue(text(activity, R.id.timer_text).startsWith("02:00:0"));

        // Pause drops the pending fade; play schedules it again with a new countdown.
        activity.findViewById(R.id.btn_play).performClick();
        activity.findViewById(R.id.btn_pause).performClick();
        // Thirty minutes of paused time move the countdown from 2:00 to 1:30, and no fade fires
        // because pause dropped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue(text(activity, R.id.timer_text).startsWith("01:30:0"));
        activity.findViewById(R.id.btn_play).performClick();
        idle();
        assertTrue(text(activity, R.id.timer_text).startsWith("02:00:0"));

        // Entry 0 cancels the timer: timeoutMs 0 and the plain timer button returns.
        pickTimer(activity, R.id.btn_timer_active, 0);
        assertEquals(0, MainActivity.timeoutMs);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.INVISIBLE, active.getVisibility());
    }

    @Test
    public void bubblesSetTheirTimes() {
        MainActivity activity = start();
        int[] bubbles = {R.id.bubble_1m, R.id.bubble_5m, R.id.bubble_10m, R.id.bubble_15m, R.id.bubble_20m, R.id.bubble_30m,
                R.id.bubble_45m, R.id.bubble_1h, R.id.bubble_2h, R.id.bubble_4h, R.id.bubble_8h, R.id.bubble_infinity};
        // The infinity bubble sets 0, the same value that cancelling the timer leaves, so no
        // countdown runs.
        int[] minutes = {1, 5, 10, 15, 20, 30, 45, 60, 120, 240, 480, 0};
        for (int i = 0; i < bubbles.length; i++) {
            activity.findViewById(bubbles[i]).performClick();
            assertEquals(minutes[i] * 60000, MainActivity.timeoutMs);
        }
    }

    @Test
    public void volumeBarAndMusicStreamFollowEachOther() {
        MainActivity activity = start();
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        SeekBar bar = activity.findViewById(R.id.volume);

        // Bar progress maps one to one to the music stream's volume index.
        bar.setProgress(4);
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 11, 0);
        // A change notified on the system settings URI reaches SettingsContentObserver, which
        // moves the bar to the stream's new volume of 11.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(11, bar.getProgress());
    }

    @Test
    public void lightItemSwitchesNightAndStopsTheSound() {
        MainActivity activity = start();
        activity.findViewById(R.id.btn_play).performClick();
        runAudioService();

        // Switching to night stores NightLight, sets night mode, swaps the root and bottom-bar
        // backgrounds and the first menu icon, and queues a Stop for the sound.
        shadowOf(activity).clickMenuItem(R.id.action_light);
        idle();
        assertTrue(preferences().getBoolean("NightLight", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(R.drawable.gradient_night, shadowOf(MainActivity.rLayout_root_view.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_bottom_night, shadowOf(MainActivity.boxbottombar.getBackground()).getCreatedFromResId());
        Menu menu = ((Toolbar) MainActivity.rLayout_root_view.findViewById(R.id.toolbar)).getMenu();
        assertEquals(R.drawable.ic_light_on, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
        runAudioService();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A second click switches back to day mode and the day gradient.
        shadowOf(activity).clickMenuItem(R.id.action_light);
        idle();
        assertFalse(preferences().getBoolean("NightLight", true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(R.drawable.gradient_day, shadowOf(MainActivity.rLayout_root_view.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aboutItemShowsTheAboutDialogWithLinks() {
        MainActivity activity = start();
        // The About dialog's message carries at least one clickable link.
        shadowOf(activity).clickMenuItem(R.id.action_about);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About", shadowOf(dialog).getTitle().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length > 0);
    }

    @Test
    public void shareItemSendsTheStoreLink() {
        MainActivity activity = start();
        // Share sends plain text that includes the app's store page.
        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=dk.quadero.babysleep"));
    }

    /**
     * Serves the bytes of stubs/settings.txt on local port 8642 under /settings.txt for
     * GetExtDialogAsyncTask to read.
     */
    static HttpServer serveSettings() throws Exception {
        byte[] settings = Files.readAllBytes(Paths.get("stubs/settings.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
        server.createContext("/settings.txt", exchange -> {
            // The declared length equals the byte count, and closing the exchange ends the
            // response.
            exchange.sendResponseHeaders(200, settings.length);
            exchange.getResponseBody().write(settings);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void startStoresServedSettingsAndShowsTheServersDialog() throws Exception {
        // The task's background work runs at once, so its result is posted before setup idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HttpServer server = serveSettings();
        try {
            start();
        } finally {
            // Stopped in finally so the port is freed even when start fails.
            server.stop(0);
        }
        // The served tags are stored in preferences, and a newer Version opens the server's New
        // version dialog.
        assertEquals("true", preferences().getString("LinkInfoReklame", ""));
        assertEquals("ca-app-pub-3940256099942544/6300978111", preferences().getString("LinkInfoadUnitId_Banner", ""));
        assertEquals("New version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void startWithoutServerStoresNothingAndShowsNoServerDialog() {
        // With no server the read fails, onPostExecute returns early, no keys are stored and the
        // latest dialog stays the Ads consent one.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        assertFalse(preferences().contains("LinkInfoReklame"));
        assertFalse(preferences().contains("LinkInfoadUnitId_Banner"));
        assertEquals("Ads", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void bannerIsGooglesUnlessSettingsSayFalse() {
        MainActivity activity = start();
        FrameLayout container = activity.findViewById(R.id.ad_container);
        // With nothing stored for LinkInfoReklame, the container's first child is an AdMob AdView
        // with the app's unit id.
        assertEquals("YOUR_ADMOB_BANNER_AD_UNIT_ID", ((com.google.android.gms.ads.AdView) container.getChildAt(0)).getAdUnitId());

        // A stored "false" makes the next start place a Facebook banner instead.
        preferences().edit().putString("LinkInfoReklame", "false").commit();
        activity = start();
        container = activity.findViewById(R.id.ad_container);
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
