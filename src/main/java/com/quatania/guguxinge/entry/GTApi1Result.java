package com.quatania.guguxinge.entry;

/**
 * The backend's answer to the first captcha step. id is sent back as bcid with the validation.
 */
public class GTApi1Result {
    /**
     * 验证ID
     */
    private int id;

    public int getId() {
        return id;
    }
}
