/*
 * Shows one emoji category as swipeable pages in a BGABanner and types the tapped emoji into a
 * shared EditText. getEmoji supplies the strings, either from a raw text resource or, when no
 * resource id is set, from the usage history in the runtime cache. initFragment and resetData
 * split those strings into pages of 20 and add a trailing "delete" cell to each page. Each page
 * becomes a 7-column grid backed by EmojiAdapter. setEditText must be called before any cell is
 * tapped, and setEmojiFile must be called before onCreateView builds the pages.
 */
package com.quatania.guguxinge.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.renvivex.application.activity.CBSFragment;
import com.renvivex.log.L;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.EmojiCache;
import com.quatania.guguxinge.entry.EmojiHistory;
import com.quatania.guguxinge.ui.WrapHeightGridView;
import com.quatania.guguxinge.utils.ProjectGlobal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmojiDetailFragment extends CBSFragment {

	private BGABanner banner;

	private LayoutInflater inflater;

	/**
	 * One inner list per banner page. Each page holds exactly 21 strings: emojis, "" padding and a
	 * final "delete".
	 */
	private List<List> pageData = new ArrayList<>();
	
	/**
	 * Raw resource id of a one-emoji-per-line file. Zero, the int default, selects the history
	 * page instead.
	 */
	private int emojiFile;
	
	private EditText editText;
	
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setEmojiFile(int emojiFile) {
		this.emojiFile = emojiFile;
	}


	/**
	 * initFragment runs here because it needs banner and inflater, and both are only set in this
	 * method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_emoji_detail, container, false);
		banner = rootView.findViewById(R.id.banner);
		this.initFragment();
		return rootView;
	}

	/**
	 * Rebuilds every page from getEmoji. An empty history yields no pages at all, so the banner is
	 * given no views.
	 */
	public void initFragment() {
		List<String> datas = this.getEmoji();
		// A null list means the resource could not be read. It becomes one blank cell, which
		// produces a single page of blanks plus the delete key.
		if (datas == null) {
			datas = new ArrayList<>();
			datas.add("");
		}
		pageData.clear();
		List pageData = null;
		for (int i = 0 ; i < datas.size() ; i ++) {
			// Starts a new page at every multiple of 20. For example, 45 emojis give pages
			// starting at i = 0, 20 and 40.
			if (pageData == null || i % 20 == 0) {
				pageData = new ArrayList();
				this.pageData.add(pageData);
			}
			pageData.add(datas.get(i));
			// Closes a page when it is full or the input ends. The last page of the 45-emoji
			// example holds 5 emojis, is padded with 15 blanks, and then gets "delete", so every
			// grid fills three 7-column rows.
			if (pageData.size() == 20 || i == datas.size() - 1) {
				while (pageData.size() < 20) {
					pageData.add("");
				}
				pageData.add("delete");
			}
		}

		List<View> views = new ArrayList<>();
		for (int i = 0 ; i < this.pageData.size() ; i++) {
			WrapHeightGridView gridView = new WrapHeightGridView(getActivity());
			gridView.setSelector(android.R.color.transparent);
			gridView.setNumColumns(7);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tag is the cell's string, set by EmojiAdapter.getView.
					String emoji = (String) view.getTag();
					if (emoji.equals("delete")) {
						// The delete cell sends a synthetic DEL key down/up pair, so the EditText
						// removes text exactly as a backspace key would.
						KeyEvent deleteKeyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
						KeyEvent deleteKeyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
						editText.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKeyDown);
						editText.onKeyUp(KeyEvent.KEYCODE_DEL, deleteKeyUp);
					} else if (emoji != null && !emoji.equals("")){
						// Inserts at the cursor, then bumps this emoji's count in the JSON history
						// that the history page (emojiFile 0) reads.
						editText.getText().insert(editText.getSelectionStart(), emoji);
						String historyJson = (String) ProjectGlobal.getEmojiRuntimeCache().getValue(EmojiCache.class);
						List<EmojiHistory> history;
						if (historyJson == null || historyJson.equals("")) {
							history = new ArrayList<>();
						} else {
							history = F.getGson().fromJson(historyJson, new TypeToken<List<EmojiHistory>>() {}.getType());
						}
						EmojiHistory emojiHistory = new EmojiHistory();
						emojiHistory.setEmoji(emoji);
						// The lookup goes through indexOf, so matching depends on EmojiHistory's
						// equals. A miss adds a new entry with count 1.
						int index = history.indexOf(emojiHistory);
						if (index == -1) {
							emojiHistory.setCount(1);
							history.add(emojiHistory);
						} else {
							int count = history.get(index).getCount() + 1;
							history.get(index).setCount(count);
						}
						ProjectGlobal.getEmojiRuntimeCache().setValue(EmojiCache.class, F.getGson().toJson(history));
					}
				}
			});
			gridView.setAdapter(new EmojiAdapter(this.pageData.get(i)));
			views.add(gridView);
		}
		this.banner.setData(views);
	}

	/**
	 * Returns the page's strings. For history, it returns emojis sorted by count, highest first.
	 * For a resource, it returns one string per line. It returns null when the resource is missing
	 * or reading fails.
	 */
	private List<String> getEmoji() {
		if (emojiFile == 0) {
			String historyJson = (String) ProjectGlobal.getEmojiRuntimeCache().getValue(EmojiCache.class);
			if (historyJson == null || historyJson.equals("")) {
				return new ArrayList<>();
			}
			List<EmojiHistory> datas = F.getGson().fromJson(historyJson, new TypeToken<List<EmojiHistory>>() {}.getType());
			// Swaps any later entry with a higher count into slot i. For counts [2, 5, 3], the
			// order becomes [5, 2, 3] and then [5, 3, 2].
			for (int i = 0; i < datas.size(); i++) {
				for (int j = i; j < datas.size(); j ++) {
					if (datas.get(i).getCount() < datas.get(j).getCount()) {
						EmojiHistory historyTemp = datas.get(i);
						datas.set(i, datas.get(j));
						datas.set(j, historyTemp);
					}
				}
			}
			List<String> emojis = new ArrayList<>();
			for (EmojiHistory history : datas) {
				emojis.add(history.getEmoji());
			}
			return emojis;
		}

		try {
			InputStream inputStream = this.getResources().openRawResource(emojiFile);
			InputStreamReader inputStreamReader = null;
			inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			List<String> datas = new ArrayList<String>();
			try {
				while ((line = reader.readLine()) != null)
					datas.add(line);
				reader.close();
				inputStreamReader.close();
				inputStream.close();
			} catch (IOException e) {
				Log.e(this.getClass().getName(), e.getMessage());
				return null;
			}

			return datas;
		} catch (Resources.NotFoundException e) {
			L.e(this.getClass().getName(), "execute finished with warnings");
			return null;
		}
	}

	/**
	 * Replaces pageData with a new list and builds the same 21-cell pages as initFragment. Its
	 * click handler only inserts text or deletes, and does not update the history.
	 */
	public void resetData() {
		List<String> datas = this.getEmoji();
		if (datas == null) {
			datas = new ArrayList<>();
			datas.add("");
		}
		this.pageData = new ArrayList<>();
		List pageData = null;
		for (int i = 0 ; i < datas.size() ; i ++) {
			if (pageData == null || i % 20 == 0) {
				pageData = new ArrayList();
				this.pageData.add(pageData);
			}
			pageData.add(datas.get(i));
			if (pageData.size() == 20 || i == datas.size() - 1) {
				while (pageData.size() < 20) {
					pageData.add("");
				}
				pageData.add("delete");
			}
		}

		List<View> views = new ArrayList<>();
		for (int i = 0 ; i < this.pageData.size() ; i++) {
			WrapHeightGridView gridView = new WrapHeightGridView(getActivity());
			gridView.setSelector(android.R.color.transparent);
			gridView.setNumColumns(7);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String emoji = (String) view.getTag();
					if (emoji.equals("delete")) {
						KeyEvent deleteKeyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
						KeyEvent deleteKeyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
						editText.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKeyDown);
						editText.onKeyUp(KeyEvent.KEYCODE_DEL, deleteKeyUp);
					} else {
						editText.getText().insert(editText.getSelectionStart(), emoji);
					}
				}
			});
			gridView.setAdapter(new EmojiAdapter(this.pageData.get(i)));
			views.add(gridView);
		}
		this.banner.setData(views);
	}

	/**
	 * Serves one page's strings to a grid. getItemId returns 0 for every cell, and a new view is
	 * inflated on every call.
	 */
	private class EmojiAdapter extends BaseAdapter {

		private List<String> datas;
		
		public EmojiAdapter(List<String> datas) {
			this.datas = datas;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public String getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String emoji = this.getItem(position);
			View view = inflater.inflate(R.layout.item_emoji, parent, false);
			ImageView imageView = view.findViewById(R.id.emoji_image);
			TextView textView = view.findViewById(R.id.emoji_text);
			// The delete cell shows an icon. Every other string, including "" padding, goes into
			// the text view.
			if (emoji.equals("delete")) {
				imageView.setImageResource(R.mipmap.emoji_delete);
				imageView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(emoji);
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
			}
			view.setTag(this.getItem(position));
			return view;
		}
		
	}
	
}
