/*
 * Groups the resources parsed from one Companion element, keeping the passed list itself rather
 * than a copy.
 */
package jp.obnotia.vamp.vast;

import java.util.ArrayList;

/**
 * One companion ad of a VAST creative, with the resources it can be shown from.
 */
public final class VastCompanion {
    private final ArrayList<CreativeResource> resources;

    VastCompanion(ArrayList<CreativeResource> resources) {
        this.resources = resources;
    }
}
