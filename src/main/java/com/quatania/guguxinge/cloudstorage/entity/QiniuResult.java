package com.quatania.guguxinge.cloudstorage.entity;

/**
 * The body Qiniu returns after an upload; name is the stored key.
 */
public class QiniuResult {
    private String name;

    public String getName() {
        return name;
    }
}
