/*
 * Shows a rating prompt that cannot be cancelled. The remote config key r_message sets its text
 * and whether its action row shows, and high ratings open the app's store page. The constructor
 * inflates the view, wires three listeners and leaves the dialog hidden. showAfter raises a stored
 * counter and shows the dialog once the counter reaches a threshold. Each listener that ends the
 * prompt dismisses it and writes rating_pref = 1 to the default preferences. mIntRateValue carries
 * the rating bar's result to the OK button.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;

public class RatingDialog
{
  public Context activity;
  public Dialog dialog;
  public FirebaseRemoteConfig mFirebaseRemoteConfig;
  public Handler mHandler;
  /**
   * Stays -1 until the rating bar reports a change. It then holds 1 for ratings of 4 or more and 0
   * below, and the OK handler reads it.
   */
  public int mIntRateValue;
  
  public RatingDialog(Context context)
  {
    this.activity = context;
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    View contentView = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_rating, null);
    this.dialog = new Dialog(this.activity);
    // It has to be requested before setContentView, or the window throws.
    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.dialog.setContentView(contentView);
    this.dialog.setCanceledOnTouchOutside(false);
    // With both flags false, neither back nor an outside tap closes the dialog. Only closeWindow
    // does.
    this.dialog.setCancelable(false);
    // Only the inflated layout's own background shows.
    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // The Handler binds to the looper of the constructing thread, so the delayed show in showAfter
    // runs there.
    this.mHandler = new Handler();
    this.mIntRateValue = -1;
    LinearLayout layout_action = contentView.findViewById(R.id.ll_action);
    TextView text_content = contentView.findViewById(R.id.text_content);
    // Remote message format: "<showActions>#<text>" or plain text
    String messageRate = mFirebaseRemoteConfig.getString("r_message");
    // An empty value, which FirebaseRemoteConfig returns for an unset key, leaves both views as
    // the layout defines them. Examples: "0#Rate us" hides the row and shows "Rate us". "1#Rate
    // us" shows the row. "a#b#c" shows only "b". "Rate us", with no '#', shows the whole string
    // and keeps the row visible.
    if (messageRate.length() > 0){
      String[] messageList = messageRate.split("#");
      if (messageList.length > 1) {
        if (messageList[0].equals("0")) {
          layout_action.setVisibility(View.GONE);
        } else {
          layout_action.setVisibility(View.VISIBLE);
        }
        text_content.setText(messageList[1]);
      } else {
        layout_action.setVisibility(View.VISIBLE);
        text_content.setText(messageRate);
      }
    }
    contentView.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Does nothing until the rating bar has set a value. 1 opens the store page again and 0
        // shows the thanks toast.
        if (mIntRateValue != -1)
        {
          if (mIntRateValue > 0)
          {
            String packageName = activity.getPackageName();
            try
            {
              activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
            catch (ActivityNotFoundException e)
            {
              // A market: URI needs an installed store app. When nothing handles it, the https
              // page is opened instead.
              activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
          }
          else
          {
            Toast.makeText(activity, "Thank you for your rating!", Toast.LENGTH_SHORT).show();
          }
          // This file is also where showAfter keeps its counter.
          SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
          // showAfter does not read this flag, so it does not stop showAfter from showing the
          // dialog again.
          editor.putBoolean("disable", true);
          editor.apply();
          closeWindow();
          editor = PreferenceManager.getDefaultSharedPreferences(App.instance).edit();
          editor.putInt("rating_pref", 1);
          // commit writes synchronously, unlike the apply calls above.
          editor.commit();
        }
      }
    });
    contentView.findViewById(R.id.tvSendFeedback).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:feedback@app.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Vintage Camera question");
        // The body starts with the device manufacturer, model, product and Android release, then
        // an empty query section.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi, I am using Vintage Camera on " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT + ", Android " + Build.VERSION.RELEASE + "." + "\n\nMy Query:\n");
        try
        {
          activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        }
        catch (ActivityNotFoundException e)
        {
          // Even when no email app exists, the lines below still close the dialog and set
          // rating_pref. Unlike the rating path, they do not set disable.
          Toast.makeText(activity, "There are no email clients installed", Toast.LENGTH_SHORT).show();
        }
        closeWindow();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.instance).edit();
        editor.putInt("rating_pref", 1);
        editor.commit();
      }
    });
    ((RatingBar)contentView.findViewById(R.id.ratingBar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
    {
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
      {
        // 4.0 and above counts as positive, for example 4.5 gives 1 and 3.5 gives 0. Every change
        // closes the dialog, so the user gets one pick.
        if (rating >= 4.0F)
        {
          mIntRateValue = 1;
          String packageName = activity.getPackageName();
          try
          {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
          }
          catch (ActivityNotFoundException e)
          {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
          }
        }
        else
        {
          mIntRateValue = 0;
          Toast.makeText(activity, "Thank you for your rating!", Toast.LENGTH_SHORT).show();
        }
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("disable", true);
        editor.apply();
        closeWindow();
        editor = PreferenceManager.getDefaultSharedPreferences(App.instance).edit();
        editor.putInt("rating_pref", 1);
        editor.commit();
      }
    });
  }
  
  public void closeWindow()
  {
    if (dialog != null) {
      dialog.dismiss();
    }
  }
  
  public void showAfter(int minCount)
  {
    SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // The count defaults to 1 and is saved before the check. Example with minCount 3: calls see 1,
    // 2 and 3, so the third call shows the dialog, and so does every later call as the count keeps
    // growing.
    int count = sharedPreferences.getInt("count", 1);
    editor.putInt("count", count + 1);
    editor.apply();
    if (count >= minCount) {
      // The 400 ms delay posts show() on the handler's thread.
      mHandler.postDelayed(new Runnable()
      {
        public void run()
        {
          dialog.show();
        }
      }, 400L);
    }
  }
}
