package app.common.module.ui.style.defaults.user.api;

/**
 * The server's answer to a logout.
 */
public class LogoutResult extends ServerResult {
}
