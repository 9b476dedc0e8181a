// Stand-in for the VLC player library's controller view (not served here): a bar that hides.
package com.vlcplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VlcControllerView extends FrameLayout {
    public VlcControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
