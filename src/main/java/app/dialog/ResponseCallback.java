package app.dialog;

/**
 * Positive-button callback of the project's dialog (androidx.emoji2.text.t_2).
 */
public interface ResponseCallback {
    void onDialogAction();
}
