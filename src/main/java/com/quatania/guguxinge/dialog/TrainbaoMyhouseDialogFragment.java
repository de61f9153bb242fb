/*
 * Shows a dialog that asks for a house name, prefilled with description text, a coordinate string
 * and an existing name, and hands the typed name to the listener. Values from the chained setters
 * are copied into the views in onCreateView. Submit checks that the input is non-empty, disables
 * itself, calls OnConfirmListener.onConfirm with the name and dismisses. The dialog is made
 * non-cancelable and swallows the back key, so it closes only through its cancel view, which calls
 * the inherited onCancelListener, or through a valid submit. onStart makes the window full screen
 * with no dim behind it.
 */
package com.quatania.guguxinge.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;

public class TrainbaoMyhouseDialogFragment extends CBSDialogFragment
{
    private OnConfirmListener onConfirmListener;
    /**
     * content, latlon and housename are read only in onCreateView, so their setters must run
     * before the view is built.
     */
    private String content;
    private String latlon;
    private String housename;

    private TextView houseView;
    private TextView submitView;

    public TrainbaoMyhouseDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public TrainbaoMyhouseDialogFragment setContent(String content) {
        this.content = content;
        return this;
    }

    public TrainbaoMyhouseDialogFragment setLatlon(String latlon) {
        this.latlon = latlon;
        return this;
    }

    public TrainbaoMyhouseDialogFragment setHousename(String name) {
        this.housename = name;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.dialog_trainbao_myhouse, container, false);

        getDialog().getWindow().setWindowAnimations(R.style.anim_cbs_slide_in_bottom);

        TextView contentView = view.findViewById(R.id.dialog_content);
        TextView latlonView = view.findViewById(R.id.dialog_latlon);
        // Submit reads this local EditText, not the houseView field; it is final so the click
        // handler can capture it.
        final EditText houseView = view.findViewById(R.id.dialog_input);

        // Each value is skipped when it is null or the literal text "null", leaving that view's
        // layout text in place.
        if(content != null && !content.equals("null"))
            contentView.setText(content);
        if(latlon != null && !latlon.equals("null"))
            latlonView.setText(latlon);
        if(housename != null && !housename.equals("null"))
            houseView.setText(housename);

        submitView = view.findViewById(R.id.dialog_confirm_submit);

        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(TrainbaoMyhouseDialogFragment.this);
                dismiss();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // TextUtils.isEmpty rejects only an empty string, so a name of spaces such as "  "
                // passes and is sent exactly as typed.
                String name = houseView.getEditableText().toString();
                if (!TextUtils.isEmpty(name))
                {
                    // Disabled before the callback so a second tap cannot report the name twice
                    // before dismiss completes.
                    submitView.setEnabled(false);
                    onConfirmListener.onConfirm(TrainbaoMyhouseDialogFragment.this, name);
                    dismiss();
                }
                else
                {
                    // On empty input the dialog stays open and a toast asks for the house name.
                    Toast.show("请输入鸽舍名称");
                }

            }
        });

        // Together with the key listener below, this keeps the dialog open until the user taps
        // cancel or submits a name.
        setCancelable(false);
        getDialog().setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog,
                                 int keyCode, KeyEvent event) {

                // Returning true for every KEYCODE_BACK event, both down and up, consumes it so
                // back never reaches the dialog; other keys return false and are handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Re-enables submit, which the handler disabled, so reshowing this instance allows another
        // submission.
        submitView.setEnabled(true);

        return super.show(transaction, tag);
    }

    @Override
    public void onStart() {
        super.onStart();

        //设置为全屏
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int)(WindowManager.LayoutParams.MATCH_PARENT);
        params.height = (int)WindowManager.LayoutParams.MATCH_PARENT;
        // dimAmount 0 removes the darkening normally drawn behind a dialog window, so the screen
        // underneath stays at full brightness.
        params.dimAmount = 0;
        window.setAttributes(params);
    }

    public interface OnConfirmListener{
        void onConfirm(CBSDialogFragment screenDialogFragment, String housename);
    }
}
