/*
 * Single-method callback interface, so a lambda or method reference can implement it.
 */
package lib.overlay.widget;

public interface CompletionListener {

    void onComplete();
}
