/*
 * Holds what an AR end card needs to show a model, checked and copied out of an ARContentInfo, and
 * is Serializable so it can travel as an intent extra. loadModel drives the Sceneform model
 * builder entirely through reflection and attaches two dynamic proxies, one as the success
 * Consumer and one as the failure Function. Both report through the same ARObjectListener:
 * NO_ERROR with the renderable on success, or NETWORK_ERROR with null otherwise.
 */
package jp.obnotia.vamp.ar;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.obnotia.vamp.broadcast.StringUtils;

public final class ARObject implements Serializable {
    private float scale;
    private String contentUrl;
    private String label;
    private String linkUrl;

    public interface ARObjectListener {
        void onLoad(ARError arError, Object renderable);
    }

    /**
     * Stands in for the Consumer given to thenAccept. Only its accept method is acted on, and a
     * null renderable is reported as a load failure.
     */
    final class AcceptHandler implements InvocationHandler {

        private ARObjectListener listener;

        public AcceptHandler(ARObjectListener listener) {
            this.listener = listener;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            switch (name) {
                case "accept": {
                    Object renderable = args[0];
                    if (this.listener != null) {
                        if (renderable != null) {
                            this.listener.onLoad(new ARError(ARError.ErrorCode.NO_ERROR, ""), renderable);
                            break;
                        }

                        this.listener.onLoad(new ARError(ARError.ErrorCode.NETWORK_ERROR, "Unable to ar load object."), null);
                    }
                    break;
                }
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Stands in for the Function given to exceptionally. Its apply method reports the throwable's
     * message, or a fixed text when the throwable is null, and returns null as the stage's result.
     */
    final class ApplyErrorHandler implements InvocationHandler {
        private ARObjectListener listener;

        public ApplyErrorHandler(ARObjectListener listener) {
            this.listener = listener;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            switch (name) {
                case "apply": {
                    Throwable throwable = (Throwable) args[0];
                    if (this.listener != null) {
                        if (throwable != null) {
                            this.listener.onLoad(new ARError(ARError.ErrorCode.NETWORK_ERROR, throwable.getMessage()), null);
                            break;
                        }

                        this.listener.onLoad(new ARError(ARError.ErrorCode.NETWORK_ERROR, "Unable to load ar object."), null);
                    }
                    break;
                }
                default:
                    break;
            }

            return null;
        }

    }

    public final float getScale() {
        return this.scale;
    }

    /**
     * Rejects content without a 3D file URL, or whose VAST has no click-through URL, so a
     * constructed object always has both.
     */
    public ARObject(ARContentInfo contentInfo, String unused) throws ARException {
        if (contentInfo == null) {
            throw new ARException("arVAST is null.");
        } else if (StringUtils.isEmpty(contentInfo.getContentUrl())) {
            throw new ARException("contentURL not found in VAST.");
        } else if (StringUtils.isEmpty(contentInfo.getVast().getClickThroughUrl())) {
            throw new ARException("linkURL not found in VAST.");
        } else {
            this.contentUrl = contentInfo.getContentUrl();
            this.linkUrl = contentInfo.getVast().getClickThroughUrl();
            // The label is a fixed text, the same for every object.
            this.label = "商品の詳細をみる";
            this.scale = contentInfo.getScale();
        }
    }

    /**
     * CompletableFuture and the java.util.function types exist only from API 24.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public final void loadModel(Context context, final ARObjectListener listener) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Class.forName throws ClassNotFoundException when Sceneform is not on the classpath, and
        // nothing has started loading at that point.
        Class<?> modelRenderableClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable");
        Class<?> builderClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable$Builder");
        Class<?> futureClass = Class.forName("java.util.concurrent.CompletableFuture");
        Class<?> consumerClass = Class.forName("java.util.function.Consumer");
        Class<?> functionClass = Class.forName("java.util.function.Function");
        Method builderMethod = modelRenderableClass.getMethod("builder");
        Object builder = builderMethod.invoke(null);
        Method setSource = builderClass.getMethod("setSource", Context.class, Uri.class);
        // setSource returns the builder, which is reassigned before build is called on it.
        builder = setSource.invoke(builder, context, Uri.parse(contentUrl));
        Method build = builderClass.getMethod("build");
        Object loading = build.invoke(builder);
        Method thenAccept = futureClass.getMethod("thenAccept", consumerClass);
        // exceptionally is chained to the future that thenAccept returns. It therefore also sees
        // an exception thrown inside the accept callback, not only a failed load.
        Object future = thenAccept.invoke(loading, Proxy.newProxyInstance(consumerClass.getClassLoader(), new Class[]{consumerClass}, new AcceptHandler(listener)));
        Method exceptionally = futureClass.getMethod("exceptionally", functionClass);
        exceptionally.invoke(future, Proxy.newProxyInstance(functionClass.getClassLoader(), new Class[]{functionClass}, new ApplyErrorHandler(listener)));
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLinkUrl() {
        return this.linkUrl;
    }
}
