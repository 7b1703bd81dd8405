// Stand-in for the floating ActionButton widget (com.software.shell.fab, not served): an
// ImageButton whose show and hide "animations" set its visibility at once.
package com.software.shell.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ActionButton extends ImageButton {

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playShowAnimation() {
        setVisibility(VISIBLE);
    }

    public void playHideAnimation() {
        setVisibility(INVISIBLE);
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }
}
