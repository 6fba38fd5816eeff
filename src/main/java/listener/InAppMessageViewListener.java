/*
 * Receives each user action from in-app message views as one string.
 */
package listener;

/**
 * Told by InAppMessageView and InAppMessageWebView what the user did ("action: onClickCloseButton", "action: onBackPressed").
 */
public interface InAppMessageViewListener {
    void onAction(String action);
}
