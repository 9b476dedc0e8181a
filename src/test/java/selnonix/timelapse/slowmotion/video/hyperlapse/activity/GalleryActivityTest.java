/*
 * Checks GalleryActivity's list of files in App.mStorageDir: which files appear, in what order,
 * and how taps, long presses and the delete, edit and done buttons change select mode. setUp
 * creates an mp4, a jpg and a txt, setting modification times on the first two. The tests then
 * read listData and the grid view directly.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;
import selnonix.timelapse.slowmotion.video.hyperlapse.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private File older, newer, other;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        older = new File(App.mStorageDir, "hyperlapse_1.mp4");
        newer = new File(App.mStorageDir, "photo.jpg");
        other = new File(App.mStorageDir, "notes.txt");
        // createNewFile returns false for a file that already exists, so a leftover file fails
        // here instead of skewing the list.
        for (File f : new File[]{older, newer, other}) assertTrue(f.createNewFile());
        // Only the order matters: newer gets the larger timestamp.
        assertTrue(older.setLastModified(1_000_000L));
        assertTrue(newer.setLastModified(2_000_000L));
    }

    @Test
    public void listsSavedFilesNewestFirstAndOpensShare() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Two entries: the txt file is left out, and the jpg comes before the mp4 because it was
        // modified later.
        assertEquals(2, activity.listData.size());
        assertEquals(newer.getAbsolutePath(), activity.listData.get(0).path);
        assertEquals(older.getAbsolutePath(), activity.listData.get(1).path);

        activity.mGridView.performItemClick(null, 1, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), share.getStringExtra("filePath"));
    }

    @Test
    public void selectsAndDeletes() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // A long press on position 1 enters select mode and marks that item.
        activity.mGridView.getOnItemLongClickListener().onItemLongClick(activity.mGridView, null, 1, 1);
        assertTrue(activity.mIsSelectMode);
        assertEquals(View.VISIBLE, activity.mImgvDelete.getVisibility());
        assertTrue(activity.listData.get(1).isSelected);

        // A tap in select mode marks instead of opening.
        activity.mGridView.performItemClick(null, 0, 0);
        // The second tap undoes the first, so item 0 ends unselected and only the older file is
        // deleted.
        activity.mGridView.performItemClick(null, 0, 0);
        assertFalse(activity.listData.get(0).isSelected);

        activity.mImgvDelete.performClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, activity.listData.size());
        assertFalse(activity.mIsSelectMode);
        assertEquals(View.VISIBLE, activity.mImgvEdit.getVisibility());

        // Edit turns on the adapter's select mode, and Done turns it off again.
        activity.mImgvEdit.performClick();
        assertTrue(activity.mPhotoAdapter.mIsSelectMode);
        activity.mImgvDone.performClick();
        assertFalse(activity.mPhotoAdapter.mIsSelectMode);
    }
}
