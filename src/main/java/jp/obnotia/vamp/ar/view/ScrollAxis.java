/*
 * Defines integer constants for a drag's axis; the second set only aliases the first, so NONE
 * equals 0, HORIZONTAL 1 and VERTICAL 2.
 */
package jp.obnotia.vamp.ar.view;

/**
 * The axis a drag is locked to, under ArView's names and ArSceneView's.
 */
final class ScrollAxis {
    static final int AXIS_NOT_DEFINED = 0;
    static final int AXIS_X = 1;
    static final int AXIS_Y = 2;

    static final int NONE = AXIS_NOT_DEFINED;
    static final int HORIZONTAL = AXIS_X;
    static final int VERTICAL = AXIS_Y;

    private ScrollAxis() {
    }
}
