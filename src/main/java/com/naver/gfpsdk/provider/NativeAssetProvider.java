package com.naver.gfpsdk.provider;

import ads.AdStyleOption;
import ads.NativeImage;
import ads.TextWithOption;

/**
 * It provides information needed to create the Native ad view, composed of several elements.
 */
public interface NativeAssetProvider extends NativeSimpleAssetProvider {

    /**
     * Return the title.
     *
     * @return title
     */
    String getTitle();

    /**
     * Return the body.
     *
     * @return body
     */
    String getBody();

    /**
     * Return the body
     *
     * @return {@link TextWithOption}
     */
    TextWithOption getBodyWithOption();

    /**
     * Return call to action string for button.
     *
     * @return call to action
     */
    String getCallToAction();

    /**
     * Return call to action string for button.
     *
     * @return {@link TextWithOption}
     */
    TextWithOption getCallToActionWithOption();

    /**
     * Return the Icon.
     *
     * @return {@link NativeImage}
     */
    NativeImage getIcon();

    /**
     * Return the extra text associated in the extra key.
     *
     * @param key extra key
     * @return String value
     */
    String getExtraText(String key);

    /**
     * Return the extra text associated in the extra key.
     *
     * @param key extra key
     * @return {@link TextWithOption}
     */
    TextWithOption getExtraTextWithOption(String key);

    /**
     * Return notice text.
     *
     * @return notice text
     */
    String getNotice();

    /**
     * Return advertiser name.
     *
     * @return advertiser name
     */
    String getAdvertiserName();

    /**
     * Return social context.
     *
     * @return social context
     */
    String getSocialContext();

    /**
     * Return style option for the element.
     *
     * @return {@link AdStyleOption}
     */
    AdStyleOption getAdStyleOption();
}
