/*
 * Bundles several ShareMessages, each tagged with the share flag it was added for, in two parallel
 * lists that MyUMengService reads by index.
 */
package com.quatania.guguxinge.share;

import com.renvivex.android.component.share.shareinterface.entity.ShareMessage;

import java.util.ArrayList;
import java.util.List;

public class ListShareMessage implements ShareMessage {
    private List<ShareMessage> shareMessageList;
    private List platforms;
    public ListShareMessage() {
        shareMessageList = new ArrayList<>();
        platforms = new ArrayList();
    }
    public List<ShareMessage> getShareMessageList() {
        return shareMessageList;
    }
    public List getPlatforms() {
        return platforms;
    }
    public void addMessage(int SHARE_FLAG, ShareMessage sm) {
        // Both lists grow together, which keeps index i of platforms paired with index i of the
        // messages.
        platforms.add(SHARE_FLAG);
        shareMessageList.add(sm);
    }
}
