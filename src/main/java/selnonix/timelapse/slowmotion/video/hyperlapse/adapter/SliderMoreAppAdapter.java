/*
 * Feeds an auto image slider with one page per AppObj, showing its description in white text and
 * loading a background and an icon from a storage base URL read from Firebase Remote Config. Both
 * image URLs are built from the package name, so the files in storage must follow that naming. The
 * list starts empty, and pages appear only after entries are added to mListAppObj and the slider
 * is notified.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.smarteist.autoimageslider.SliderViewAdapter;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.model.AppObj;

import java.util.ArrayList;
import java.util.List;

public class SliderMoreAppAdapter extends SliderViewAdapter<SliderMoreAppAdapter.SliderAdapterVH> {
    /**
     * Filled from outside; getCount returns its size, so an empty list means no pages.
     */
    public List<AppObj> mListAppObj = new ArrayList<>();

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    public SliderMoreAppAdapter(Context context) {
        if (mFirebaseRemoteConfig == null)
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, null);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH holder, int position) {
        AppObj appObj = mListAppObj.get(position);
        // Text styling is set on every bind, so recycled pages always get the same size, font and
        // white colour.
        Typeface mediumTypeface = Typeface.createFromAsset(App.instance.getAssets(), "fonts/FunctionPro-Medium.otf");
        holder.textViewDescription.setText(appObj.mDescription);
        holder.textViewDescription.setTextSize(14);
        holder.textViewDescription.setTypeface(mediumTypeface);
        holder.textViewDescription.setTextColor(Color.WHITE);

        String packageName = appObj.mPackageName;
        // For a package "a.b.c", the background is "background_a_b_c.jpg" and the icon is
        // "a_b_c.png", both under the storage base URL.
        String imgName = "background_" + packageName.replace(".", "_") + ".jpg";
        // Read from the shared Remote Config instance on each bind, so a newly activated value
        // takes effect the next time a page binds.
        String urlBkgStorage = mFirebaseRemoteConfig.getString("storage");
        String imgBkgUrl = urlBkgStorage + "/" + imgName;
        String imgIconUrl = urlBkgStorage + "/" + packageName.replace(".", "_") + ".png";

        // fitCenter scales each image to fit inside its view without cropping.
        Glide.with(holder.itemView)
                .load(imgBkgUrl)
                .fitCenter()
                .into(holder.imageViewBackground);
        Glide.with(holder.itemView)
                .load(imgIconUrl)
                .fitCenter()
                .into(holder.imageIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing except bind all pages again.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
//      slider view count could be dynamic size
        return mListAppObj.size();
    }

    public class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        /**
         * Held in a public field so onBindViewHolder can pass it to Glide and attach the click
         * listener to it.
         */
        public View itemView;
        public ImageView imageViewBackground;
        public ImageView imageIcon;
        public TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageIcon = itemView.findViewById(R.id.iv_icon);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }
}
