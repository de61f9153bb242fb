package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK: what every shared media item has (title, description,
 * thumbnail).
 */
public abstract class BaseMedia {
    private String title;
    private String description;
    private UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{title=" + title + ", description=" + description
                + (thumb == null ? "" : ", thumb=" + thumb) + "}";
    }
}
