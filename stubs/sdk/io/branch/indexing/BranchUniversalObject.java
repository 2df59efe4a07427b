/*
 * Stand-in for Branch's BranchUniversalObject. The Branch service cannot be reached here, so a short link
 * is never made: the listener gets no URL and an error, as the real SDK answers when it is offline.
 */
package io.branch.indexing;

import android.content.Context;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        callback.onLinkCreate(null, new BranchError("Trouble creating a URL: the Branch service is not reachable"));
    }
}
