/*
 * Declares three login hooks: beforeLogin returns a boolean, while afterLogin and loginFinished
 * each receive the User.
 */
package com.renvivex.module.user;

import com.renvivex.module.user.entity.User;

public interface LoginListener {
    public boolean beforeLogin();
    public void afterLogin(User user);
    public void loginFinished(User user);
}
