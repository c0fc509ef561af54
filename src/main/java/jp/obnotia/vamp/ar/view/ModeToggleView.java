/*
 * A tap toggle between the modes "3D" and "AR" whose label always shows the other mode, the one a
 * tap switches to. It starts in "3D" showing "AR"; each click swaps mode and label together and
 * then tells the listener, if one is set, the new mode. The caller passes the display density,
 * which sizes the height, corner radius and padding.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ModeToggleView extends FrameLayout implements View.OnClickListener {
    private final TextView label;
    private String mode;
    private OnModeChangeListener listener;

    public interface OnModeChangeListener {
        void onModeChanged(final String mode);
    }

    public ModeToggleView(Context context, final float density) {
        super(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        setLayoutParams(layoutParams);

        // This color background is replaced by the white rounded drawable set just below.
        setBackgroundColor(Color.argb(255, 41, 98, 255));

        GradientDrawable gradientDrawable = new GradientDrawable();
        // Half the 35 dp label height, so the ends are fully round; density 2 gives a 70 px height
        // and a 35 px radius.
        gradientDrawable.setCornerRadius(35 * density * 0.5f);
        gradientDrawable.setColor(Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }

        mode = "3D";
        label = new TextView(context);
        label.setText("AR");
        label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        label.setTextSize(14);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.argb(255, 41, 98, 255));
        label.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, (int) (35 * density)));
        // 12.25 dp on each side; at density 2 that is 24.5, truncated to 24 px.
        label.setPadding((int) (density * 12.25), 0, (int) (density * 12.25), 0);

        addView(label);

        setOnClickListener(this);
    }

    public final String getMode() {
        return mode;
    }

    public final void setListener(@Nullable final OnModeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // Any mode other than "3D" switches back to "3D".
        if (mode.equals("3D")) {
            mode = "AR";
            label.setText("3D");
        } else {
            mode = "3D";
            label.setText("AR");
        }

        if (listener != null) {
            // The listener gets the mode just entered, not the label text.
            listener.onModeChanged(mode);
        }
    }
}
