package dk.quadero.babysleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsGridsNameVolumeAndCountsLaunch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(3, menu.size());
        int[] grids = {R.id.griview_Natur, R.id.griview_Transport, R.id.griview_Household, R.id.griview_White_noise, R.id.griview_Lullabies};
        int[] counts = {8, 4, 10, 3, 3};
        for (int i = 0; i < grids.length; i++) {
            assertEquals(counts[i], ((GridView) activity.findViewById(grids[i])).getAdapter().getCount());
        }
        assertEquals("Rain", ((TextView) activity.findViewById(R.id.textViewPlaying)).getText().toString());
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        assertEquals(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), ((SeekBar) activity.findViewById(R.id.volume)).getProgress());
        assertEquals(1, MainActivity.preferences.getInt("RateCount", 0));
    }
}
