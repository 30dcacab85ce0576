/*
 * Selects the AdProvider class to use; DefaultAdProvider unless reassigned.
 */
package app.ads;

/**
 * 广告配置：使用哪个广告平台的 AdProvider。
 */
public class AdConfig {

    public Class<? extends AdProvider> providerClass = DefaultAdProvider.class;

}
