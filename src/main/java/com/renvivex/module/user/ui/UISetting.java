/*
 * Collects the configuration that the user module's screens are built from. It records which
 * activity or dialog fragment class to open for each screen, width and height values for avatar
 * and home images, and an optional ImagePathTranslator. The constructor fills every class slot
 * with the module's own class. registerClass then replaces whichever slot a given subclass fits.
 * Every setter returns this, so calls can be chained before the object is handed to UserKit.init.
 */
package com.renvivex.module.user.ui;

import com.renvivex.module.user.ui.activity.ForgotPasswordActivity;
import com.renvivex.module.user.ui.activity.GestureLockActivity;
import com.renvivex.module.user.ui.activity.InformationActivity;
import com.renvivex.module.user.ui.activity.InformationBirthdayDialogFragment;
import com.renvivex.module.user.ui.activity.InformationInputDialogFragment;
import com.renvivex.module.user.ui.activity.InformationSexDialogFragment;
import com.renvivex.module.user.ui.activity.LoginActivity;
import com.renvivex.module.user.ui.activity.ModifyGesturePasswordActivity;
import com.renvivex.module.user.ui.activity.ModifyPasswordActivity;
import com.renvivex.module.user.ui.activity.ModifyUserNameActivity;
import com.renvivex.module.user.ui.activity.QrCodeActivity;
import com.renvivex.module.user.ui.activity.RegisterActivity;

/**
 * UserKit.init keeps the instance it is given, so changes made later to that same object are seen
 * the next time UserKit builds an Intent from it.
 */
public class UISetting {

    /**
     * Each slot is typed to one base class, so it can only hold that class or a subclass;
     * registerClass depends on this when it casts.
     */
    private Class<ForgotPasswordActivity> forgotPasswordActivityClass;
    /**
     * Holds ModifyGesturePasswordActivity, not GestureLockActivity, which has its own slot below.
     */
    private Class<ModifyGesturePasswordActivity> gesturePasswordActivityClass;
    private Class<InformationActivity> informationActivityClass;
    private Class<LoginActivity> loginActivityClass;
    private Class<ModifyPasswordActivity> modifyPasswordActivityClass;
    private Class<ModifyUserNameActivity> modifyUserNameActivityClass;
    private Class<QrCodeActivity> qrCodeActivityClass;
    private Class<RegisterActivity> registerActivityClass;
    private Class<GestureLockActivity> gestureLockActivityClass;
    private Class<InformationBirthdayDialogFragment> informationBirthdayDialogFragmentClass;
    private Class<InformationInputDialogFragment> informationInputDialogFragmentClass;
    private Class<InformationSexDialogFragment> informationSexDialogFragmentClass;

    /**
     * The avatar values default to 512 by 512; the setters store any int, including zero or
     * negative, without checking it.
     */
    private int avatarWidth = 512;
    private int avatarHeight = 512;

    /**
     * The home values default to 1024 wide by 512 high, a 2:1 ratio.
     */
    private int homeWidth = 1024;
    private int homeHeight = 512;

    /**
     * This stays null unless setImagePathTranslator is called, so code that reads it must handle
     * null.
     */
    private ImagePathTranslator imagePathTranslator = null;

    /**
     * Every class slot starts as the module's own implementation, so no getter returns null unless
     * a null is somehow stored.
     */
    public UISetting() {
        this.forgotPasswordActivityClass = ForgotPasswordActivity.class;
        this.gesturePasswordActivityClass = ModifyGesturePasswordActivity.class;
        this.informationActivityClass = InformationActivity.class;
        this.loginActivityClass = LoginActivity.class;
        this.modifyPasswordActivityClass = ModifyPasswordActivity.class;
        this.modifyUserNameActivityClass = ModifyUserNameActivity.class;
        this.qrCodeActivityClass = QrCodeActivity.class;
        this.registerActivityClass = RegisterActivity.class;
        this.gestureLockActivityClass = GestureLockActivity.class;
        this.informationBirthdayDialogFragmentClass = InformationBirthdayDialogFragment.class;
        this.informationInputDialogFragmentClass = InformationInputDialogFragment.class;
        this.informationSexDialogFragmentClass = InformationSexDialogFragment.class;
    }

    public Class<ForgotPasswordActivity> getForgotPasswordActivityClass() {
        return forgotPasswordActivityClass;
    }

    /**
     * The getter name says gesture password, but it returns the ModifyGesturePasswordActivity
     * slot.
     */
    public Class<ModifyGesturePasswordActivity> getGesturePasswordActivityClass() {
        return gesturePasswordActivityClass;
    }

    public Class<InformationActivity> getInformationActivityClass() {
        return informationActivityClass;
    }

    public Class<LoginActivity> getLoginActivityClass() {
        return loginActivityClass;
    }

    public Class<ModifyPasswordActivity> getModifyPasswordActivityClass() {
        return modifyPasswordActivityClass;
    }

    public Class<ModifyUserNameActivity> getModifyUserNameActivityClass() {
        return modifyUserNameActivityClass;
    }

    public Class<QrCodeActivity> getQrCodeActivityClass() {
        return qrCodeActivityClass;
    }

    public Class<RegisterActivity> getRegisterActivityClass() {
        return registerActivityClass;
    }

    /**
     * Registering a subclass here does not change what UserKit.showGestureLock opens, because that
     * method names GestureLockActivity.class itself.
     */
    public Class<GestureLockActivity> getGestureLockActivityClass() {
        return gestureLockActivityClass;
    }

    public Class<InformationBirthdayDialogFragment> getInformationBirthdayDialogFragmentClass() {
        return informationBirthdayDialogFragmentClass;
    }

    public Class<InformationInputDialogFragment> getInformationInputDialogFragmentClass() {
        return informationInputDialogFragmentClass;
    }

    public Class<InformationSexDialogFragment> getInformationSexDialogFragmentClass() {
        return informationSexDialogFragmentClass;
    }

    /**
     * Tests clz against the base classes in the fixed order below and stores it only in the first
     * slot whose base class it extends. A class that fits none is ignored without error. For
     * example, a subclass of LoginActivity fails the first three tests and ends up in
     * loginActivityClass. If one base class extends another, the earlier test wins. The unchecked
     * casts hold because isAssignableFrom has already proved the subtype.
     */
    @SuppressWarnings("unchecked")
    public UISetting registerClass(Class<?> clz) {
        // A null argument changes nothing and still returns this, so a chain of calls keeps going.
        if (clz == null) return this;

        if (ForgotPasswordActivity.class.isAssignableFrom(clz)) this.forgotPasswordActivityClass = (Class<ForgotPasswordActivity>) clz;
        else if (ModifyGesturePasswordActivity.class.isAssignableFrom(clz)) this.gesturePasswordActivityClass = (Class<ModifyGesturePasswordActivity>) clz;
        else if (InformationActivity.class.isAssignableFrom(clz)) this.informationActivityClass = (Class<InformationActivity>) clz;
        else if (LoginActivity.class.isAssignableFrom(clz)) this.loginActivityClass = (Class<LoginActivity>) clz;
        else if (ModifyPasswordActivity.class.isAssignableFrom(clz)) this.modifyPasswordActivityClass = (Class<ModifyPasswordActivity>) clz;
        else if (ModifyUserNameActivity.class.isAssignableFrom(clz)) this.modifyUserNameActivityClass = (Class<ModifyUserNameActivity>) clz;
        else if (QrCodeActivity.class.isAssignableFrom(clz)) this.qrCodeActivityClass = (Class<QrCodeActivity>) clz;
        else if (RegisterActivity.class.isAssignableFrom(clz)) this.registerActivityClass = (Class<RegisterActivity>) clz;
        else if (GestureLockActivity.class.isAssignableFrom(clz)) this.gestureLockActivityClass = (Class<GestureLockActivity>) clz;
        else if (InformationBirthdayDialogFragment.class.isAssignableFrom(clz)) this.informationBirthdayDialogFragmentClass = (Class<InformationBirthdayDialogFragment>) clz;
        else if (InformationInputDialogFragment.class.isAssignableFrom(clz)) this.informationInputDialogFragmentClass = (Class<InformationInputDialogFragment>) clz;
        else if (InformationSexDialogFragment.class.isAssignableFrom(clz)) this.informationSexDialogFragmentClass = (Class<InformationSexDialogFragment>) clz;

        // Returns this even when no slot matched, so a caller cannot tell whether anything was
        // registered.
        return this;
    }

    public int getAvatarWidth() {
        return avatarWidth;
    }

    /**
     * None of the size setters validate their input; the value is stored exactly as given.
     */
    public UISetting setAvatarWidth(int avatarWidth) {
        this.avatarWidth = avatarWidth;
        return this;
    }

    public int getAvatarHeight() {
        return avatarHeight;
    }

    public UISetting setAvatarHeight(int avatarHeight) {
        this.avatarHeight = avatarHeight;
        return this;
    }

    public int getHomeWidth() {
        return homeWidth;
    }

    public UISetting setHomeWidth(int homeWidth) {
        this.homeWidth = homeWidth;
        return this;
    }

    public int getHomeHeight() {
        return homeHeight;
    }

    public UISetting setHomeHeight(int homeHeight) {
        this.homeHeight = homeHeight;
        return this;
    }

    public ImagePathTranslator getImagePathTranslator() {
        return imagePathTranslator;
    }

    /**
     * Passing null clears any translator set earlier.
     */
    public UISetting setImagePathTranslator(ImagePathTranslator imagePathTranslator) {
        this.imagePathTranslator = imagePathTranslator;
        return this;
    }
}
