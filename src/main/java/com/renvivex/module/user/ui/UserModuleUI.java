/*
 * Subclasses UserKit with a private constructor that forwards the UISetting.
 */
package com.renvivex.module.user.ui;

/**
 * 用户模块UI层的配置
 */
public class UserModuleUI extends UserKit {

    private UserModuleUI(UISetting uiSetting) {
        super(uiSetting);
    }
}
