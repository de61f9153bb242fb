/*
 * Manages an emoji panel placed below an EditText and switches it with the soft keyboard. onCreate
 * creates one EmojiDetailFragment per icon in tabs and adds them all to the fragment_emoji_show
 * container. showEmoji then shows only the fragment at selectPage, which changes when TabAdapter's
 * tab items are clicked. A global-layout listener on the window compares the visible frame with
 * the decor height to tell whether the keyboard is up. It then sizes and shows the panel according
 * to keyShow and emojiShow, which the toggle button and the input click update. setInputView must
 * be called before onCreate, because the child fragments receive the EditText there.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.log.L;
import com.quatania.guguxinge.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiFragment extends CBSFragment {

	private View rootView;
	
	private EditText inputView;
	
	/**
	 * Tab icon ids. Their order fixes the index of each fragment in fragments and each position in
	 * the tab bar.
	 */
	private int[] tabs;
	
	private List<EmojiDetailFragment> fragments = new ArrayList<>();
	
	private FragmentManager fragmentManager;
	
	private FragmentTransaction fragmentTransaction;
	
	private TabAdapter adapter;
	
	private LayoutInflater inflater;
	
	/**
	 * Index of the shown tab. It starts at 1, so the first emoji file rather than the history
	 * opens first.
	 */
	private int selectPage = 1;
	
	/**
	 * Set on every layout pass from the visible-height ratio.
	 */
	private boolean keyShow = false;
	
	/**
	 * True while the emoji grid should occupy the keyboard's place.
	 */
	private boolean emojiShow = false;
	
	private FrameLayout emojiView;
	
	private ImageView changeView;
	
	/**
	 * Height gap recorded on the first layout change, then subtracted from the keyboard height
	 * when sizing the panel.
	 */
	private float headerHeight = 0;
	
	/**
	 * Last visible height seen, so repeated layout passes with the same height are ignored.
	 */
	private float tmpHeight = 0;
	
	public void setInputView(EditText inputView) {
		this.inputView = inputView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addOnSoftKeyBoardVisibleListener();
		this.tabs = new int[]{R.mipmap.emoji_clock, R.mipmap.emoji_emoji, R.mipmap.emoji_animal, R.mipmap.emoji_food, R.mipmap.emoji_motion, R.mipmap.emoji_building, R.mipmap.emoji_bulb, R.mipmap.emoji_symbol};
		this.initFragments();
	}

	public void addOnSoftKeyBoardVisibleListener() {
		final View decorView = this.getActivity().getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
				// vh is the visible window height and dh is the full decor height. A ratio below
				// 0.8 counts as the keyboard being shown.
				int vh = r.bottom - r.top;
				int dh = decorView.getHeight();
				L.e("test", "" + vh);
				L.e("test", "" + dh);
				double div = (double) vh / dh;
				keyShow = div < 0.8; // 显示
				if (tmpHeight == vh) {
					return;
				}
				
				tmpHeight = vh;
				
				if (headerHeight <= 0) {
					headerHeight = dh - vh;
				}
				
				if (keyShow) {
					rootView.setVisibility(View.VISIBLE);
					// Sizes the hidden panel to the keyboard height minus the tab bar and the
					// first recorded gap. For example, dh 2000 and vh 1100 give a 900 gap; with a
					// header of 60 and tabs of 120, the height is 720. The grid stays invisible so
					// the reserved space does not jump when switching to emojis.
					changeHeight((int) (dh - vh - getResources().getDimension(R.dimen.height_emoji_tabs) - headerHeight));
					emojiView.setVisibility(View.INVISIBLE);
					emojiShow = false;
				} else if (emojiShow) {
					rootView.setVisibility(View.VISIBLE);
					emojiView.setVisibility(View.VISIBLE);
					int width = decorView.getWidth();
					// Three square rows of a 7-column grid plus the indicator height. For example,
					// a width of 1080 gives 1080 / 7 * 3 ≈ 463.
					changeHeight((int) (getResources().getDimension(R.dimen.height_emoji_point) + width / (float) 7 * 3));
				} else {
					rootView.setVisibility(View.GONE);
				}
				if (changeView != null) {
					if (keyShow) {
						changeView.setImageResource(R.mipmap.emoji_to_emoji);
					} else {
						changeView.setImageResource(R.mipmap.emoji_to_keyboard);
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.rootView = inflater.inflate(R.layout.fragment_emoji, container, false);
		this.emojiView = rootView.findViewById(R.id.fragment_emoji_show);
		this.changeView = rootView.findViewById(R.id.fragment_emoji_tools_change);
		// Switches between keyboard and emoji panel. With the keyboard up, it sets emojiShow and
		// hides the keyboard, and the layout listener then takes the emojiShow branch.
		this.changeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keyShow) {
					emojiShow = true;
					hideSoftInput();
				} else {
					showSoftInput(inputView);
					// emojiShow stays true for 200 ms after the keyboard is requested. A layout
					// pass in that window with the keyboard still down keeps the panel shown.
					doDelayed(new DelayedTask() {
						@Override
						public void doDelayed(Bundle bundle) {
							emojiShow = false;
						}
					},200);
				}
			}
		});
		RecyclerView tab = rootView.findViewById(R.id.fragment_emoji_tab);
		tab.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
		tab.setAdapter(this.adapter = new TabAdapter());
		this.showEmoji();
		// Tapping the input hands the space back to the keyboard: the panel keeps its height but
		// the grid is hidden.
		this.inputView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.setVisibility(View.VISIBLE);
				emojiView.setVisibility(View.INVISIBLE);
				emojiShow = false;
			}
		});
		return this.rootView;
	}

	/**
	 * Builds one child fragment per tab in a single transaction. Clearing fragmentTransaction
	 * after the commit makes the next caller begin a fresh one.
	 */
	private void initFragments() {
		this.fragments.clear();
		if (fragmentManager == null) {
			this.fragmentManager = this.getFragmentManager();
		}
		if (fragmentTransaction == null) {
			this.fragmentTransaction = this.fragmentManager.beginTransaction();
		}
		for (int i = 0 ; i < tabs.length ; i++) {
			EmojiDetailFragment fragment;
			switch (tabs[i]) {
				// The clock tab sets no emoji file, so that fragment shows the usage history.
				case R.mipmap.emoji_clock:
					fragment = new EmojiDetailFragment();
					fragment.setEditText(inputView);
					this.fragments.add(fragment);
					fragmentTransaction.add(R.id.fragment_emoji_show, fragment);
					break;
				case R.mipmap.emoji_emoji:
					fragment = new EmojiDetailFragment();
					fragment.setEditText(inputView);
					fragment.setEmojiFile(R.raw.emoji);
					this.fragments.add(fragment);
					fragmentTransaction.add(R.id.fragment_emoji_show, fragment);
					break;
				case R.mipmap.emoji_animal:
					fragment = new EmojiDetailFragment();
					fragment.setEditText(inputView);
					fragment.setEmojiFile(R.raw.animal);
					this.fragments.add(fragment);
					fragmentTransaction.add(R.id.fragment_emoji_show, fragment);
					break;
				case R.mipmap.emoji_food:
					fragment = new EmojiDetailFragment();
					fragment.setEditText(inputView);
					fragment.setEmojiFile(R.raw.food);
					this.fragments.add(fragment);
					fragmentTransaction.add(R.id.fragment_emoji_show, fragment);
					break;
				case R.mipmap.emoji_motion:
					fragment = new EmojiDetailFragment();
					fragment.setEditText(inputView);
					fragment.setEmojiFile(R.raw.motion);
					this.fragments.add(fragment);
					fragmentTransaction.add(R.id.fragment_emoji_show, fragment);
					break;
				case R.mipmap.emoji_building:
					fragment = new EmojiDetailFragment();
					fragment.setEditText(inputView);
					fragment.setEmojiFile(R.raw.building);
					this.fragments.add(fragment);
					fragmentTransaction.add(R.id.fragment_emoji_show, fragment);
					break;
				case R.mipmap.emoji_bulb:
					fragment = new EmojiDetailFragment();
					fragment.setEditText(inputView);
					fragment.setEmojiFile(R.raw.bulb);
					this.fragments.add(fragment);
					fragmentTransaction.add(R.id.fragment_emoji_show, fragment);
					break;
				case R.mipmap.emoji_symbol:
					fragment = new EmojiDetailFragment();
					fragment.setEditText(inputView);
					fragment.setEmojiFile(R.raw.symbol);
					this.fragments.add(fragment);
					fragmentTransaction.add(R.id.fragment_emoji_show, fragment);
					break;
				case R.mipmap.emoji_flag:
					fragment = new EmojiDetailFragment();
					fragment.setEditText(inputView);
					fragment.setEmojiFile(R.raw.flag);
					this.fragments.add(fragment);
					fragmentTransaction.add(R.id.fragment_emoji_show, fragment);
					break;
			}
		}
		this.fragmentTransaction.commit();
		this.fragmentTransaction = null;
	}

	private class TabAdapter extends RecyclerView.Adapter<TabHolder> {
		
		@Override
		public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.item_emoji_tab, parent, false);
			return new TabHolder(view);
		}

		@Override
		public void onBindViewHolder(TabHolder holder, int position) {
			// The position is stored as the tag so that tabClick can read back which tab was
			// tapped.
			holder.tabView.setImageResource(tabs[position]);
			holder.itemView.setTag(position);
			if (selectPage == position) {
				holder.tabView.setBackgroundColor(getResources().getColor(R.color.weibo_splitter));
			} else {
				holder.tabView.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		@Override
		public int getItemCount() {
			return tabs.length;
		}
	}
	
	private View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Selects the tapped tab, redraws the highlight and swaps the visible fragment.
			if (view.getTag() != null) {
				selectPage = (int) view.getTag();
				adapter.notifyDataSetChanged();
				showEmoji();
			}
		}
	};
	
	/**
	 * Hides all children and then shows the selected one. The size check skips the work when
	 * selectPage has no fragment.
	 */
	private void showEmoji() {
		if (fragmentManager == null) {
			this.fragmentManager = this.getFragmentManager();
		}
		if (fragmentTransaction == null) {
			this.fragmentTransaction = this.fragmentManager.beginTransaction();
		}
		if (fragments.size() > selectPage) {
			for (Fragment fragment : fragments) {
				this.fragmentTransaction.hide(fragment);
			}
			this.fragmentTransaction.show(fragments.get(selectPage));
			this.fragmentTransaction.commit();
			this.fragmentTransaction = null;
			// The history page is rebuilt each time it is shown, so counts recorded by taps on
			// other pages appear.
			if (selectPage == 0) {
				fragments.get(0).initFragment();
			}
		}
	}
	
	private class TabHolder extends RecyclerView.ViewHolder {

		public ImageView tabView;
		
		public TabHolder(View itemView) {
			super(itemView);
			this.tabView = itemView.findViewById(R.id.emoji_tab);
			itemView.setOnClickListener(tabClick);
		}
	}
	
	/**
	 * Assumes emojiView's parent is a LinearLayout, because the layout params are cast to that
	 * type.
	 */
	private void changeHeight(int height) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emojiView.getLayoutParams();
		layoutParams.height = height;
		emojiView.setLayoutParams(layoutParams);
	}

	/**
	 * Returns true only when it closed a visible emoji panel. Otherwise it changes nothing and
	 * returns false.
	 */
	public boolean checkEmojiShow() {
		if (this.emojiShow) {
			this.emojiShow = false;
			this.rootView.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing once detached from the activity. Otherwise it reserves the panel space, hides
	 * the grid and requests the keyboard.
	 */
	public void showInputMode() {
		if (this.getActivity() == null) {
			return;
		}
		rootView.setVisibility(View.VISIBLE);
		emojiView.setVisibility(View.INVISIBLE);
		emojiShow = false;
		showSoftInput(inputView);
	}
	
}
