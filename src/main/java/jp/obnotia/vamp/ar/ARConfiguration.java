package jp.obnotia.vamp.ar;

import java.io.Serializable;

/**
 * The end card's settings, sent to ARActivity as an intent extra.
 */
public final class ARConfiguration implements Serializable {
}
