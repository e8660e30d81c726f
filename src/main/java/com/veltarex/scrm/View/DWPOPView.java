/*
 * Wraps a caller-supplied view in a panel at the top of a full-size dimmed layer. The layer stays
 * GONE until showanimation() toggles it: showing slides the panel in from above, hiding removes
 * the whole layer at once.
 */
package com.veltarex.scrm.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.veltarex.scrm.R;

/**
 * A drop-down panel over a dimmed background. It starts hidden; showanimation() slides the panel
 * down when hidden and hides it when shown.
 */
public class DWPOPView extends FrameLayout {

    private FrameLayout panel;

    public DWPOPView(Context context) {
        this(context, null);
    }

    public DWPOPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.home_mask));
        panel = new FrameLayout(context);
        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setVisibility(View.GONE);
    }

    public void setAdapterView(View view) {
        // Holds one content view at a time: the panel is emptied before the new view is added.
        panel.removeAllViews();
        panel.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showanimation() {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
            // The Y offset runs from -1 to 0 of the panel's own height, so over 200 ms it slides
            // down from just above its final place.
            Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            in.setDuration(200);
            panel.startAnimation(in);
        } else {
            // Clearing the animation first stops a slide that is still running, so a quick second
            // tap hides the layer at once.
            panel.clearAnimation();
            setVisibility(View.GONE);
        }
    }
}
