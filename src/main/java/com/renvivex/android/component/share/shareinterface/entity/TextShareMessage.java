/*
 * Plain-text share payload that holds only content; its setter returns this so it can be chained.
 */
package com.renvivex.android.component.share.shareinterface.entity;

public class TextShareMessage implements ShareMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public TextShareMessage setContent(String content) {
        this.content = content;
        return this;
    }
}
