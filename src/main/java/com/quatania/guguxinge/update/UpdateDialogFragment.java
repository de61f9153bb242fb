/*
 * Shows the update prompt as a non-cancelable dialog whose title, content, button label, force
 * flag and agent are set through chained setters before it is shown. onCreateView copies those
 * values into the inflated layout, so setters called after the view exists do not change it.
 * Confirm hands the dialog and the agent to the OnConfirmListener, and cancel goes to the
 * inherited onCancelListener. Back presses are swallowed, and a forced update hides the cancel
 * button.
 */
package com.quatania.guguxinge.update;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class UpdateDialogFragment extends CBSDialogFragment {

	private UpdateAgent agent;

	private String title;
	private String content;
	private boolean isForce = false;
	private Button cancelView;
	private Button submitView;

	private OnConfirmListener onConfirmListener;
	private String submitMsg;

	public UpdateDialogFragment setTitle(String title) {
		this.title = title;
		return this;
	}

	public UpdateDialogFragment setOnConfirmListener(
			OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
		return this;
	}

	public UpdateDialogFragment setContent(String content) {
		this.content = content;
		return this;
	}

	public UpdateDialogFragment setsubmitMsg(String submitMsg) {
		this.submitMsg = submitMsg;
		return this;
	}

	public void setAgent(UpdateAgent agent) {
		this.agent = agent;
	}

	 public UpdateDialogFragment setisForce(boolean isForce) {
		 this.isForce=isForce;
		 return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
		// Together with the key listener below, this means neither an outside touch nor the back
		// key closes the dialog.
		this.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.dialog_update, container, false);
		TextView titleView = (TextView) view
				.findViewById(R.id.dialog_confirm_title);
		titleView.setText(title);
		TextView contentView = (TextView) view
				.findViewById(R.id.dialog_confirm_content);
		// The literal text "null" is treated as missing too, so in that case the layout's own
		// content text is kept.
		if(content != null && !content.equals("null")) {
			contentView.setText(content);
		}
		cancelView = (Button) view.findViewById(R.id.dialog_confirm_cancel);

		submitView = (Button) view.findViewById(R.id.dialog_confirm_submit);

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancelListener.onClick(UpdateDialogFragment.this);
			}
		});

		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onConfirmListener is not null-checked, so it must be set before the user can tap
				// confirm.
				onConfirmListener.onConfirm(UpdateDialogFragment.this, agent);
			}
		});

		// A null or empty submitMsg keeps the button label defined in the layout.
		if (!TextUtils.isEmpty(submitMsg)) {
			submitView.setText(submitMsg);
		}

		// Consumes the back key so the dialog stays up, and returns false for every other key so
		// default handling still applies.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		// A forced update leaves confirm as the only button.
		if (isForce) {
			cancelView.setVisibility(View.GONE);
		}else {
			cancelView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Re-enables both buttons on each show. This reads the button fields, so onCreateView must
		// already have run on this instance.
		submitView.setEnabled(true);
		cancelView.setEnabled(true);
		return super.show(transaction, tag);
	}

	public interface OnConfirmListener {
		public void onConfirm(CBSDialogFragment dialog, UpdateAgent agent);
	}

}
