package app.common.module.ui.style.defaults.user.api;

/**
 * The server's answer to an account deletion.
 */
public class DeleteAccountResult extends ServerResult {
}
