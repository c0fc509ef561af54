/*
 * Builds the AR content description for an ad from its VAST data. create takes the XML of the
 * given ad, or else of its root ad, whichever reports the ad system "VAMP-AR", and parses it again
 * into its own VastAd. It then pulls the 3D file URL and an optional scale out of the raw XML with
 * regular expressions. Any failure on the way gives null rather than a partly filled object,
 * except a bad scale, which just leaves the default.
 */
package jp.obnotia.vamp.ar;

import android.content.Context;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obnotia.vamp.broadcast.StringUtils;
import jp.obnotia.vamp.vast.VastAd;
import jp.obnotia.vamp.vast.VastParser;
import jp.obnotia.vamp.diagnostics.Logger;

public final class ARContentInfo {
    private String contentUrl;
    private float scale;
    private VastAd vast;

    /**
     * Random per-instance id, passed into the AR VAST request when the XML is parsed again.
     */
    private String identifier;

    public ARContentInfo() {
        // A scale of 1 is kept unless the XML gives a positive number.
        this.scale = 1.0F;
        this.identifier = UUID.randomUUID().toString();
    }

    public static ARContentInfo create(Context context, VastAd vast, boolean isLowMemory) {
        String rootAdSystem = "";
        ARContentInfo info = new ARContentInfo();
        if (vast == null) {
            return null;
        } else {
            String adSystem = vast.getAdSystem();
            VastAd rootAd = vast.getRootAd();
            if (rootAd != null) {
                rootAdSystem = rootAd.getAdSystem();
            }

            if (StringUtils.isEmpty(adSystem) && StringUtils.isEmpty(rootAdSystem)) {
                Logger.debug("AdSystem not found.");
                return null;
            } else {
                String arContentXml;
                // The ad's own system wins, and the root ad is only consulted when the ad itself
                // is not "VAMP-AR". Both checks compare exactly, so "vamp-ar" is rejected.
                if (!StringUtils.isEmpty(adSystem) && adSystem.equals("VAMP-AR")) {
                    arContentXml = vast.getXml();
                } else {
                    if (StringUtils.isEmpty(rootAdSystem) || !rootAdSystem.equals("VAMP-AR")) {
                        return null;
                    }

                    arContentXml = vast.getRootAd().getXml();
                }

                VastParser arVastParser = new VastParser();

                try {
                    info.vast = arVastParser.parse(new ArVastRequest(context, arContentXml, info.identifier, isLowMemory));
                } catch (VastParser.VastParseException parseException) {
                    return null;
                }

                Pattern scalePattern;
                // The CDATA body is captured greedily up to the last ]]> on the same line, then
                // trimmed.
                Matcher fileMatcher = Pattern.compile("<_3DFile\\s*type=\"sfb\"[\\s|]*>[\\s|　]*<!\\[CDATA\\[(.*)\\]\\]>[\\s|　]*</_3DFile>", Pattern.MULTILINE).matcher(arContentXml);
                // Only the first sfb-typed 3D file tag is used. A tag with another type, or no tag
                // at all, makes the whole result null.
                if (fileMatcher.find()) {
                    info.contentUrl = fileMatcher.group(1).trim();

                    // Example: "<_3DFileScale> 0.5 </_3DFileScale>" yields 0.5. "-2" or "0" keeps
                    // 1.0, and "abc" throws inside Float.valueOf, is caught below and also keeps
                    // 1.0.
                    scalePattern = Pattern.compile("<_3DFileScale>[\\s|　]*(.*)[\\s|　]*</_3DFileScale>");
                    Matcher scaleMatcher = scalePattern.matcher(arContentXml);

                    try {
                        if (scaleMatcher.find()) {
                            float scale = Float.valueOf(scaleMatcher.group(1).trim());
                            if (scale > 0.0F) {
                                info.scale = scale;
                            }
                        }
                        return info;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return info;
                    }
                } else {
                    Logger.debug("3D File tag not found.");
                    return null;
                }
            }
        }
    }

    public final VastAd getVast() {
        return this.vast;
    }

    public final String getContentUrl() {
        return this.contentUrl;
    }

    public final float getScale() {
        return this.scale;
    }
}
