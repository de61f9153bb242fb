/*
 * Dialog fragment offering three choices, reply, report or back, and passing the chosen one to a
 * single listener as an Action value. onCreateView inflates the layout and wires each button to
 * call the listener with this fragment and its action. The fragment never dismisses itself, so the
 * listener receives the fragment in order to close it.
 */
package com.renvivex.module.social.ui.discussion.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.module.social.ui.discussion.R;

public class Comment31DialogFragment extends CBSDialogFragment {
	public static enum Action {
		Reply, Report, Cancel
	}

	public interface OnChooseListener {
		public void onChoose(CBSDialogFragment f, Action action);
	}

	/**
	 * Optional; while it is null, button taps do nothing.
	 */
	private OnChooseListener chooseListener;

	public OnChooseListener getChooseListener() {
		return chooseListener;
	}

	/**
	 * The click handlers read this field at tap time, so a listener set after onCreateView still
	 * receives choices.
	 */
	public Comment31DialogFragment setChooseListener(OnChooseListener chooseListener) {
		this.chooseListener = chooseListener;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cbs_discussion_31, container, false);

		Button reply = (Button) v.findViewById(R.id.cbs_discussion_31_reply);
		Button report = (Button) v.findViewById(R.id.cbs_discussion_31_report);
		Button back = (Button) v.findViewById(R.id.cbs_discussion_31_back);

		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseListener != null) {
					chooseListener.onChoose(Comment31DialogFragment.this, Action.Reply);
				}
			}
		});
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseListener != null) {
					chooseListener.onChoose(Comment31DialogFragment.this, Action.Report);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseListener != null) {
					chooseListener.onChoose(Comment31DialogFragment.this, Action.Cancel);
				}
			}
		});
		return v;
	}
}
