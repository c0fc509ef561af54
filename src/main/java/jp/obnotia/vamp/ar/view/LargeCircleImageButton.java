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
public final class LargeCircleImageButton extends android.widget.ImageView {

  public LargeCircleImageButton(Context context, float density) {
    super(context);

    // Sizes are density times 35 and 7, truncated to int. density 2.0 gives a 70 px square with 14
    // px padding, leaving 42 px for the image.
    this.setLayoutParams(new FrameLayout.LayoutParams((int) (35 * density), (int) (35 * density)));
    this.setPadding(
            (int) (7.0 * density), (int) (7.0 * density), (int) (7.0 * density), (int) (7.0 * density)
    );

    // The icon bitmap is decoded from this embedded string on every construction.
    byte[] bytes = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAACXBIWXMAAAsTAAALEwEAmpwYAAACxklEQVRoge2YzWsTURTFf0msUAttFypRMUsXVnRhbfsfqCgIhSoo6t8hLgSruPOLgi5dqAvduMzWjQtBqGK6kYpgjV9JaCVNU6WNi3uHDNE0k7lvklTnwGXC5N0z57z35s19D2LEiBHjf8MI8ABYAH4BtYDxE/gIPAL2dVp0I8aAMsHFN4sfwGhUIl8DJY33QKrh/wTw1oEJL15FZaTxQUMN/190aMKLU1GZaYYdwBcHwhvjA392WGQGJoE3EZjw4iVwAtjZrrh+4C6QB9YjFBhF5IHb6oF7PSDIGjcTwDdkymxmLCQQR72I78AakA7QdgXcD3MJmAFOAhmgT2Mv8hLPAMUWHEVgGBhAKoYgz3VmoAJcVwF+DKMvow9DwDXNaWUk30kj88ABFbkFOAc8A5Z8bUp676y2QXPmm3AWgK9taDCbeEd9Hk8AuQA5OWBcc9LKYdVhnk4jKmgKqLaRW9UcgP3AcjeNTPtGYjVE/qpvZC51y0gBGETm+5yBZ045+pFvWseN3NGevGDsyRpwXrluheVIEh5ZvU5t2CoYPI7shq1aIGwv7tH8RQOHF4vKtTssh6VE6QO2IquNC2xDXv61MMmWqQVixBVMXBYjaWRKlC0CFGWkCtgVlsBi5JBeXxg4PHgcB8MSWIwc1+tDA4cHj+OohSTsSlNCqtgUweqrZpFTjgFkDxKWx7Rs3tDOGCNcrbSsuQCXjVpMySvUa6VJmu8v/hYVzQE40maucyM1ZAeXUUGjwGyAnFngsOZkkDNgqw4zQQ3ZxU2osCRwBngKfEaOmNb19xPgNPVFZhz45EiDExJvmk0jFbEf3p7dj0HgquY4eX4UpyhLyGhkkSlU0PvbkW/PMWRUnB6N9vJxUFuw1lo9g3/FSCWJbC83O4pJ3NRK3cbjFPAc2fynkT2Byz1GlKgiH9L7wJUua4kRI0aMNvEbAJmNf81DMOkAAAAASUVORK5CYII=",
            Base64.DEFAULT
    );
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

    this.setImageBitmap(bitmap);
    this.setBackgroundColor(Color.WHITE);
    // このビュー自体（円状の四角形）を作成します。
    GradientDrawable gd = new GradientDrawable();
    // A radius of half the side makes the square a circle. The radius is not truncated, so density
    // 1.5 gives a 52 px side with a radius of 26.25.
    gd.setCornerRadius((35 * (density)) * 0.5f);
    gd.setColor(Color.WHITE);
    // setBackground exists from API 16; older releases need setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      this.setBackground(gd);
    } else {
      this.setBackgroundDrawable(gd);
    }
  }
}
