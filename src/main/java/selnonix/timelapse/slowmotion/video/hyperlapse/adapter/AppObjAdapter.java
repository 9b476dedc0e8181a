/*
 * Shows a list of AppObj entries as rows with an icon, a name and a description in a bundled
 * medium font, and turns a tap on a row into launching that app or opening its store page. The
 * adapter reads mAppList only to count and bind rows. The click handler in AppObjViewHolder casts
 * the adapter's context to AboutActivity and looks up the tapped entry in that activity's database
 * list, so the adapter must be built with an AboutActivity context. After each tap it calls
 * notifyDataSetChanged, so every row binds again.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.activity.AboutActivity;
import selnonix.timelapse.slowmotion.video.hyperlapse.model.AppObj;

import java.util.List;

public class AppObjAdapter extends RecyclerView.Adapter<AppObjAdapter.AppObjViewHolder> {
    public Context mContext;
    public List<AppObj> mAppList;

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Keeps the caller's list by reference, not a copy, so later changes to that list appear only
     * after the caller notifies the adapter.
     */
    public AppObjAdapter(Context mContext, List<AppObj> mAppList) {
        this.mAppList = mAppList;
        this.mContext = mContext;

        if (mFirebaseRemoteConfig == null)
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public int getItemCount() {
        return mAppList.size();
    }

    @NonNull
    @Override
    public AppObjViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_pack_bg, viewGroup, false);

        return new AppObjViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppObjViewHolder appObjViewHolder, int i) {
        // Position i indexes mAppList directly, so the list must not shrink between getItemCount
        // and binding without a notify call.
        final AppObj appObj = mAppList.get(i);
        Typeface mediumTypeface = Typeface.createFromAsset(App.instance.getAssets(), "fonts/FunctionPro-Medium.otf");
        appObjViewHolder.mTvAppName.setTypeface(mediumTypeface);
        appObjViewHolder.mTvDescription.setTypeface(mediumTypeface);

        appObjViewHolder.mTvAppName.setText(appObj.mAppName);
        appObjViewHolder.mTvDescription.setText(appObj.mDescription);

        // The icon is the Drawable already held by the model; nothing is loaded here, so a null
        // mAppIcon leaves the image view empty.
        appObjViewHolder.mImgvIcon.setImageDrawable(appObj.mAppIcon);
    }

    public class AppObjViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImgvBkg;
        public ImageView mImgvIcon;
        public TextView mTvAppName;
        public TextView mTvDescription;
        public RelativeLayout mRlContainer;

        public AppObjViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, and the grey background and font are applied
            // here rather than on every bind, because recycled holders keep them.
            mRlContainer = itemView.findViewById(R.id.rl_container);
            mImgvBkg = itemView.findViewById(R.id.imgv_bkg);
            mImgvBkg.setBackgroundColor(App.instance.getResources().getColor(R.color.lighterGrey));
            mImgvIcon = itemView.findViewById(R.id.imgv_icon);
            Typeface mTf = Typeface.createFromAsset(App.instance.getAssets(), "fonts/FunctionPro-Medium.otf");
            mTvAppName = itemView.findViewById(R.id.tv_app_name);
            mTvAppName.setTypeface(mTf);
            mTvDescription = itemView.findViewById(R.id.tv_description);
            mTvDescription.setTypeface(mTf);

            mRlContainer.setClickable(true);
            mRlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Throws ClassCastException on tap if the adapter was built with any context
                    // other than an AboutActivity.
                    AboutActivity activity = (AboutActivity) mContext;

                    int position = getAdapterPosition();
                    // The row is read from activity.mDatabase.getAppList(), not from mAppList.
                    // Both lists must therefore share order and size. getAdapterPosition() returns
                    // -1 while a change is pending, and the tap is then ignored.
                    if (position == RecyclerView.NO_POSITION) return;
                    AppObj selectedItem = activity.mDatabase.getAppList().get(position);

                    // PackageManager returns null when the package is not installed or has no
                    // launcher activity, which sends control to the store branch.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(selectedItem.mPackageName);
                    if (intent != null){
                        activity.startActivity(intent);
                    } else {
                        // App not installed: open its store page, falling back to the web store
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + selectedItem.mPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedItem.mPackageName)));
                        }
                    }
                    // Binds every visible row again after the launch attempt, including when the
                    // tap opened a store page instead.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
