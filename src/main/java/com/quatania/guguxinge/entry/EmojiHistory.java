package com.quatania.guguxinge.entry;

/**
 * How often one emoji was used. Stored as JSON in the emoji runtime cache.
 */
public class EmojiHistory {
    /**
     * 表情
     */
    private String emoji;
    /**
     * 使用次数
     */
    private int count;

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
