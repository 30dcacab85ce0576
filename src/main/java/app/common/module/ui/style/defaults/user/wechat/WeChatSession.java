/*
 * Process-wide static slot; whoever sets appId last decides what is read.
 */
package app.common.module.ui.style.defaults.user.wechat;

/**
 * The WeChat app id of the current auth request, which WXEntryActivity hands to the SDK.
 */
public class WeChatSession {

    public static String appId;
}
