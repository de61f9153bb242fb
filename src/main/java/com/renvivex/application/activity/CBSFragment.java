package com.renvivex.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renvivex.application.R;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.application.utils.DelayedTaskHandler;

/**
 * Fragment counterpart of CBSActivity. It must be attached to a CBSActivity for the animation and
 * keyboard methods to work.
 */
public class CBSFragment extends Fragment {

	/**
	 * the delayed event hander
	 */
	private final DelayedTaskHandler delayedHandler = new DelayedTaskHandler();
	
	/**
	 * Override this method to change default animation of activity starting
	 * @return the anim resource id
	 */
	protected int getDefaultStartInAnim(){
		return R.anim.cbs_slide_in_right;
	}
	
	/**
	 * Override this method to change default animation of activity starting
	 * @return the anim resource id
	 */
	protected int getDefaultStartOutAnim(){
		return R.anim.cbs_slide_out_left;
	}
	
	/**
	 * Override this method to change default animation of activity finishing
	 * @return the anim resource id
	 */
	protected int getDefaultFinishInAnim(){
		return R.anim.cbs_slide_in_left;
	}
	
	/**
	 * Override this method to change default animation of activity finishing
	 * @return the anim resource id
	 */
	protected int getDefaultFinishOutAnim(){
		return R.anim.cbs_slide_out_right;
	}
	
	public CBSActivity getCBSActivity(){
		// Throws ClassCastException if the host is not a CBSActivity. It returns null while
		// detached, so the callers below then throw NullPointerException.
		return (CBSActivity) getActivity();
	}
	
	/**
	 * add an event task to this fragment's Handler
	 * @param action
	 * @param args
	 * @param delay
	 */
	public void doDelayed(DelayedTask action, Bundle args, long delay){
		// Every task uses message code 0, so tasks cannot be told apart or cancelled one by one.
		Message msg = delayedHandler.obtainMessage(0, action);
		msg.setData(args);
		delayedHandler.sendMessageDelayed(msg, delay);
	}
	
	/**
	 * add an event task to this fragment's Handler
	 * @param action
	 * @param args
	 */
	public void doDelayed(DelayedTask action, Bundle args){
		doDelayed(action, args, 0);
	}
	
	/**
	 * add an event task to this fragment's Handler
	 * @param action
	 * @param delay
	 */
	public void doDelayed(DelayedTask action, long delay){
		doDelayed(action, null, delay);
	}
	
	/**
	 * add an event task to this fragment's Handler
	 * @param action
	 */
	public void doDelayed(DelayedTask action){
		doDelayed(action, null, 0);
	}
	
	@Override
	public void startActivity(Intent intent) {
		startActivity(intent, getDefaultStartInAnim(), getDefaultStartOutAnim());
	}
	
	/**
	 * Override of super start Activity with animation.
	 * @param in the animation id of enter activity
	 * @param out the animation id of replace activity
	 */
	public void startActivity(Intent intent, int in, int out){
		super.startActivity(intent);
		// Fragments have no overridePendingTransition, so the transition is set on the host
		// activity right after the start.
		getCBSActivity().overridePendingTransition(in, out);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, getDefaultStartInAnim(), getDefaultStartOutAnim());
	}
	
	/**
	 * Override of super start Activity with animation.
	 * @param in the animation id of enter activity
	 * @param out the animation id of replace activity
	 */
	public void startActivityForResult(Intent intent, int requestCode, int in, int out){
		super.startActivityForResult(intent, requestCode);
		getCBSActivity().overridePendingTransition(in, out);
	}
	
	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInput() {
		getCBSActivity().hideSoftInput();
	}
	
	/**
	 * 显示软键盘
	 * @param etKeyBoard
	 */
	protected void showSoftInput(View etKeyBoard) {
		getCBSActivity().showSoftInput(etKeyBoard);
	}
}
