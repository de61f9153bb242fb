/*
 * Adds an emoji panel to the inherited reply editor. After the base setup, an EmojiFragment bound
 * to the reply EditText is placed in the comment_add_emoji container, and a task delayed by 1000
 * ms puts it into input mode. Back presses go to the panel first, and the base activity's gesture
 * handling is turned off.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.utils.DelayedTask;
import com.renvivex.module.social.ui.discussion.activity.ReplyAddActivity;
import com.quatania.guguxinge.R;

public class GuguReplyAddActivity extends ReplyAddActivity {

    private EmojiFragment emojiFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate: this class sets no layout of its own, so the reply EditText
        // and the container come from the inherited layout.
        addEmoji();
        doDelayed(new DelayedTask() {
            @Override
            public void doDelayed(Bundle savedInstanceState) {
                if (emojiFragment != null) {
                    emojiFragment.showInputMode();
                }
            }
        }, 1000);
    }

    private void addEmoji() {
        emojiFragment = new EmojiFragment();
        emojiFragment.setInputView(((EditText) findViewById(R.id.cbs_discussion_replyadd_content)));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.comment_add_emoji, emojiFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // When checkEmojiShow returns true the press is consumed and the activity stays open;
        // otherwise normal back handling runs.
        if (emojiFragment != null && emojiFragment.checkEmojiShow()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected boolean enableGesture() {
        // Returning false turns off the base activity's gesture hook for this screen.
        return false;
    }
}
