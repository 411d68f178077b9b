/*
 * Implements the Kotlin platform hook so that addSuppressed attaches exception to cause.
 */
package app.errors;

import kotlin.internal.PlatformImplementations;

public class SuppressingExceptionHandler extends PlatformImplementations {
    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
