/*
 * Static helpers for one Android app: sharing, a chain of consent dialogs, two rating prompts,
 * requests for notification permission and battery-optimization exemption, and marker-based
 * substring extraction. The OK button of ShowDialogLawAds stores a flag and opens
 * ShowDialogPermissions. Its own OK then asks for notification permission and afterwards opens the
 * battery-optimization request. Both rating dialogs can write "RateDone" = true to shared
 * preferences. In the star dialog, four or five stars go to showRateApp, which uses the Play
 * in-app review flow and falls back to redirectToPlayStore when the review request fails.
 */
package dk.quadero.babysleep;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

/**
 * Holds no fields, so every call depends only on its arguments; most members are static, but
 * isNumber and FindAll need an instance.
 */
public class Default {

    // Share a link to the app on Google Play
    public static void ShareApp(Context mContext) {
        // Implicit ACTION_SEND of plain text lets the system offer any app that accepts text; no
        // chooser is built and startActivity is not wrapped in a try.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out Baby Sleep at: https://play.google.com/store/apps/details?id=dk.quadero.babysleep");
        sendIntent.setType("text/plain");
        mContext.startActivity(sendIntent);
    }

    // Show DialogBox Law about Ads
    public static void ShowDialogLawAds(String title, String message, final Context mContext, final Activity mActivity, final SharedPreferences preferences) {
        // The message goes through Html.fromHtml so that markup and anchors in the string resource
        // render, and the movement method set after show makes those anchors clickable.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.ic_verified_user_light);
        builder.setTitle(title).setMessage(Html.fromHtml(message));
        builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is written only from the OK button; commit is synchronous, so the value
                // is stored before the permissions dialog opens.
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putBoolean("ShowDialogLawAds", false);
                prefEditor.commit();
                // Chaining here is what makes the ads dialog and the permissions dialog appear one
                // after the other rather than together.
                ShowDialogPermissions(mContext.getString(R.string.Dialog_Permission_Title), mContext.getString(R.string.Dialog_Permission_Message), mContext, mActivity);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The dialog's views exist only after show(), so this lookup has to come after it; done
        // earlier, findViewById would return null.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Show DialogBox Permissions
    public static void ShowDialogPermissions(String title, String message, final Context mContext, final Activity mActivity) {
        // Same HTML-message and clickable-link setup as the ads dialog, but the OK button writes
        // no preference.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.ic_verified_user_light);
        builder.setTitle(title).setMessage(Html.fromHtml(message));
        builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            // The notification permission request is issued first and the battery-optimization
            // screen is started right after, without waiting for the permission result.
            public void onClick(DialogInterface dialog, int which) {
                // Request Permission
                askNotificationPermission(mContext, mActivity);
                // Check if app is white listed, to run in background
                RunInBackground(mContext);

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    // DIALOG Bedøm App
    public static void DialogBedømNow(final Context mContext, final SharedPreferences.Editor prefEditor) {

        // Building Dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Cannot ignore button
        builder.setCancelable(false);

        // ICON
        builder.setIcon(android.R.drawable.btn_star_big_on);

        //TITLE
        builder.setTitle(mContext.getString(R.string.Dialog_Rate_Title) + " " + mContext.getString(R.string.app_name));

        //Message
        builder.setMessage(mContext.getString(R.string.Dialog_Rate_Message))

                .setPositiveButton(mContext.getString(R.string.Dialog_Rate_RateNow), new DialogInterface.OnClickListener() {

                    // PRESS RATE NOW
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Parse to Playstore App
                        prefEditor.putBoolean("RateDone", true);
                        // Committed before the store is launched, so the choice is already saved
                        // when the app leaves the foreground.
                        prefEditor.commit();
                        // The market scheme is handled only by the Play Store app; this button has
                        // no web fallback and shows a toast instead.
                        Uri uriUrl = Uri.parse("market://details?id=" + mContext.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uriUrl);
                        // NEW_TASK allows starting from a non-Activity Context; NO_HISTORY keeps
                        // the store page out of the back stack, and NEW_DOCUMENT gives it its own
                        // recents entry.
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);



                            // Try Google play
                            try {
                                mContext.startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, "Error Launch Google Play", Toast.LENGTH_LONG).show();
                            }

                        // Cancel Dialog
                        dialog.cancel();

                    }
                }).setNeutralButton(mContext.getString(R.string.Dialog_Rate_NoThanks), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // "No thanks" records RateDone like "Rate now" does; only the negative "Later"
                // button at the bottom closes the dialog without touching the editor.
                prefEditor.putBoolean("RateDone", true);
                prefEditor.commit();
                dialog.cancel();
            }
        }).setNegativeButton(mContext.getString(R.string.Dialog_Rate_Later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        // Create Dialog
        builder.create().show();
    }

    // DIALOG Bedøm App V2
    public static void DialogRatemNowV2(final Context mContext, final Activity mActivity) {

        // Built on the Activity with a rating theme; the custom layout is inflated with a null
        // parent because the dialog supplies the container when setView is applied.
        final AlertDialog.Builder AlertDialogcreator = new AlertDialog.Builder(mActivity, R.style.MyDialogTheme_Rating);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        final View convertView = inflater.inflate(R.layout.dialog_rate_stars, null);

        final RatingBar mRatingBar = convertView.findViewById(R.id.ratingBar);
        final TextView mRatingScale = convertView.findViewById(R.id.tvRatingScale);
        final TextView mRatingScaleComment = convertView.findViewById(R.id.tvRatingScale_comment);
        final TextView NegativeButton = convertView.findViewById(R.id.NegativeButton);
        final TextView PositiveButton = convertView.findViewById(R.id.PositiveButton);

        // Set dialog view
        AlertDialogcreator.setView(convertView);


        // create alert dialog
        final AlertDialog mDialog = AlertDialogcreator.create();

        // show Dailog
        mDialog.show();

        // The layout's own TextViews act as buttons, so they do not dismiss the dialog
        // automatically, and every branch below calls cancel itself.
        PositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Find Preference
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // set Preferenc Editor
                SharedPreferences.Editor prefEditor = preferences.edit();
                // Save Rated is Done
                prefEditor.putBoolean("RateDone", true);
                // Finish Save
                prefEditor.commit();


                // RateDone is saved for every rating, even zero, before branching. The float
                // rating is truncated by the int cast, e.g. 3.5 stars gives 3, so half stars round
                // down: 0 just closes, 1 to 3 ask for mail feedback, and 4 or 5 start the review
                // flow.
                if ((int) mRatingBar.getRating() == 0) {
                    mDialog.cancel();
                } else if ((int) mRatingBar.getRating() == 1) {

                    // SENDTO with a bare mailto URI limits handlers to email apps. Recipient,
                    // subject ("subject - app name") and body all come from string resources. The
                    // branches for 1, 2 and 3 stars build the same intent.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.dev_email)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.Dialog_Rate_Mail_Subject) + " - " + mContext.getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.Dialog_Rate_Mail_Text));
                    try {
                        // When no app can take the chooser intent, the exception is turned into a
                        // short toast and the dialog is still closed below.
                        mActivity.startActivity(Intent.createChooser(intent, "Send email using..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "No email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                    mDialog.cancel();
                } else if ((int) mRatingBar.getRating() == 2) {

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.dev_email)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.Dialog_Rate_Mail_Subject) + " - " + mContext.getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.Dialog_Rate_Mail_Text));
                    try {
                        mActivity.startActivity(Intent.createChooser(intent, "Send email using..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "No email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    mDialog.cancel();

                } else if ((int) mRatingBar.getRating() == 3) {

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mContext.getString(R.string.dev_email)});
                    intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.Dialog_Rate_Mail_Subject) + " - " + mContext.getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.Dialog_Rate_Mail_Text));
                    try {

                        mActivity.startActivity(Intent.createChooser(intent, "Send email using..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "No email clients installed.", Toast.LENGTH_SHORT).show();
                    }

                    mDialog.cancel();
                } else if ((int) mRatingBar.getRating() == 4) {
                    // The review request is asynchronous, so this dialog closes right away, before
                    // Play answers.
                    showRateApp(mContext, mActivity);
                    mDialog.cancel();
                } else if ((int) mRatingBar.getRating() == 5) {
                    showRateApp(mContext, mActivity);
                    mDialog.cancel();
                } else {
                    // Reached only for a truncated value outside 0 to 5; it just closes.
                    mDialog.cancel();
                }
            }

        });

        NegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whatever the rating, this button only closes the dialog and writes no
                // preference, so RateDone stays as it was.
                if ((int) mRatingBar.getRating() == 0) {
                    mDialog.cancel();
                } else if ((int) mRatingBar.getRating() == 1) {
                    mDialog.cancel();
                } else if ((int) mRatingBar.getRating() == 2) {
                    mDialog.cancel();
                } else if ((int) mRatingBar.getRating() == 3) {
                    mDialog.cancel();
                } else if ((int) mRatingBar.getRating() == 4) {
                    mDialog.cancel();
                } else if ((int) mRatingBar.getRating() == 5) {
                    mDialog.cancel();
                } else {
                    mDialog.cancel();
                }
            }

        });

        // ratingBar onChange
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // Runs on every rating change and relabels both text buttons so that they match what
            // the positive click handler will do for that star count.
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mRatingScale.setText(String.valueOf(rating));
                // Switches on the truncated rating like the click handler does. Cases 1 to 3 share
                // the bad comment and a feedback label, cases 4 and 5 share the good comment and a
                // rate label, and each case picks its own scale text.
                switch ((int) ratingBar.getRating()) {
                    case 1:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_VerybadV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_badV2);
                        PositiveButton.setText(mContext.getString(R.string.Dialog_Rate_FeedbackV2));
                        NegativeButton.setText(mContext.getString(R.string.Dialog_Rate_CancelV2));
                        break;
                    case 2:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_badV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_badV2);
                        PositiveButton.setText(mContext.getString(R.string.Dialog_Rate_FeedbackV2));
                        NegativeButton.setText(mContext.getString(R.string.Dialog_Rate_CancelV2));

                        break;
                    case 3:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_GoodV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_badV2);
                        PositiveButton.setText(mContext.getString(R.string.Dialog_Rate_FeedbackV2));
                        NegativeButton.setText(mContext.getString(R.string.Dialog_Rate_CancelV2));
                        break;
                    case 4:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_GreatV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_GoodV2);
                        PositiveButton.setText(mContext.getString(R.string.Dialog_Rate_RateNowV2));
                        NegativeButton.setText(mContext.getString(R.string.Dialog_Rate_CancelV2));
                        break;
                    case 5:
                        mRatingScale.setVisibility(View.VISIBLE);
                        mRatingScaleComment.setVisibility(View.VISIBLE);
                        mRatingScale.setText(R.string.Dialog_Rate_RatingScale_AwesomeV2);
                        mRatingScaleComment.setText(R.string.Dialog_Rate_comment_GoodV2);
                        PositiveButton.setText(mContext.getString(R.string.Dialog_Rate_RateNowV2));
                        NegativeButton.setText(mContext.getString(R.string.Dialog_Rate_CancelV2));
                        break;
                    case 0:
                        mRatingScale.setVisibility(View.GONE);
                        mRatingScaleComment.setVisibility(View.GONE);
                        mRatingScale.setText("");
                        mRatingScaleComment.setText("");
                        // At zero stars the positive button reads as a decline; pressing it still
                        // saves RateDone and closes, which matches that label.
                        PositiveButton.setText(mContext.getString(R.string.Dialog_Rate_NoThanksV2));
                        NegativeButton.setText(mContext.getString(R.string.Dialog_Rate_LaterV2));
                        break;

                    // Hides both labels but leaves the comment text and both button captions as
                    // the previous case set them.
                    default:
                        mRatingScale.setVisibility(View.GONE);
                        mRatingScaleComment.setVisibility(View.GONE);
                        mRatingScale.setText("");
                        break;
                }
            }
        });
    }

    public static void showRateApp(Context mContext, Activity mActivity) {

        // requestReviewFlow is asynchronous, and the ReviewInfo it yields is what launchReviewFlow
        // needs to show the in-app card.
        final ReviewManager manager = ReviewManagerFactory.create(mContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // The review card needs a running Activity. The empty completion listener reflects
                // that the Play review API does not report whether a review was actually left.
                Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {

                });
            } else {
                // Only a failed request reaches the store fallback; a successful request followed
                // by a card that never appears does not.
                redirectToPlayStore(mContext);
            }
        });
    }

    public static void redirectToPlayStore(Context mContext){
        // Redirect user to Play Store to leave a review
        final String packageName = mContext.getPackageName();
        try {
            // Tries the store app's market scheme first and, if nothing handles it, retries with
            // the web address; that second start is not wrapped, so it can throw.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // Show DialogBox about App
    public static void ShowDialogAbout(String title, String message, Context mContext) {
        // Same HTML-with-clickable-links setup as the other dialogs; OK only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.ic_about_light);
        builder.setTitle(title).setMessage(Html.fromHtml(message));
        builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    // Check if app is white listed, to run in background
    public static void RunInBackground(final Context mContext) {
        // Battery-optimization exemption exists from API 23 (M), so older devices skip this
        // completely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String packageName = mContext.getPackageName();
            final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // The request is started only while the package is still optimized, so calling this
            // again after the exemption has been granted opens nothing.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                final Intent intent = new Intent();
                // This action shows the system's allow prompt directly for the package named in
                // the package: URI, instead of the general settings list. NEW_TASK is set because
                // mContext might not be an Activity.
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + packageName));
                mContext.startActivity(intent);
            }
        }
    }


    // Check and Request Permission is granted, Android V13 and up
    public static void askNotificationPermission(Context mContext, final Activity mActivity) {
        // Before you perform the actual permission request, check whether your app
        // already has the permission to access the POST_NOTIFICATIONS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions
            // nothing is requested. The request code 1 is what arrives in the Activity's
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Request Permission
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }


    // Is string a number
    public boolean isNumber(String num) {
        // Uses Float.parseFloat, so "1.5", "NaN" and "Infinity" all count as numbers. A null
        // argument throws NullPointerException, which is not caught here.
        try {
            // The parsed value is thrown away; only whether parsing throws decides the result.
            Float.parseFloat(num);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Returns the trimmed text between the first start marker and the next end marker after it,
     * e.g. Find("k= 7;x", "k=", ";", "?") gives "7". A missing start returns "" rather than
     * defaultVal.
     */
    public static String Find(String source, String start, String end, String defaultVal) {
        // Falls back to defaultVal when the end marker is missing
        String data = defaultVal;
        if (source.contains(start)) {
            try {
                // The end marker is searched only after the start marker, so an end that appears
                // earlier is ignored. If indexOf returns -1, substring throws, the empty catch
                // swallows it and data keeps defaultVal.
                String temp = source.substring(source.indexOf(start) + start.length());
                data = temp.substring(0, temp.indexOf(end));
                data = data.trim();
            } catch (Exception e) {
            }
        } else {
            data = "";
        }
        return data;
    }

    /**
     * Returns the trimmed text from the first start marker through the next end marker, markers
     * included, e.g. FindAll("a[b]c", "[", "]") gives "[b]". "" when start is absent,
     * "%%JEFF%%ERROR%%" when end is missing after it.
     */
    public String FindAll(String source, String start, String end) {
        String data = "%%JEFF%%ERROR%%";
        if (source.contains(start)) {
            try {
                // Unlike Find, temp keeps the start marker, so the end search begins at the marker
                // itself; with equal markers, FindAll("#a#", "#", "#") finds the end at index 0
                // and returns "#".
                String temp = source.substring(source.indexOf(start));
                data = temp.substring(0, temp.indexOf(end)) + end;
                // Trimming happens after the end marker has been appended, so only whitespace
                // outside the markers can be removed.
                data = data.trim();
            } catch (Exception e) {
            }
        } else {
            data = "";
        }
        return data;
    }


}
