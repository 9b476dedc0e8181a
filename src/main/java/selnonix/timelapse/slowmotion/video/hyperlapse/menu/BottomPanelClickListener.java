/*
 * Callback through which BottomPanel reports a tap on any of its buttons, passing the tapped view.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.menu;

import android.view.View;

public interface BottomPanelClickListener {

    void onMenuItem(View view);

}
