package dk.quadero.babysleep;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;
import java.util.Scanner;

/**
 * Reads the developer's settings text from ext_dialog_url in the background at every start. It
 * stores which banner to show (Reklame) and the AdMob unit id (adUnitId_Banner), and shows the
 * server's dialog (Title, Message) when its Version is newer than the app's version name without
 * dots. Without a server, or without a marker, nothing is stored for it and no dialog shows.
 */
public class GetExtDialogAsyncTask extends AsyncTask<String, Void, String> {

    private final Context mContext;
    private String versionName;

    public GetExtDialogAsyncTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected String doInBackground(String... params) {
        versionName = params[0];
        try (Scanner scanner = new Scanner(new URL(mContext.getString(R.string.ext_dialog_url)).openStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String source) {
        if (source == null) {
            return;
        }

        String reklame = Default.Find(source, "<Reklame>", "</Reklame>", "");
        if (!reklame.isEmpty()) {
            MainActivity.editor.putString("LinkInfoReklame", reklame);
        }
        String adUnitId = Default.Find(source, "<adUnitId_Banner>", "</adUnitId_Banner>", "");
        if (!adUnitId.isEmpty()) {
            MainActivity.editor.putString("LinkInfoadUnitId_Banner", adUnitId);
        }
        MainActivity.editor.commit();

        String version = Default.Find(source, "<Version>", "</Version>", "");
        Default helper = new Default();
        if (helper.isNumber(version) && helper.isNumber(versionName)
                && Float.parseFloat(version) > Float.parseFloat(versionName)) {
            Default.ShowDialogAbout(Default.Find(source, "<Title>", "</Title>", ""),
                    Default.Find(source, "<Message>", "</Message>", ""), mContext);
        }
    }
}
