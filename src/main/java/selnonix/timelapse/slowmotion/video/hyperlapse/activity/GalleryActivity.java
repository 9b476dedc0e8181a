/*
 * Shows the images and videos in the app's storage folder as a three-column grid, newest first,
 * and lets the user open one or delete several. onCreate scans App.mStorageDir once into listData,
 * which the GridViewAdapter receives and which the click handlers and onNavMenu then edit in
 * place. A select mode, held in mIsSelectMode and copied into the adapter's own field, decides
 * whether a tap toggles an item or opens ShareActivity. Each change to the mode or the list is
 * followed by notifyDataSetInvalidated so the grid redraws from listData.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.adapter.GridViewAdapter;
import selnonix.timelapse.slowmotion.video.hyperlapse.model.GridItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class GalleryActivity extends Activity {

    public File file;

    public GridView mGridView;
    public GridViewAdapter mPhotoAdapter;
    public boolean mIsSelectMode = false;
    public ArrayList<GridItemModel> listData;

    @BindView(R.id.tv_title)
    public TextView mTvTitle;

    @BindView(R.id.imgv_edit)
    public ImageView mImgvEdit;

    @BindView(R.id.imgv_done)
    public ImageView mImgvDone;

    @BindView(R.id.imgv_delete)
    public ImageView mImgvDelete;

    public int mClickedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Must follow setContentView: the bound title and icon fields are looked up in that layout
        // and stay null until this call.
        ButterKnife.bind(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/FunctionPro-Medium.otf");
        mTvTitle.setTypeface(typeface);

        file = App.mStorageDir;
        listData = new ArrayList<>();
        if (file.isDirectory()) {
            File[] listFile = file.listFiles();
            // listFiles returns null when the folder can't be read; an empty array keeps the sort
            // and loop below working and leaves the grid empty.
            if (listFile == null) listFile = new File[0];
            // Comparing file2 against file puts the newest modification time first.
            Arrays.sort(listFile, (file, file2) -> Long.compare(file2.lastModified(), file.lastModified()));
            for (int i = 0; i < listFile.length; i++) {
                GridItemModel item = new GridItemModel();
                // A plain, case-sensitive suffix match on the whole path, so a name ending in JPG
                // is skipped.
                if (listFile[i].getAbsolutePath().endsWith("mp4") || listFile[i].getAbsolutePath().endsWith("jpg")) {
                    item.path = listFile[i].getAbsolutePath();
                    listData.add(item);
                }
            }
        }

        mGridView = findViewById(R.id.gridview);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int columnCount = 3;
        // One pixel is left between each pair of columns; on a 1080-pixel-wide screen, (1080 - 2)
        // / 3 = 359 pixels per column after integer division.
        int columnWidth = (size.x - (columnCount - 1)) / columnCount;
        mGridView.setColumnWidth(columnWidth);

        mPhotoAdapter = new GridViewAdapter(this, listData, this, columnWidth);
        mGridView.setAdapter(mPhotoAdapter);

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first long press enters select mode and toggles that item; later ones
                // do nothing, yet returning true still consumes the press so no item click
                // follows.
                if (!mIsSelectMode) {
                    mIsSelectMode = true;
                    mImgvEdit.setVisibility(View.GONE);
                    mImgvDone.setVisibility(View.VISIBLE);
                    mImgvDelete.setVisibility(View.VISIBLE);

                    // The adapter keeps its own copy of the flag, so it must be set each time
                    // mIsSelectMode changes.
                    mPhotoAdapter.mIsSelectMode = mIsSelectMode;

                    listData.get(position).isSelected = !listData.get(position).isSelected;
                    mPhotoAdapter.notifyDataSetInvalidated();
                }
                return true;
            }
        });
        // on click an item
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mClickedPosition = position;
                if (mIsSelectMode) {
                    // position and mClickedPosition hold the same value here, so this flips the
                    // tapped item's selection.
                    listData.get(position).isSelected = !listData.get(mClickedPosition).isSelected;
                    mPhotoAdapter.notifyDataSetInvalidated();
                } else {
                    Intent intent = new Intent(App.instance, ShareActivity.class);
                    intent.putExtra("filePath", listData.get(mClickedPosition).path);
                    intent.putExtra("parent_activity","1");
                    startActivity(intent);
                }

            }
        });
    }

    public void onNavMenu(View v) {
        switch (v.getId()) {
            case R.id.imgv_edit:
                mIsSelectMode = true;
                mImgvEdit.setVisibility(View.GONE);
                mImgvDone.setVisibility(View.VISIBLE);
                mImgvDelete.setVisibility(View.VISIBLE);

                mPhotoAdapter.mIsSelectMode = mIsSelectMode;
                mPhotoAdapter.notifyDataSetInvalidated();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.imgv_delete:
                // Walks listData by index because entries are removed as it goes.
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i).isSelected) {
                        File file = new File(listData.get(i).path);
                        // A file that could not be deleted stays listed and selected.
                        if (!file.delete()) continue;
                        App.refreshGallery(file);
                        listData.remove(i);
                        // Stepping back rechecks the item that slid into slot i; with items 1 and
                        // 2 selected, removing 1 makes i 0, and the next pass reads the former
                        // item 2 at index 1.
                        i--;
                    }
                }

                // Select mode ends after a delete even when some files remain, bringing back the
                // edit icon.
                mIsSelectMode = false;
                mImgvEdit.setVisibility(View.VISIBLE);
                mImgvDone.setVisibility(View.GONE);
                mImgvDelete.setVisibility(View.GONE);

                mPhotoAdapter.mIsSelectMode = mIsSelectMode;
                mPhotoAdapter.notifyDataSetInvalidated();
                break;
            case R.id.imgv_done:
                // Leaves select mode without deleting anything; the items' isSelected flags keep
                // their values.
                mIsSelectMode = false;
                mImgvEdit.setVisibility(View.VISIBLE);
                mImgvDone.setVisibility(View.GONE);
                mImgvDelete.setVisibility(View.GONE);

                mPhotoAdapter.mIsSelectMode = mIsSelectMode;
                mPhotoAdapter.notifyDataSetInvalidated();
                break;
        }
    }
}
