package permission;

/**
 * Called once the step that was waited for (an ad, a dialog) is over.
 */
public interface ProceedCallback {
    void proceed();
}
