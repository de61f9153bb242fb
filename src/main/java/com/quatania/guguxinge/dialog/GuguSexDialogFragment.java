/*
 * Keeps all behaviour of InformationSexDialogFragment and only swaps the inflated layout,
 * returning dialog_gugu_sex from getContentView.
 */
package com.quatania.guguxinge.dialog;

import com.renvivex.module.user.ui.activity.InformationSexDialogFragment;
import com.quatania.guguxinge.R;

public class GuguSexDialogFragment extends InformationSexDialogFragment {
    @Override
    protected int getContentView() {
        return R.layout.dialog_gugu_sex;
    }
}
