package app.common.module.ui.style.defaults.user.api;

/**
 * The server's answer to a password reset.
 */
public class ResetPasswordResult extends ServerResult {
}
