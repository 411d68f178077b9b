package app.errors;

import platform.ExceptionHandler;

public class SuppressingExceptionHandler extends ExceptionHandler {
    @Override
    public final void suppress(Throwable cause, Throwable exception) {
        // Attaches exception to cause instead of throwing it; fails if exception is null or is
        // cause itself.
        cause.addSuppressed(exception);
    }
}
