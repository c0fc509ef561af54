/*
 * A rounded blue button with a white border and a bold white label; a click runs the callback set
 * by setCallback, or nothing when none is set. The text size, minimum width and margins grow with
 * the shorter screen side measured against 480 px, while the height stays 40 dp.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final public class TextButton extends FrameLayout implements View.OnClickListener {
    private final TextView label;
    private Callback callback;

    public TextButton(Context context, String text) {
        super(context);

        // text button background
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A 4 dp corner radius; density 3 gives 12 px.
        gradientDrawable.setCornerRadius(40.0f * density * 0.1f);
        gradientDrawable.setColor(Color.argb(255, 41, 98, 255));
        // The stroke width is 3 px, not scaled by density.
        gradientDrawable.setStroke(3, Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }

        // Text label
        label = new TextView(context);
        label.setText(text);
        label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        float magnificationRate = 1.0f;
        float minSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Screens whose shorter side is over 200 px scale the text from 17 px at 480 px: 1080 px
        // gives a rate of 2.25 and a 38.25 px text size. Smaller screens keep 17 sp and a rate of
        // 1.
        if (minSide > 200) {
            magnificationRate = minSide / 480;
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 17 * magnificationRate);
        } else {
            label.setTextSize(17);
        }
        int labelPadding = (int) Math.floor(density * 5);
        // Horizontal padding is twice the vertical; density 2 gives 10 px top and bottom and 20 px
        // left and right.
        label.setPadding(labelPadding << 1, labelPadding, labelPadding << 1, labelPadding);
        // At a rate of 2.25 the label is at least 225 px wide.
        label.setMinWidth((int) (100 * magnificationRate));

        // position
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (40 * density));
        // The margin is 5 dp times the rate, floored; density 3 at a rate of 2.25 gives 33.75, so
        // 33 px.
        int margin = (int) Math.floor(magnificationRate * (density * 5));
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);

        addView(label);
        setOnClickListener(this);
    }

    public final void setCallback(TextButton.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        if (this.callback != null) {
            this.callback.onPressed();
        }
    }

    public interface Callback {
        void onPressed();
    }
}
