package app.common.module.ui.style.defaults.user.api;

/**
 * The server's answer to a request for an SMS verification code.
 */
public class VerifyCodeResult extends ServerResult {
}
