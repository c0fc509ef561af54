/*
 * A checked exception for AR failures that carries only a message.
 */
package jp.obnotia.vamp.ar;

public final class ARException extends Exception {
    public ARException(String message) {
        super(message);
    }
}
