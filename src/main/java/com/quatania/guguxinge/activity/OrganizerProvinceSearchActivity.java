/*
 * Searches organizers within one province and organizer type, and keeps a short list of recent
 * search keys. The screen switches between a history grid (searchView) and a result list
 * (resultView). showHistory reloads the saved keys from RuntimeCache and shows the grid, while
 * search records the key, saves the history, shows the result panel and calls loadData. loadData
 * fetches matching organizers over HTTP into organizer_lists, which MyAdapter draws either as
 * organizer rows or as a single "nothing found" row. Tapping a history key runs that search again,
 * and tapping an organizer opens its home screen.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OrganizerProvinceSearchActivity extends CBSActivity {

	private EditText searchEditText;
	private LinearLayout searchView;
	private LoadingFrameLayout resultView;

	private RecyclerView history_grid;
	private RecyclerView organizer_rv;
	private String provincecode;
	private int organizertype;

	private HistoryAdapter historyAdapter;
	/**
	 * Recent search keys, newest first; search edits it and showHistory replaces it with the
	 * cached copy.
	 */
	private List<String> histroy_lists = new ArrayList<>();
	/**
	 * Filled in order with server host, search key, province code and organizer type; the type is
	 * an int, hence %d.
	 */
	private String url = "%s/user/api/v1/organizers?key=%s&provincecode=%s&organizertype=%d";
	private MyAdapter adapter;
	/**
	 * Rows for MyAdapter; holds either fetched organizers or one placeholder whose view type is
	 * -1.
	 */
	private List<Organizer> organizer_lists = new ArrayList<>();
	private RuntimeCache runtimeCache;

	private ImageView deleteView;
	private TextView submitView;

	/**
	 * History cells carry their key as the view tag (set in HistoryAdapter.onBindViewHolder).
	 * Search runs before setText; the non-empty text then makes the watcher show the submit and
	 * delete buttons without switching back to history.
	 */
	private View.OnClickListener historyitemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				String key = (String) v.getTag();
				search(key);
				searchEditText.setText(key);
				searchEditText.setSelection(key.length());
			}
		}
	};

	/**
	 * Organizer rows carry their Organizer as the tag; its id is passed to the home screen as the
	 * "userid" extra.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {

				Organizer obj = (Organizer) v.getTag();

				Intent organizerintent = new Intent(OrganizerProvinceSearchActivity.this, OrganizerAndUserHomeActivity.class);
				organizerintent.putExtra("userid", obj.getId());
				startActivity(organizerintent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organizer_search);


		Bundle bundle = getIntent().getExtras();
		provincecode = bundle.getString("provincecode");
		// -1 is the "missing" value checked just below, so a caller-supplied type of -1 is also
		// rejected.
		organizertype = getIntent().getIntExtra("organizertype", -1);

		// Without both values the request URL cannot be built, so the screen closes before any
		// view is wired.
		if (TextUtils.isEmpty(provincecode) || organizertype == -1) {
			Toast.show("参数错误");
			finish();
			return;
		}

		searchEditText = findViewById(R.id.searchEditText);
		searchView = findViewById(R.id.searchView);
		resultView = findViewById(R.id.resultView);
		deleteView = findViewById(R.id.competition_search_delete);
		submitView = findViewById(R.id.searchTextView);

		resultView.setLoadingAnimation(null);
		runtimeCache = new RuntimeCache(this, "organizer_history");


		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistory();
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// Empty text means the user cleared the box: show history again and hide both buttons.
			// INVISIBLE keeps the delete icon's space in the layout, whereas GONE on submit
			// removes it.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")) {
					showHistory();
					submitView.setVisibility(View.GONE);
					deleteView.setVisibility(View.INVISIBLE);
				} else {
					submitView.setVisibility(View.VISIBLE);
					deleteView.setVisibility(View.VISIBLE);
				}
			}
		});

		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the enter key so the EditText does not also insert a
				// line break.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String key = searchEditText.getText().toString().trim();
					search(key);
					return true;
				}
				return false;
			}
		});

		// Clearing the text also fires afterTextChanged with "", which calls showHistory again and
		// hides the delete icon.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistory();
				submitView.setVisibility(View.GONE);
				searchEditText.setText("");
			}
		});

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = searchEditText.getText().toString().trim();
				search(key);
			}
		});


		history_grid = findViewById(R.id.history_grid);
		// History keys are shown three per row.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		history_grid.setLayoutManager(layoutManager);
		history_grid.addItemDecoration(new DividerGridItemDecoration(this));
		historyAdapter = new HistoryAdapter();
		history_grid.setAdapter(historyAdapter);

		organizer_rv = findViewById(R.id.organizer_rv);
		organizer_rv.setLayoutManager(new LinearLayoutManager(this));
		adapter = new MyAdapter();
		organizer_rv.setAdapter(adapter);

		showHistory();
	}

	private void search(String key) {
		// Empty keys are ignored, so trimmed blank input neither searches nor enters the history.
		if (key.equals("")) {
			return;
		}

		// History is kept most-recent-first with no duplicates: an existing key is moved to the
		// front. Example: with 9 keys, adding a new one makes 10, and the size check drops index
		// 9, leaving 9, so the list never grows past 9 entries.
		if (histroy_lists.size() == 0) {
			histroy_lists.add(key);
		} else {
			if (histroy_lists.contains(key)) {
				histroy_lists.remove(key);
			}
			histroy_lists.add(0, key);
			if (histroy_lists.size() >= 10) {
				histroy_lists.remove(9);
			}
		}
		// A separate copy is stored, so later edits to histroy_lists do not change the cached
		// object.
		List<String> value = new ArrayList<>(histroy_lists);
		runtimeCache.setValue(SearchHistoryCache.class, value);
		searchView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		resultView.startLoading();
		loadData(key);
		// The previous results are cleared so the list does not keep showing the last search while
		// the loading animation runs.
		organizer_lists.clear();
		adapter.notifyDataSetChanged();
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Stops any loading animation and swaps panels, then reloads history from the cache; on the
	 * first run the cache returns null and the grid stays empty.
	 */
	private void showHistory() {
		resultView.stopLoading();
		resultView.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);

		histroy_lists.clear();
		List<String> value = (List<String>) runtimeCache.getValue(SearchHistoryCache.class);
		if (value != null) {
			histroy_lists.addAll(value);
		}
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides the soft keyboard for the given activity by using its decor view's window token, the
	 * same way search does for this screen.
	 */
	public void closeAllKeybord(Activity ctx) {

		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(ctx.getWindow().getDecorView().getWindowToken(), 0);
		}

	}


	/**
	 * Builds the request from the url template and decodes the response body as a JSON array of
	 * Organizer.
	 */
	private void loadData(final String key) {

		Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), key, provincecode, organizertype));
		request.setDecoder(new GsonDecoder(new TypeToken<List<Organizer>>() {
		}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<List<Organizer>>() {
			@Override
			public void onSuccess(List<Organizer> organizers) {
				resultView.stopLoading();
				organizer_lists.clear();
				// An empty result is turned into one placeholder row with view type -1, so
				// MyAdapter shows the "nothing found" layout instead of a blank list.
				if (organizers.size() == 0) {
					Organizer none_one = new Organizer();
					none_one.setViewType(-1);
					organizer_lists.add(none_one);
				} else {
					organizer_lists.addAll(organizers);
				}
				adapter.notifyDataSetChanged();
			}

			// On failure only the animation stops; organizer_lists stays as search left it, which
			// is empty.
			@Override
			public void onFailure(int i, String s) {
				resultView.stopLoading();
			}

			@Override
			public void onException(Request request, Exception e) {
				super.onException(request, e);
				Toast.show("获取数据失败");
				resultView.stopLoading();
			}
		});
		Global.getHttpClient().send(request);
	}


	/**
	 * Row layout follows each Organizer's view type: 0 gives an organizer row, and any other
	 * value, such as the -1 placeholder, gives the empty-result row.
	 */
	private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			if (viewType == 0) {
				View view = getLayoutInflater().inflate(R.layout.item_organizar_search, parent, false);
				return new ContentHolder(view);
			} else {
				View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
				return new NoneHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The type is read from the same field that getItemViewType returns, so each holder
			// cast matches the holder created for that type.
			Organizer organizer = organizer_lists.get(position);
			if (organizer.getViewType() == 0) {
				ContentHolder contentHolder = (ContentHolder) holder;
				contentHolder.nameView.setText(organizer.getNickName());
				if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
					contentHolder.recommendView.setVisibility(View.VISIBLE);
				} else {
					contentHolder.recommendView.setVisibility(View.GONE);
				}
				// The six named subtypes each get their own tag image; any other value falls back
				// to the association tag.
				if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
					contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
				} else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
					contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
				} else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
					contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
				} else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
					contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
				} else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
					contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
				} else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
					contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
				} else {
					contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_association);
				}
				// The tag is what itemClick reads to find which organizer was tapped.
				contentHolder.itemView.setTag(organizer);

			} else {
				NoneHolder noneHolder = (NoneHolder) holder;
				noneHolder.iconView.setImageResource(R.mipmap.icon_search_none_organizer);
				noneHolder.descView.setText("抱歉，没有找到相关主办方");
			}
		}

		@Override
		public int getItemViewType(int position) {
			Organizer obj = organizer_lists.get(position);
			return obj.getViewType();
		}

		@Override
		public int getItemCount() {
			return organizer_lists.size();
		}
	}


	private class ContentHolder extends RecyclerView.ViewHolder {
		private TextView nameView;
		private ImageView recommendView;
		private ImageView subTypeView;

		public ContentHolder(View itemView) {
			super(itemView);

			nameView = itemView.findViewById(R.id.item_organizersearch_name);
			recommendView = itemView.findViewById(R.id.item_organizersearch_label_recommend);
			subTypeView = itemView.findViewById(R.id.item_organizersearch_subtype);

			// The click listener is attached once per holder, and the tag updated in each bind
			// tells it which row was tapped.
			itemView.setOnClickListener(itemClick);
		}
	}

	private class NoneHolder extends RecyclerView.ViewHolder {
		public ImageView iconView;
		public TextView descView;

		public NoneHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.icon);
			descView = itemView.findViewById(R.id.desc);
		}
	}


	/**
	 * Draws histroy_lists in the three-column grid; showHistory calls notifyDataSetChanged
	 * whenever the list is reloaded.
	 */
	private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(R.layout.item_competition_search_history, parent, false);
			return new HistoryHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			HistoryHolder competitionHodler = (HistoryHolder) holder;
			competitionHodler.historyView.setText(histroy_lists.get(position));
			// The key is stored as the tag so historyitemClick can search it without reading the
			// TextView.
			competitionHodler.itemView.setTag(histroy_lists.get(position));
		}


		@Override
		public int getItemCount() {
			return histroy_lists.size();
		}
	}

	private class HistoryHolder extends RecyclerView.ViewHolder {
		private TextView historyView;

		public HistoryHolder(View itemView) {
			super(itemView);

			// Each reused holder keeps this one listener, and onBindViewHolder refreshes the tag
			// it reads.
			historyView = itemView.findViewById(R.id.name);

			itemView.setOnClickListener(historyitemClick);
		}
	}

}
