/*
 * Stand-in for Branch's LinkProperties: the channel and feature of a link, which is never made here.
 */
package io.branch.referral.util;

public class LinkProperties {

    public LinkProperties setChannel(String channel) {
        return this;
    }

    public LinkProperties setFeature(String feature) {
        return this;
    }
}
