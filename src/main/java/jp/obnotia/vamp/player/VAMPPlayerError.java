/*
 * Player error kinds; UNSPECIFIED is the only one defined.
 */
package jp.obnotia.vamp.player;

public enum VAMPPlayerError {
    UNSPECIFIED
}
