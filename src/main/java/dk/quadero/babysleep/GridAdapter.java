/*
 * Each tap passes through shared preferences: the resource entry name is committed before
 * notifyDataSetChanged redraws the grid, so every later getView compares against the new
 * selection, and before MainActivity.startPlayback, which then plays the sound for that name. The
 * adapter holds only the context and the image array; the grid shows icons in array order, and a
 * position doubles as its item id.
 */
package dk.quadero.babysleep;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One sound icon per image. A tap stores the icon's resource name as SoundSelected, which
 * MainActivity.GetSound matches, and starts playback; the selected icon is shown fully opaque.
 */
public class GridAdapter extends BaseAdapter {

    private final Context mContext;
    private final int[] images;

    public GridAdapter(Context mContext, int[] images) {
        this.mContext = mContext;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its old image, alpha and listener, so all three are set again
        // below for the new position.
        ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
        final String soundName = mContext.getResources().getResourceEntryName(images[position]);

        imageView.setImageResource(images[position]);
        // Only the icon whose entry name equals SoundSelected is opaque; every other icon is drawn
        // at 0.4.
        imageView.setAlpha(soundName.equals(MainActivity.preferences.getString("SoundSelected", "")) ? 1f : 0.4f);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.editor.putString("SoundSelected", soundName);
                MainActivity.editor.commit();
                notifyDataSetChanged();
                MainActivity.startPlayback();
            }
        });
        return imageView;
    }
}
