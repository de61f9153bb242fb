/*
 * Shows a dialog for one match entry with a title, a count fetched from the server and two action
 * buttons that hand control back to the caller. The fluent setters must run before the dialog is
 * shown, because onCreateView copies title and feixingText into the views and loadData builds the
 * request URL from matchid and title. loadData calls head() on its request, and the handler reads
 * only the count response header into countView. The award and feixing buttons each call their own
 * OnConfirmListener method and then dismiss, while cancel dismisses without any callback.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.quatania.guguxinge.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScoreliveFootringDialogFragment extends CBSDialogFragment {
    /**
     * The placeholders are filled in order with the server host, the match id as an integer and
     * the URL-encoded matcher name. For example, matchid 12 and title "A B" yield
     * /scorelive/api/v1/scorelives/12/footrings?matchername=A+B after the host.
     */
    private String url_data = "%s/scorelive/api/v1/scorelives/%d/footrings?matchername=%s";

    private String feixingText;
    private int matchid;
    private String title;

    private TextView titleView;
    private TextView countView;
    private TextView feixingTextView;

    private OnConfirmListener onConfirmListener;

    public ScoreliveFootringDialogFragment setMatchid(int matchid) {
        this.matchid = matchid;
        return this;
    }

    public ScoreliveFootringDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public ScoreliveFootringDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public ScoreliveFootringDialogFragment setFeixingText(String feixingText) {
        this.feixingText = feixingText;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        View rootView = paramLayoutInflater.inflate(R.layout.dialog_scorelive_footring, paramViewGroup, false);
        getDialog().getWindow().setWindowAnimations(R.style.anim_cbs_slide_in_bottom);
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        countView = (TextView) rootView.findViewById(R.id.dialog_count);
        feixingTextView = (TextView) rootView.findViewById(R.id.dialog_tofeixing_text);
        titleView.setText(title);
        feixingTextView.setText(feixingText);

        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.dialog_toaward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified first and receives this dialog; dismiss follows in both
                // confirm paths.
                onConfirmListener.onConfirmAward(ScoreliveFootringDialogFragment.this);
                dismiss();
            }
        });

        rootView.findViewById(R.id.dialog_tofeixing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmListener.onConfirmFeixing(ScoreliveFootringDialogFragment.this);
                dismiss();
            }
        });

        loadData();
        return rootView;
    }

    private void loadData() {
        String key = "";
        try {
            // URLEncoder applies form encoding, so spaces become + and non-ASCII characters become
            // percent-escaped UTF-8 bytes. The platform always supports UTF-8, so the catch is
            // there only because the checked exception must be handled.
            key = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        String formatUrl = String.format(url_data, Global.getServerHost(), matchid, key);
        CBSUserRequest roomRequest = new CBSUserRequest(formatUrl);
        roomRequest.head();
        roomRequest.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Response response) {
                // The count comes from a response header, not a body. For example, a header value
                // of 7 is shown as an opening parenthesis, 7, the unit character and a closing
                // parenthesis.
                String count = response.getHeader("count");
                countView.setText("(" + count + "羽)");
            }

            // Errors are ignored, so countView keeps whatever text the layout gave it when the
            // request fails.
            @Override
            public void onException(Request request, Exception e) {

            }
        });
        Global.getHttpClient().send(roomRequest);
    }

    /**
     * Delegates to the superclass and returns the id of the committed transaction.
     */
    public int show(FragmentTransaction paramFragmentTransaction, String paramString) {
        return super.show(paramFragmentTransaction, paramString);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Setting full width and height in onStart, once the window exists, makes the dialog
        // window span the screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    public interface OnConfirmListener {
        public void onConfirmAward(CBSDialogFragment dialog);

        public void onConfirmFeixing(CBSDialogFragment dialog);
    }
}
