// Stand-in for the floating ActionButton widget (com.software.shell.fab, not served): an
// ImageButton. Nothing is drawn here, so its show and hide animations play nothing; it is hidden
// only when its visibility says so.
package com.software.shell.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ActionButton extends ImageButton {

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playShowAnimation() {
    }

    public void playHideAnimation() {
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }
}
