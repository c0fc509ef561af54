/*
 * Builds a round white image button whose size, padding and corner radius scale with the given
 * density, showing a bitmap decoded from an embedded Base64 string. A white GradientDrawable with
 * a corner radius of half the side replaces the plain white background, so the square is drawn as
 * a circle.
 */
package jp.obnotia.vamp.ar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** 円状の四角形に円形の画像が張り付けられたボタンを表す、ImageViewの拡張クラスです。 */
public final class CircleImageButton extends android.widget.ImageView {

  public CircleImageButton(Context context, float density) {
    super(context);

    // Sizes are density times 30 and 3, truncated to int. density 2.0 gives a 60 px square with 6
    // px padding.
    this.setLayoutParams(new FrameLayout.LayoutParams((int) (30 * density), (int) (30 * density)));
    this.setPadding(
            (int) (3.0 * density), (int) (3.0 * density), (int) (3.0 * density), (int) (3.0 * density)
    );

    // The embedded string is decoded to bytes each time a button is constructed.
    byte[] bytes = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAACYAAAAmCAYAAACoPemuAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAMtJREFUeNrsmMEJwCAMRY0TuP/JUTqCG1kDHoqIWPIDn1ZBelB/njQmUam1BsYWA2k7YDAwEUnexlc24mLB1b7ZESp3G3M4PZVjb63oUO95NsfSVfOhX6ZzNhZC4Xa1zQIeUEswNNxbLbggSsNN2LrWd9eWDbk5r9EFXJwY4pfoE4Y6ydCYBA0v4IAJC8geKQaSJWjrse/9SkrnpwwXlAGWMiVRJnHKsoeyUKQsrSkvI7TXN+YLb+pwcKgBTm2k2bich7sD9lewW4ABADkQhuIp13tnAAAAAElFTkSuQmCC",
            Base64.DEFAULT
    );
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    this.setImageBitmap(bitmap);
    // This plain white background is replaced by the rounded drawable set below.
    this.setBackgroundColor(Color.WHITE);
    // このビュー自体（円状の四角形）を作成します。
    GradientDrawable gd = new GradientDrawable();
    // The radius is half of the side before truncation: density 1.5 gives a 45 px side and a
    // radius of 22.5.
    gd.setCornerRadius((30 * (density)) * 0.5f);
    gd.setColor(Color.WHITE);
    // setBackground needs API level 16 (JELLY_BEAN), so older devices use setBackgroundDrawable
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      this.setBackground(gd);
    } else {
      this.setBackgroundDrawable(gd);
    }
  }
}
