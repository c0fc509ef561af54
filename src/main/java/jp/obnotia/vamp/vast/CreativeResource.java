/*
 * Holds one creative's source, a URI or inline content, tagged STATIC or HTML. Both factories fill
 * the fields and then call sanitize, which drops a URI that cannot be shown, so hasContent tells
 * callers whether anything usable remains.
 */
package jp.obnotia.vamp.vast;

import java.io.Serializable;

public final class CreativeResource implements Serializable {

    private String mimeType;
    private String uri;
    private String content;

    /**
     * Defaults to STATIC; only createHtml changes it.
     */
    private int type = ResourceType.STATIC;

    private CreativeResource() {
    }

    public static CreativeResource createStatic(int width, int height, String mimeType, String uri, String content,
        String altText, String clickThrough) {
        CreativeResource resource = new CreativeResource();
        resource.mimeType = mimeType;
        resource.uri = uri;
        resource.content = content;
        resource.sanitize();
        return resource;
    }

    public static CreativeResource createHtml(String uri, String content, String clickThrough) {
        CreativeResource resource = new CreativeResource();
        resource.type = ResourceType.HTML;
        resource.uri = uri;
        resource.content = content;
        resource.sanitize();
        return resource;
    }

    /**
     * Acts only when content is empty and uri is set: createStatic with mimeType video/mp4, a uri
     * and null content leaves uri null and hasContent false; image/PNG keeps the uri because
     * matching ignores case; HTML keeps it whatever the mime type.
     */
    private void sanitize() {
        // creativeResourceがuriしか持っていない場合はImageViewでの表示可能、Webviewでの表示可能以外はuriをnullにする
        if ((this.content == null || this.content.length() <= 0) && this.uri != null && this.uri.length() > 0) {
            if (type != ResourceType.HTML && !"image/gif".equalsIgnoreCase(mimeType)
                && !"image/jpeg".equalsIgnoreCase(mimeType) && !"image/png".equalsIgnoreCase(mimeType)) {
                uri = null;
            }
        }
    }

    /**
     * A non-empty value in either field is enough.
     */
    public final boolean hasContent() {
        return (uri != null && uri.length() > 0) || (content != null && content.length() > 0);
    }

    public static final class ResourceType {
        public final static int STATIC = 0x01;
        public final static int HTML = 0x02;
    }
}
