/*
 * Shows the about screen: applies a bundled font to its labels, shows the installed version name,
 * and offers back, email and rate actions. When the device reports a connected or connecting
 * network, it reads a JSON list of apps from the Firebase Remote Config key more_app. It parses
 * that list with Gson into a Database and shows it in a vertical RecyclerView. With no network or
 * an empty value, that section is hidden.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.adapter.AppObjAdapter;
import selnonix.timelapse.slowmotion.video.hyperlapse.dialog.RatingDialog;
import selnonix.timelapse.slowmotion.video.hyperlapse.model.Database;

public class AboutActivity extends Activity {
	@BindView(R.id.tv_title) public TextView mTvTitle;
	@BindView(R.id.tv_version) public TextView mTvVersion;
	@BindView(R.id.tv_email) public TextView mTvEmail;
	@BindView(R.id.tv_rate) public TextView mTvRate;
	@BindView(R.id.tv_more) public TextView mTvMore;
	@BindView(R.id.rcv_app) public RecyclerView mRcvApp;
	@BindView(R.id.rl_more) public RelativeLayout mRlMore;
	public AppObjAdapter mAppObjAdapter;
	public Database mDatabase;
	public FirebaseRemoteConfig mFirebaseRemoteConfig;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must follow setContentView, because binding looks up the @BindView ids in the inflated
		// layout; the view fields are null before this call.
		ButterKnife.bind(this);
		final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FunctionPro-Medium.otf");
		mTvTitle.setTypeface(tf);
		mTvVersion.setTypeface(tf);
		mTvEmail.setTypeface(tf);
		mTvRate.setTypeface(tf);
		mTvMore.setTypeface(tf);
		// If the package lookup fails, the version label keeps whatever text the layout gave it.
		try {
			final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			mTvVersion.setText("Version " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mRcvApp.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, which is treated as offline.
		final boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
		if(!isConnected){
			mRlMore.setVisibility(View.GONE);
		}else{
			mRlMore.setVisibility(View.VISIBLE);
			// No fetch is started here, so getString below returns the currently active config
			// value.
			if(mFirebaseRemoteConfig == null){
				mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			}
			final String moreApp = mFirebaseRemoteConfig.getString("more_app");
			// An empty value means no list is configured, so the whole section is hidden rather
			// than left empty.
			if(moreApp.length() > 0){
				// The JSON must match the Database shape; its app list is handed straight to the
				// adapter.
				mDatabase = new Gson().fromJson(moreApp, Database.class);
				mAppObjAdapter = new AppObjAdapter(this, mDatabase.getAppList());
				mRcvApp.setAdapter(mAppObjAdapter);
			}else{
				mRlMore.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		// Finishes directly, the same as onBtnBack.
		finish();
	}
	public void onBtnBack(final View v){
		finish();
	}
	public void onBtnEmail(final View v){
		// setData clears the type set just before, so the intent is resolved by its mailto:
		// scheme.
		final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setType("text/plain");
		emailIntent.setData(Uri.parse("mailto:contact@mail.example"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hyperlapse question");
		// Pre-fills the body with the device maker, model, product name and Android release, then
		// a prompt for the query.
		String extraText = "Hi, I am using Hyperlapse on " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT + ", Android " + Build.VERSION.RELEASE + ".\n\nMy Query:\n";
		emailIntent.putExtra(Intent.EXTRA_TEXT, extraText);
		try {
			// If no activity can take the chooser intent, a short toast is shown instead of the
			// app crashing.
			startActivity(Intent.createChooser(emailIntent, "Send Email"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(AboutActivity.this, "There are no email clients installed", Toast.LENGTH_SHORT).show();
		}
	}
	public void onBtnRate(final View v){
		// A new RatingDialog is built on each tap of the rate action.
		final RatingDialog ratingDialog = new RatingDialog(this);
		ratingDialog.showAfter(1);
	}
}
