/*
 * Runs a looping sleep-sound player: it builds five grids of sound tiles, sends Start and Stop
 * requests to AudioService, and runs an optional sleep timer that fades the sound out and then
 * stops it. Views, preferences, timers and the playing flag sit in static fields, so static
 * methods, including those run on timer threads, can reach the latest activity's views. A timer
 * choice from a bubble or the bottom sheet goes through SelectTimer into timeoutMs and
 * updatePlayTimeout, which schedules fadeSound and a visible countdown. GetSound maps the stored
 * selection to a raw resource and a display name, and Play and Stop pick SoundPool or
 * LoopMediaPlayer from a stored preference. onCreate must set mContext, mActivity and preferences
 * before any static helper runs.
 */
package dk.quadero.babysleep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dk.quadero.babysleep.AdMob.AdaptiveBanners;
import dk.quadero.babysleep.AdMob.AdsFacebook;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Default shared preferences and a single editor, both set in onCreate; they hold NightLight,
     * the rate counter, the selected sound, the player type and the ad settings read below.
     */
    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;
    private static final String TAG = "BabySleepSounds";
    /**
     * Passed to the ad helpers; onCreate and onResume both reset it to false.
     */
    public static Boolean IsDebugON = false;
    /**
     * Set to the current activity in onCreate and used by the static methods for service intents,
     * resources and view lookups, so they are null until the first onCreate has run.
     */
    private static Context mContext;
    private static Activity mActivity;
    private Menu menu;

    /**
     * Kept static so static playback and timer code can change their visibility; each onCreate
     * replaces them with the new activity's views.
     */
    static RelativeLayout rLayout_root_view = null;
    static RelativeLayout boxbottombar = null;
    static ImageView buttonPlay = null;
    static ImageView buttonPause = null;
    static ImageView buttonTime = null;

    //---------------------- time picker ----------------------
    static ImageView bubble1m = null;
    /**
     * Timer presets: each click calls SelectTimer with a minute or hour count, and the infinity
     * bubble passes (0, 0) to clear the timeout.
     */
    static ImageView bubble5m = null;
    static ImageView bubble10m = null;
    static ImageView bubble15m = null;
    static ImageView bubble20m = null;
    static ImageView bubble30m = null;
    static ImageView bubble45m = null;
    static ImageView bubble1h = null;
    static ImageView bubble2h = null;
    static ImageView bubble4h = null;
    static ImageView bubble8h = null;
    static ImageView bubbleInfinity = null;
    /**
     * Hidden whenever a timer is chosen or cleared through SelectTimer.
     */
    static RelativeLayout boxTimePicker = null;
    static ImageView btnTimerActive = null;
    static TextView tx_timer = null;
    /**
     * Sleep timer length in milliseconds, where 0 means no timeout; SelectTimer sets it, the
     * countdown's onFinish resets it to 0, and startPlayback reads it to decide whether to
     * reschedule.
     */
    static int timeoutMs = 0;
    /**
     * Countdown that writes the remaining time into tx_timer; any running one is cancelled before
     * a new one starts, so only one writes to the text.
     */
    static CountDownTimer MyCountDownTimer = null;
    //---------------------- time picker ----------------------

    static TextView tx_SongPlaying = null;
    /**
     * True from updateToPlaying until stopPlayback; onBackPressed and applyTheme branch on it.
     */
    public static boolean _playing;
    /**
     * Pending fade-out task; stopPlayback cancels it and sets it to null, while updatePlayTimeout
     * cancels it and then replaces it only when timeoutMs is above 0.
     */
    private static Timer _timer;
    public static SeekBar volumeSeekbar = null;
    private static AudioManager audioManager = null;
    /**
     * Upper bound for the fade arithmetic; fadeSound overwrites it with the music stream's maximum
     * before each fade.
     */
    private static int INT_VOLUME_MAX = 15;
    private static final int INT_VOLUME_MIN = 0;
    private static final float FLOAT_VOLUME_MAX = 1;
    private static final float FLOAT_VOLUME_MIN = 0;
    /**
     * Current fade level on the scale 0 to INT_VOLUME_MAX; fadeSound starts it at the maximum and
     * updateVolume steps it down.
     */
    private static float iVolume;
    /**
     * Posts work to the main thread's looper from any thread.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Paused, resumed and destroyed along with the activity whenever it is non-null.
     */
    static AdView mAdView;
    /**
     * Registered in onCreate and unregistered in onDestroy, so each instance is removed by the
     * activity that added it.
     */
    SettingsContentObserver mSettingsContentObserver;
    //////////////// GridView  //////////////////////
    static GridAdapter gridAdapter_Nature;
    static GridAdapter gridAdapter_transport;
    static GridAdapter gridAdapter_Household;
    static GridAdapter gridAdapter_WhiteNoise;
    static GridAdapter gridAdapter_Lullabies;

    ExpandableHeightGridView gridView_Nature;
    ExpandableHeightGridView gridView_Transport;
    ExpandableHeightGridView gridView_Household;
    ExpandableHeightGridView gridView_WhiteNoise;
    ExpandableHeightGridView gridView_Lullabies;

    /**
     * A new SoundPool is created on every Play in SoundPool mode.
     */
    private static SoundPool mSoundPool;

    //////////////////////////////////////////////
    ListView listViewTimer;
    BottomSheetDialog bottomSheetDialog;
    /**
     * Sound holds the sample id returned by load; SoundID holds the stream id returned by play,
     * which Stop needs to halt that stream.
     */
    private static int Sound;
    private static int SoundID;

    int[] images = {R.drawable.ic_sound_1_rain, R.drawable.ic_sound_2_ocean, R.drawable.ic_sound_3_fire,
            R.drawable.ic_sound_4_forest,R.drawable.ic_sound_5_creek,R.drawable.ic_sound_6_hood_fan,
            R.drawable.ic_sound_6_fan, R.drawable.ic_sound_7_hair_dryer, R.drawable.ic_sound_8_car,
            R.drawable.ic_sound_9_bus, R.drawable.ic_sound_10_plane,R.drawable.ic_sound_11_train,
            R.drawable.ic_sound_12_radio, R.drawable.ic_sound_13_vacuum_cleaner, R.drawable.ic_sound_14_washing_machine,
            R.drawable.ic_sound_15_night, R.drawable.ic_sound_16_wind, R.drawable.ic_sound_17_shower,
            R.drawable.ic_sound_18_cat, R.drawable.ic_sound_19_clock, R.drawable.ic_sound_20_heart,
            R.drawable.ic_sound_21_refrigerator, R.drawable.ic_sound_22_waterfalls,R.drawable.ic_sound_noise_1,
            R.drawable.ic_sound_noise_2,R.drawable.ic_sound_noise_3,
            R.drawable.ic_sound_lullaby_1, R.drawable.ic_sound_lullaby_2,R.drawable.ic_sound_lullaby_3
    };

    /**
     * Per-section tile drawables; the order in each array is the order the tiles appear in that
     * section's grid.
     */
    int[] images_Nature = {R.drawable.ic_sound_1_rain, R.drawable.ic_sound_2_ocean, R.drawable.ic_sound_3_fire,
            R.drawable.ic_sound_4_forest, R.drawable.ic_sound_5_creek,R.drawable.ic_sound_15_night,
            R.drawable.ic_sound_20_heart, R.drawable.ic_sound_22_waterfalls};

    int[] images_Transport = {R.drawable.ic_sound_8_car,R.drawable.ic_sound_9_bus, R.drawable.ic_sound_10_plane,
            R.drawable.ic_sound_11_train};

    int[] images_Household = {R.drawable.ic_sound_6_hood_fan, R.drawable.ic_sound_6_fan, R.drawable.ic_sound_7_hair_dryer,
            R.drawable.ic_sound_12_radio,R.drawable.ic_sound_13_vacuum_cleaner, R.drawable.ic_sound_14_washing_machine,
            R.drawable.ic_sound_17_shower, R.drawable.ic_sound_18_cat, R.drawable.ic_sound_19_clock,
            R.drawable.ic_sound_21_refrigerator};


    int[] images_WhiteNoise = {R.drawable.ic_sound_noise_1, R.drawable.ic_sound_noise_2,R.drawable.ic_sound_noise_3
    };

    int[] images_Lullabies = {R.drawable.ic_sound_lullaby_1, R.drawable.ic_sound_lullaby_2,R.drawable.ic_sound_lullaby_3
    };

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the result API requires; the granted result is ignored.
     */
    public final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, and the toolbar must exist before
        // setSupportActionBar.
        setContentView(R.layout.activity_babysleep);
        setSupportActionBar(findViewById(R.id.toolbar));

        // These assignments come first because ShowAds, GetExtDialogAsyncTask and the dialogs
        // below all use the static context and activity.
        mContext = this;
        mActivity = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        editor = preferences.edit();

        // Needed later by initControls to size the volume bar and by fadeSound to read the stream
        // maximum.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        IsDebugON = false;

        // Applies the stored day or night mode; the menu toggle changes the same preference
        // through applyTheme.
        if (preferences.getBoolean("NightLight", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // Dots are stripped from the version name, so "1.2.3" becomes "123"; if the package lookup
        // fails, the empty string is passed on instead.
        String versionName = "";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            versionName = versionName.replace(".", "");
        } catch (PackageManager.NameNotFoundException e) {}

        new GetExtDialogAsyncTask(mContext).execute(versionName);

        // Must follow the assignment of mActivity and preferences, since ShowAds looks up the ad
        // container and reads ad settings from them.
        ShowAds();
        //////////////// GridView  //////////////////////
        gridView_Nature = findViewById(R.id.griview_Natur);
        // Each section gets its own adapter over its own drawable array, so GetSound can refresh
        // the sections one by one through UpdateAdapter.
        gridAdapter_Nature = new GridAdapter(this, images_Nature);
        gridView_Nature.setAdapter(gridAdapter_Nature);
        gridView_Nature.setExpanded(true);

        gridView_Transport = findViewById(R.id.griview_Transport);
        gridAdapter_transport = new GridAdapter(this, images_Transport);
        gridView_Transport.setAdapter(gridAdapter_transport);
        gridView_Transport.setExpanded(true);

        gridView_Household = findViewById(R.id.griview_Household);
        gridAdapter_Household = new GridAdapter(this, images_Household);
        gridView_Household.setAdapter(gridAdapter_Household);
        gridView_Household.setExpanded(true);

        gridView_WhiteNoise = findViewById(R.id.griview_White_noise);
        gridAdapter_WhiteNoise = new GridAdapter(this, images_WhiteNoise);
        gridView_WhiteNoise.setAdapter(gridAdapter_WhiteNoise);
        gridView_WhiteNoise.setExpanded(true);

        gridView_Lullabies = findViewById(R.id.griview_Lullabies);
        gridAdapter_Lullabies = new GridAdapter(this, images_Lullabies);
        gridView_Lullabies.setAdapter(gridAdapter_Lullabies);
        gridView_Lullabies.setExpanded(true);

        //////////////################################/////////////////////////////////

        if (preferences.getBoolean("ShowDialogLawAds", true)) {
            // Shown on every start while ShowDialogLawAds is true, which is the default; the
            // message is HTML with the current year and a link built from string resources, and
            // any "+" in the developer name is turned into a space.
            Default.ShowDialogLawAds(getString(R.string.Dialog_law_ads_Title), getString(R.string.Dialog_law_ads_Message)
                            + "<b><i>Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " <a href=\"http://"
                            + mContext.getString(R.string.dev_hp) + "\">" + mContext.getString(R.string.dev_name).replace("+", " ")
                            + "</a></i></b>", mContext, mActivity, preferences);
        }

        // Counts starts until RateDone becomes true; the count is committed on every start.
        if (preferences.getBoolean("RateDone", false) == false) {
            int iRateDialog = (preferences.getInt("RateCount", 0));
            // With a stored count of 9, the check (9 + 1) >= 10 passes, so the dialog opens and
            // the count resets to 0; the dialog therefore opens on every tenth start.
            if ((iRateDialog + 1) >= 10) { // 10 start
                Default.DialogRatemNowV2(mContext, mActivity);
                editor.putInt("RateCount", 0);
            } else {
                editor.putInt("RateCount", (iRateDialog + 1) );
            }
            editor.commit();
        }

        rLayout_root_view = findViewById(R.id.root_view);
        boxbottombar = findViewById(R.id.box_bottom_bar);
        buttonPlay = findViewById(R.id.btn_play);
        // The button swap happens in updateToPlaying right after the service request; the pause
        // button does not swap them back.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startPlayback();
            }
        });

        buttonPause = findViewById(R.id.btn_pause);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 stopPlayback();
            }
        });

        //---------------------- time picker ----------------------
        boxTimePicker = findViewById(R.id.box_time_picker);
        // The active-timer icon, the countdown text and the timer button all open the same bottom
        // sheet.
        btnTimerActive = findViewById(R.id.btn_timer_active);
        btnTimerActive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // BottomSheet Timer select
                ShowBottomSheet();
            }
        });

        tx_timer = findViewById(R.id.timer_text);
        tx_timer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // BottomSheet Timer select
                ShowBottomSheet();
            }
        });

        buttonTime = findViewById(R.id.btn_timer);
        buttonTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // BottomSheet Timer select
                ShowBottomSheet();
            }
        });

        // Arguments are (minutes, hours); SelectTimer checks minutes first, so each bubble sets
        // exactly one of them.
        bubble1m = findViewById(R.id.bubble_1m);
        bubble1m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(1,0);
            }
        });

        bubble5m = findViewById(R.id.bubble_5m);
        bubble5m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(5,0);
            }
        });

        bubble10m = findViewById(R.id.bubble_10m);
        bubble10m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(10,0);
            }
        });

        bubble15m = findViewById(R.id.bubble_15m);
        bubble15m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(15,0);
            }
        });

        bubble20m = findViewById(R.id.bubble_20m);
        bubble20m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(20,0);
            }
        });

        bubble30m = findViewById(R.id.bubble_30m);
        bubble30m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(30,0);
            }
        });
        bubble45m = findViewById(R.id.bubble_45m);
        bubble45m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(45,0);
            }
        });

        bubble1h = findViewById(R.id.bubble_1h);
        bubble1h.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(0,1);
            }
        });

        bubble2h = findViewById(R.id.bubble_2h);
        bubble2h.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(0,2);
            }
        });
        bubble4h = findViewById(R.id.bubble_4h);
        bubble4h.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(0,4);
            }
        });

        bubble8h = findViewById(R.id.bubble_8h);
        bubble8h.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(0,8);
            }
        });

        bubbleInfinity = findViewById(R.id.bubble_infinity);
        bubbleInfinity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectTimer(0,0);
            }
        });
        //---------------------- time picker ----------------------
        tx_SongPlaying = findViewById(R.id.textViewPlaying);
        // Restores the last displayed sound name, or "Rain" if none was stored.
        tx_SongPlaying.setText(preferences.getString("SongPlaying", "Rain"));

        // Depends on audioManager, which is assigned above.
        initControls();

        // The Handler is bound to the main thread, since onCreate runs there; passing true also
        // reports changes under descendant URIs of system settings.
        mSettingsContentObserver = new SettingsContentObserver( this, new Handler() );
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mSettingsContentObserver );
        // Hardware volume keys then change the music stream, the same stream the seek bar and fade
        // use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Refreshes every section grid except the one named, so the other grids redraw after a
     * selection; a name that matches no branch, such as "alle", refreshes all five, and the names
     * must match the strings GetSound passes, including "Natur".
     */
    private static void UpdateAdapter(String Section) {
        if (Section.equals("Natur")) {
            gridAdapter_transport.notifyDataSetChanged();
            gridAdapter_Household.notifyDataSetChanged();
            gridAdapter_WhiteNoise.notifyDataSetChanged();
            gridAdapter_Lullabies.notifyDataSetChanged();
        } else if (Section.equals("Transport")) {
            gridAdapter_Nature.notifyDataSetChanged();
            gridAdapter_Household.notifyDataSetChanged();
            gridAdapter_WhiteNoise.notifyDataSetChanged();
            gridAdapter_Lullabies.notifyDataSetChanged();
        } else if (Section.equals("Household")) {
            gridAdapter_Nature.notifyDataSetChanged();
            gridAdapter_transport.notifyDataSetChanged();
            gridAdapter_WhiteNoise.notifyDataSetChanged();
            gridAdapter_Lullabies.notifyDataSetChanged();
        } else if (Section.equals("WhiteNoise")) {
            gridAdapter_Nature.notifyDataSetChanged();
            gridAdapter_transport.notifyDataSetChanged();
            gridAdapter_Household.notifyDataSetChanged();
            gridAdapter_Lullabies.notifyDataSetChanged();
        } else if (Section.equals("Lullabies")) {
            gridAdapter_Nature.notifyDataSetChanged();
            gridAdapter_transport.notifyDataSetChanged();
            gridAdapter_Household.notifyDataSetChanged();
            gridAdapter_WhiteNoise.notifyDataSetChanged();
        } else {
            gridAdapter_Nature.notifyDataSetChanged();
            gridAdapter_transport.notifyDataSetChanged();
            gridAdapter_Household.notifyDataSetChanged();
            gridAdapter_WhiteNoise.notifyDataSetChanged();
            gridAdapter_Lullabies.notifyDataSetChanged();
        }
    }

    /**
     * Reads SoundSelected and returns the raw resource to play; as side effects it refreshes the
     * grids, shows the sound name and stores SongPlaying, and it also stores SoundPlayer as
     * Mediaplayer, which Play and Stop read to choose their branch.
     */
    private static int GetSound() {
        // Unknown selections fall back to rain
        int iSound = R.raw.rain;
        String SongPlaying = "Rain";
        // An empty or missing selection matches no branch, so rain is returned and all five grids
        // are refreshed.
        String soundSelected = preferences.getString("SoundSelected","");

        // Branches test substrings in order and the first match wins, so order matters: any text
        // containing "train" also contains "rain", which is why rain is matched as "1_rain".
        if (soundSelected.contains("1_rain")) {
            iSound = R.raw.rain;
            SongPlaying = "Rain";
            UpdateAdapter("Natur");
        } else if (soundSelected.contains("ocean")) {
            iSound = R.raw.waves;
            SongPlaying = "Waves";
            UpdateAdapter("Natur");
        } else if (soundSelected.contains("fire")) {
            iSound = R.raw.campfire;
            SongPlaying = "Campfire";
            UpdateAdapter("Natur");
        } else if (soundSelected.contains("forest")) {
            iSound = R.raw.forest;
            SongPlaying = "Forest";
            UpdateAdapter("Natur");
        } else if (soundSelected.contains("creek")) {
            iSound = R.raw.stream;
            SongPlaying = "Stream";
            UpdateAdapter("Natur");
        } else if (soundSelected.contains("waterfalls")) {
            iSound = R.raw.waterfall;
            SongPlaying = "Waterfall";
            UpdateAdapter("Natur");
        } else if (soundSelected.contains("night")) {
            iSound = R.raw.night;
            SongPlaying = "Night";
            UpdateAdapter("Natur");
        } else if (soundSelected.contains("wind")) {
            iSound = R.raw.wind;
            SongPlaying = "Wind";
            UpdateAdapter("Natur");
        } else if (soundSelected.contains("heart")) {
            iSound = R.raw.heart_beat;
            SongPlaying = "Heart beat";
            UpdateAdapter("Natur");
        } else if (soundSelected.contains("car")) {
            iSound = R.raw.car;
            SongPlaying = "Car";
            UpdateAdapter("Transport");
        } else if (soundSelected.contains("bus")) {
            iSound = R.raw.bus;
            SongPlaying = "Bus";
            UpdateAdapter("Transport");
        } else if (soundSelected.contains("plane")) {
            iSound = R.raw.airplane;
            SongPlaying = "Airplan";
            UpdateAdapter("Transport");
        } else if (soundSelected.contains("train")) {
            iSound = R.raw.train;
            SongPlaying = "Train";
            UpdateAdapter("Transport");
        } else if (soundSelected.contains("hood_fan")) {
            iSound = R.raw.hood_fan;
            SongPlaying = "Kitchen hood";
            UpdateAdapter("Household");
        } else if (soundSelected.contains("6_fan")) {
            iSound = R.raw.fan;
            SongPlaying = "Fan";
            UpdateAdapter("Household");
        } else if (soundSelected.contains("hair_dryer")) {
            iSound = R.raw.hair_dryer;
            SongPlaying = "Hair dryer";
            UpdateAdapter("Household");
        } else if (soundSelected.contains("radio")) {
            iSound = R.raw.radio;
            SongPlaying = "Radio";
            UpdateAdapter("Household");
        } else if (soundSelected.contains("vacuum_cleaner")) {
            iSound = R.raw.vacuum;
            SongPlaying = "Vacuum cleaner";
            UpdateAdapter("Household");
        } else if (soundSelected.contains("washing_machine")) {
            iSound = R.raw.washing_machine;
            SongPlaying = "Washing machine";
            UpdateAdapter("Household");
        } else if (soundSelected.contains("shower")) {
            iSound = R.raw.shower;
            SongPlaying = "Shower";
            UpdateAdapter("Household");
        } else if (soundSelected.contains("cat")) {
            iSound = R.raw.cat;
            SongPlaying = "Cat";
            UpdateAdapter("Household");
        } else if (soundSelected.contains("clock")) {
            iSound = R.raw.clock;
            SongPlaying = "Clock";
            UpdateAdapter("Household");
        } else if (soundSelected.contains("refrigerator")) {
            iSound = R.raw.refrigerator;
            SongPlaying = "Refrigerator";
            UpdateAdapter("Household");
        }  else if (soundSelected.contains("noise_1")) {
            iSound = R.raw.white_noise;
            SongPlaying = "White noise";
            UpdateAdapter("WhiteNoise");
        } else if (soundSelected.contains("noise_2")) {
            iSound = R.raw.white_noise1;
            SongPlaying = "White noise";
            UpdateAdapter("WhiteNoise");
        } else if (soundSelected.contains("noise_3")) {
            iSound = R.raw.white_noise2;
            SongPlaying = "White noise";
            UpdateAdapter("WhiteNoise");
        } else if (soundSelected.contains("lullaby_1")) {
            iSound = R.raw.musicbox1;
            SongPlaying = "Musicbox";
            UpdateAdapter("Lullabies");
        } else if (soundSelected.contains("lullaby_2")) {
            iSound = R.raw.musicbox2;
            SongPlaying = "Musicbox";
            UpdateAdapter("Lullabies");
        } else if (soundSelected.contains("lullaby_3")) {
            iSound = R.raw.musicbox3;
            SongPlaying = "Musicbox";
            UpdateAdapter("Lullabies");
        } else {
            // Unrecognised selection: the rain defaults stay and every grid is refreshed.
            UpdateAdapter("alle");
        }

        tx_SongPlaying.setText(SongPlaying);

        // commit writes the values synchronously, so they are stored before the resource id is
        // returned.
        editor.putString("SongPlaying", SongPlaying);
        editor.putString("SoundPlayer", "Mediaplayer");
        editor.commit();

        return iSound;
    }

    /**
     * Sends "Start" to AudioService under the same extra key stopPlayback uses for "Stop", then
     * flips the buttons at once, without waiting for the service. A timeout that stopPlayback
     * dropped is scheduled again, with a new countdown.
     */
    public static void startPlayback() {
        final Intent svc = new Intent(mContext, AudioService.class);
        svc.putExtra("","Start");
        mContext.startService(svc);
        // Reschedules with the full timeoutMs, not the time that was left at the stop; once a
        // countdown has finished, timeoutMs is 0 and nothing is scheduled.
        if (_timer == null && timeoutMs > 0) {
            updatePlayTimeout();
        }

        updateToPlaying();
    }

    /**
     * Starts looping playback of the sound GetSound returns, using SoundPool when SoundPlayer is
     * "SoundPool" and LoopMediaPlayer otherwise.
     */
    public static void Play() {
        if (preferences.getString("SoundPlayer", "Mediaplayer").equals("SoundPool")) {
            // The preference is read before GetSound runs, and GetSound then stores "Mediaplayer",
            // so this branch depends on the value stored before the call.
            mSoundPool = new SoundPool(0, AudioManager.STREAM_MUSIC, 0);

            // SoundPool loads samples asynchronously, so play is issued from the load-complete
            // listener and not right after load.
            Sound = mSoundPool.load(mContext, GetSound(), 1);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Full volume on both channels, priority 1, loop -1 for endless repeat, and
                    // normal rate 1.
                    SoundID = mSoundPool.play(Sound, 1, 1, 1, -1, 1);
                }
            });
        } else {
            // LoopMediaPlayer starts at 0.8 volume; updateVolume later lowers it during a fade.
            LoopMediaPlayer.create(mContext, GetSound());
            LoopMediaPlayer.setVolume(0.80f, 0.80f);
            LoopMediaPlayer.start();
        }
    }

    /**
     * Stops whichever player the SoundPlayer preference selects at the time of the call.
     */
    public static void Stop() {
        if (preferences.getString("SoundPlayer", "Mediaplayer").equals("SoundPool")) {
            // Any exception is swallowed, including the case where no SoundPool was created yet.
            try {
                mSoundPool.stop(SoundID);
            } catch (Exception e) {}
        } else {
            LoopMediaPlayer.stop();
            LoopMediaPlayer.release();
        }
    }

    /**
     * Cancels any pending fade, then, if a timeout is set, schedules a fade after timeoutMs,
     * switches the bar to the active-timer view and restarts the visible countdown.
     */
    private static void updatePlayTimeout() {

        // The old timer is cancelled but the field is not cleared; it is replaced below only when
        // timeoutMs is above 0.
        if (_timer != null) {
            _timer.cancel();
            _timer.purge();
        }

        if (timeoutMs > 0) {

            Default.RunInBackground(mContext);

            _timer = new Timer();
            // The task runs once on the Timer's own background thread, so fadeSound and the
            // stopPlayback it reaches also run off the main thread.
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    fadeSound(-0.3f);
                }
            }, timeoutMs);

                    // These visibility changes run on the caller's thread, which for SelectTimer
                    // and startPlayback is the main thread.
                    boxTimePicker.setVisibility(View.INVISIBLE);
                    buttonTime.setVisibility(View.INVISIBLE);
                    btnTimerActive.setVisibility(View.VISIBLE);
                    tx_timer.setVisibility(View.VISIBLE);

                    // Cancelling first keeps two countdowns from writing to tx_timer at once.
                    if(MyCountDownTimer != null) {
                        MyCountDownTimer.cancel();
                    }
                        // Converts the timeout to whole seconds for the countdown, e.g. 30 minutes
                        // becomes 1800.
                        reverseTimer(timeoutMs / 1000, tx_timer);

        }

    }

    /**
     * Starts a one-second countdown that writes the remaining time as HH:MM:SS into tv and clears
     * timeoutMs when it ends.
     */
    public static void reverseTimer(int Seconds,final TextView tv) {
        // One extra second is added so the first ticks still show the full duration instead of
        // starting a second short.
        MyCountDownTimer = new CountDownTimer(Seconds * 1000 + 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 3725 seconds gives hours 1, tempMint 3725 - 3600 = 125, minutes 2,
                // seconds 5, shown as "01:02:05".
                int seconds = (int) (millisUntilFinished / 1000);
                int hours = seconds / (60 * 60);
                int tempMint = (seconds - (hours * 60 * 60));
                int minutes = tempMint / 60;
                seconds = tempMint - (minutes * 60);

                String getHours_str = String.format("%02d", hours);
                String getMinutes_str = String.format("%02d", minutes);
                String getSecond_str = String.format("%02d", seconds);

                String timer =  getHours_str + ":" + getMinutes_str + ":" +  getSecond_str;
                tv.setText(timer);
            }
            public void onFinish() {
                // Clearing timeoutMs here means a later startPlayback will not schedule the
                // timeout again.
                timeoutMs = 0;
            }
        }.start();

    }

    /**
     * Marks playback as on and shows the pause button in place of the play button.
     */
    private static void updateToPlaying() {
        _playing = true;
        buttonPlay.setVisibility(View.INVISIBLE);
        buttonPause.setVisibility(View.VISIBLE);
    }

    /**
     * Also cancels and drops the timeout timer, so a pending fade does not fire after a manual
     * stop; startPlayback schedules it again. The play and pause buttons are not switched back
     * here.
     */
    private static void stopPlayback() {
        // Reached from clicks, the back key and applyTheme on the main thread, and from the fade
        // timer's thread when a fade reaches zero.
        final Intent svc = new Intent(mContext, AudioService.class);
        svc.putExtra("","Stop");
        mContext.startService(svc);

        _playing = false;
        if (_timer != null) {
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }
    }

    /**
     * Steps the LoopMediaPlayer volume by fadeOD_IN every 200 ms, starting from the stream
     * maximum, and stops playback once the level reaches the minimum.
     */
    public static void fadeSound(final float fadeOD_IN) {
        // The stream maximum from the device replaces the default 15, so the fade scale matches
        // the device's volume range.
        INT_VOLUME_MAX = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        iVolume = INT_VOLUME_MAX;
        // A daemon timer, so a running fade does not keep the process alive; it cancels itself
        // when the level hits zero.
        final Timer timer = new Timer(true);
        // With a maximum of 15 and a step of -0.3, the level reaches 0 after about 50 ticks, so
        // the fade lasts roughly 10 seconds after a 200 ms delay.
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                updateVolume(fadeOD_IN);
                // Exact float equality works here because updateVolume clamps any value below the
                // minimum to exactly INT_VOLUME_MIN.
                if (iVolume == INT_VOLUME_MIN) {
                    timer.cancel();
                    timer.purge();

                    stopPlayback();
                }
            }

        }; timer.schedule(timerTask,200,200);
    }

    /**
     * Moves iVolume by change, clamps it to 0 to INT_VOLUME_MAX, maps it onto a logarithmic 0 to 1
     * scale and applies the result to LoopMediaPlayer.
     */
    private static void updateVolume(float change) {
        iVolume = iVolume + change;

        // Clamping keeps the logarithm's argument INT_VOLUME_MAX - iVolume at or above 0 and makes
        // the final step land exactly on the minimum.
        if (iVolume < INT_VOLUME_MIN) {
            iVolume = INT_VOLUME_MIN;
        } else if (iVolume > INT_VOLUME_MAX) {
            iVolume = INT_VOLUME_MAX;
        }

        // Logarithmic fade curve
        float fVolume = 1 - (float) Math.log(INT_VOLUME_MAX - iVolume) / (float) Math.log(INT_VOLUME_MAX);

        // Worked numbers with a maximum of 15: a level of 14.7 gives 1 - log(0.3)/log(15), about
        // 1.44, which is clamped to 1; a level of 12 gives 1 - log(3)/log(15), about 0.59; a level
        // of 0 gives 1 - 1 = 0.
        if (fVolume < FLOAT_VOLUME_MIN) {
            fVolume = FLOAT_VOLUME_MIN;
        } else if (fVolume > FLOAT_VOLUME_MAX) {
            fVolume = FLOAT_VOLUME_MAX;
        }
        // Only LoopMediaPlayer's volume is changed; the system stream volume and the seek bar are
        // left as they are.
        LoopMediaPlayer.setVolume(fVolume, fVolume);
    }

//////////////////// timer select ////////////////////
    private void ShowBottomSheet() {
        // Builds a fresh bottom sheet on each call, listing the array_timer strings; a tapped item
        // is parsed into minutes or hours and passed to SelectTimer.
        final View view = getLayoutInflater().inflate(R.layout.bottom_sheet_listview, null);

        listViewTimer = view.findViewById(R.id.lv_bottom_sheet);
        String[] array_timer = getResources().getStringArray(R.array.array_timer);

        // The raw ArrayAdapter returns Object items, hence the cast to String in the click
        // handler.
        final ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_list_item_1, android.R.id.text1, array_timer);
        listViewTimer.setAdapter(adapter);

        listViewTimer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final String selectedItem = (String) adapter.getItem(position);
                // bottomSheetDialog is assigned below, before the sheet is shown, so it is set by
                // the time any item can be clicked.
                bottomSheetDialog.dismiss();

                // Items containing "Min" are minutes and items containing "Hour" are hours; every
                // non-digit is stripped, so an item such as "30 Min" becomes 30 and calls
                // SelectTimer(30, 0).
                if (selectedItem.contains("Min")) {
                    String onlyNumbers = selectedItem.replaceAll("[^0-9]","");
                    try {
                        int iMin = Integer.parseInt(onlyNumbers);
                        SelectTimer(iMin, 0);
                    } catch (Exception e) {
                        SelectTimer(0, 0);
                    }
                } else if (selectedItem.contains("Hour")) {
                    String onlyNumbers = selectedItem.replaceAll("[^0-9]","");
                    try {
                        int iHour = Integer.parseInt(onlyNumbers);
                        SelectTimer(0, iHour);
                    } catch (Exception e) {
                        SelectTimer(0, 0);
                    }
                } else {
                    // Any item without "Min" or "Hour" clears the timeout.
                    SelectTimer(0, 0);
                }

            }
        });

        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

    /**
     * Turns a minute or hour count into timeoutMs and applies it; minutes win if both are
     * non-zero, and (0, 0) clears the timer and its display.
     */
    private void SelectTimer(int iMin, int iHour) {

        if (iMin != 0) {
            // The largest preset, 8 hours, gives 8 × 3600 × 1000 = 28,800,000 ms, well within int
            // range.
            timeoutMs = iMin * 60 * 1000;
            updatePlayTimeout();
        } else if (iHour != 0) {
            timeoutMs = iHour * 3600 * 1000;
            updatePlayTimeout();
        } else {
            // The clear path shows the plain timer button again and hides the active-timer icon,
            // countdown text and picker.
            timeoutMs = 0;

            boxTimePicker.setVisibility(View.INVISIBLE);
            buttonTime.setVisibility(View.VISIBLE);
            btnTimerActive.setVisibility(View.INVISIBLE);
            tx_timer.setVisibility(View.INVISIBLE);

            // With timeoutMs at 0, this call only cancels the pending fade and schedules nothing
            // new.
            updatePlayTimeout();
            if (MyCountDownTimer != null) {
                MyCountDownTimer.cancel();
            }

        }

    }
////////////////////---------- timer select ------------////////////////////

    @Override
    public void onBackPressed() {
        // While playing, the back key sends the task to the background and stops the sound;
        // otherwise it closes the activity.
        if (_playing) {
            moveTaskToBack(true);
            stopPlayback();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Kept false on every resume, as in onCreate.
        IsDebugON = false;

        // Ad view lifecycle calls follow the activity's own lifecycle callbacks.
        if (mAdView != null) {
            mAdView.resume();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }

        // Removes the observer registered in onCreate, through the same application content
        // resolver.
        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Kept so applyTheme can change the first item's icon.
        this.menu = menu;

        // applyTheme also runs each time the menu is created, so it stops any playback and
        // reapplies the stored theme then as well.
        applyTheme();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_light) {

            // Flips the stored NightLight flag before applyTheme reads it back.
            if (preferences.getBoolean("NightLight", false) == false) {
                editor.putBoolean("NightLight", true);
                editor.commit();
            } else {
                editor.putBoolean("NightLight", false);
                editor.commit();
            }

            applyTheme();

            return true;
        } else if (id == R.id.action_about) {

            // The about dialog and app sharing go to Default helpers; each handled item returns
            // true to consume the event.
            Default.ShowDialogAbout(getString(R.string.Dialog_About_Title),
                    getString(R.string.Dialog_About_Message), mContext);

            return true;
        } else if (id == R.id.action_share) {

            Default.ShareApp(mContext);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops any playback, then sets the backgrounds, the menu icon and the AppCompat night mode
     * from the NightLight preference; the options menu must already exist, since menu is
     * dereferenced.
     */
    public void applyTheme() {
        if (_playing) {
            stopPlayback();
        }

        int NightLight;
        if (preferences.getBoolean("NightLight", false) == false) {
            NightLight = AppCompatDelegate.MODE_NIGHT_NO;
            rLayout_root_view.setBackground(mActivity.getResources().getDrawable(R.drawable.gradient_day));
            boxbottombar.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_bottom_day));

            // Item 0 of main_menu is the one whose icon reflects the day or night setting.
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_light_off));
        } else {
            NightLight = AppCompatDelegate.MODE_NIGHT_YES;
            rLayout_root_view.setBackground(mActivity.getResources().getDrawable(R.drawable.gradient_night));
            boxbottombar.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_bottom_night));

            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_light_on));
        }
        // Changing AppCompat's default night mode can make it recreate the started activity, which
        // runs onCreate again.
        AppCompatDelegate.setDefaultNightMode(NightLight);
    }

    /**
     * Binds the volume seek bar to the system music stream: its range is 0 to the stream maximum
     * and it starts at the current stream volume.
     */
    private void initControls() {
        try {
            volumeSeekbar = findViewById(R.id.volume);

            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                public void onStartTrackingTouch(SeekBar arg0) {
                }

                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

                    // Flag 0 changes the stream volume without showing the system volume panel or
                    // playing a sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress, 0);
                }
            });

        } catch (Exception e) {
            // A failure is only logged, so the activity still starts without a working volume bar.
            e.printStackTrace();
        }
    }

    /**
     * Starts both ad SDKs, sets the test-device list, then loads a banner into ad_container; it
     * needs mContext, mActivity and preferences, so it runs only after onCreate assigns them.
     */
    private static void ShowAds() {

        // The completion callback is empty; the banner load below does not wait for it.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The debug flag goes to the second ad helper as well.
        AdsFacebook.initialize(mContext, IsDebugON);

        // Google ads Test Devices
        List<String> testDeviceIds = Arrays.asList("YOUR_TEST_DEVICE_ID");
        // Test device ids apply to every later Google Mobile Ads request in the process.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);


        // Banner google or facebook
        final FrameLayout adContainerView = mActivity.findViewById(R.id.ad_container);
        // Only the exact string "false" passes false as the second loadBanner argument; a missing
        // preference defaults to "true".
        if (preferences.getString("LinkInfoReklame", "true").equals("false")) {
            // Posting defers the load until after onCreate returns, when the container has been
            // attached and laid out.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    AdaptiveBanners.loadBanner(IsDebugON, false, true, mContext, mActivity, adContainerView, preferences.getString("LinkInfoadUnitId_Banner","YOUR_ADMOB_BANNER_AD_UNIT_ID"), "YOUR_FACEBOOK_PLACEMENT_ID");
                }
            });
        } else {
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    AdaptiveBanners.loadBanner(IsDebugON, true, true, mContext, mActivity, adContainerView, preferences.getString("LinkInfoadUnitId_Banner","YOUR_ADMOB_BANNER_AD_UNIT_ID"), "YOUR_FACEBOOK_PLACEMENT_ID");
                }
            });
        }
    }

}
