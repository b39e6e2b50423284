package app.dialog;

/**
 * Positive-button callback of the project's dialog (androidx.emoji2.text.IconDialog).
 */
public interface ResponseCallback {
    void onDialogAction();
}
