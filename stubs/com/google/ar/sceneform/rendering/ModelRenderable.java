package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

/** Stand-in for Sceneform's ModelRenderable: holds the bytes read from its source. */
public class ModelRenderable extends Renderable {
    private final byte[] data;

    private ModelRenderable(byte[] data) {
        this.data = data;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Context context;
        private Uri source;

        public Builder setSource(Context context, Uri source) {
            this.context = context;
            this.source = source;
            return this;
        }

        /** Reads the source on a new thread and completes the future on the main looper. */
        public CompletableFuture<ModelRenderable> build() {
            final CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            final Context context = this.context;
            final Uri source = this.source;
            new Thread(() -> {
                ModelRenderable result = null;
                Throwable error = null;
                try {
                    // Keeps the raw bytes without parsing them, so any readable source succeeds;
                    // Sceneform parses the model and fails the future on data it cannot load.
                    result = new ModelRenderable(read(context, source));
                } catch (Throwable t) {
                    error = t;
                }
                final ModelRenderable done = result;
                final Throwable failure = error;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (failure != null) {
                        future.completeExceptionally(failure);
                    } else {
                        future.complete(done);
                    }
                });
            }, "ModelRenderable-load").start();
            return future;
        }

        private static byte[] read(Context context, Uri source) throws IOException {
            String scheme = source.getScheme();
            InputStream in;
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                in = new URL(source.toString()).openStream();
            } else {
                in = context.getContentResolver().openInputStream(source);
            }
            if (in == null) {
                throw new IOException("Cannot open " + source);
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }
    }
}
