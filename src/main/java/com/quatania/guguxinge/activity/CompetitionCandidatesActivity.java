/*
 * Shows a paged, fixed-header table of the birds entered in one match, ordered by collection
 * sequence, and lets the user page through it or open a search screen. onCreate reads the match
 * id, wires the navigation controls and starts loadData, which sends one HTTP request whose body
 * CandidateDecoder streams into Candidate objects. On success fillTable flattens each Candidate
 * into an eight-cell row in dataSource and computes the last page index. MyAdapter then reads
 * dataSource through the shared page and maxpage fields, showing at most 500 rows per page.
 * RankSorter can reorder dataSource on a background thread and refresh the table afterwards.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.Decoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.TableFirstCache;
import com.quatania.guguxinge.dialog.PageChooseDialogFragment;
import com.quatania.guguxinge.dialog.TablesImageDialogFragment;
import com.quatania.guguxinge.entry.Candidate;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 参赛鸽集鸽进度activity
 */
public class CompetitionCandidatesActivity extends CBSActivity {

	/**
	 * JSON key names that CandidateDecoder matches against each field of an object in the response
	 * array.
	 */
	private static final String id = "id";
	private static final String competitionid = "competitionid";
	private static final String tmatchid = "matchid";
	private static final String phonenumber = "phonenumber";
	private static final String matchername = "matchername";
	private static final String footring = "footring";
	private static final String ordernumber = "ordernumber";
	private static final String timestamp = "timestamp";
	private static final String groupflag = "groupflag";
	private static final String feathercolor = "feathercolor";
	private static final String matcherbh = "matcherbh";
	private static final String association = "association";
	/**
	 * -1 marks a missing extra; onCreate closes the screen while it is still negative.
	 */
	private int matchid = -1;
	private RuntimeCache runtimeCache;
	/**
	 * Column titles in the same order as the cells of each dataSource row; the first two share the
	 * fixed left column, the other six are scrollable columns.
	 */
	private String[] tableTitles = {"集鸽顺序", "参赛名", "足环号", "羽色", "分组", "集鸽时间", "会员编号", "隶属协会"};
	/**
	 * One row per candidate, eight cells each, indexed like tableTitles.
	 */
	private List<List> dataSource = new ArrayList<>();
	private TableFixHeaders tableView;
	private MyAdapter myAdapter = new MyAdapter();
	private LoadingFrameLayout loadingView;
	/**
	 * Flipped before every sort, so the first RankSorter run sorts in descending order.
	 */
	private boolean rankOrderAsc = true;
	private TextView previousView;
	private TextView nextView;
	private TextView pageView;
	/**
	 * Zero-based current page; the label shows page + 1, and maxpage is the index of the last
	 * page, not a count.
	 */
	private int page = 0;
	private int maxpage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competition_candida);
		runtimeCache = new RuntimeCache(this, "tip");
		tableView = (TableFixHeaders) this.findViewById(R.id.matchscore_table);
		loadingView = (LoadingFrameLayout) this.findViewById(R.id.matchscore_loading);
		loadingView.setLoadingAnimation(null);
		// The id must be checked before any listener or request uses it; finish() alone would not
		// stop the rest of onCreate, hence the return.
		this.matchid = getIntent().getIntExtra("matchid", -1);
		if (matchid < 0) {
			Toast.show("分赛id错误, 请重试");
			finish();
			return;
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.matchscore_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompetitionCandidatesActivity.this, CompetitionCandidatesSearchActivity.class);
				intent.putExtra("matchid", matchid);
				startActivity(intent);
			}
		});

		previousView = (TextView) this.findViewById(R.id.matchscore_previous);
		nextView = (TextView) this.findViewById(R.id.matchscore_next);
		pageView = (TextView) this.findViewById(R.id.matchscore_page);
		previousView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards page 0 so the adapter never computes a negative offset into dataSource.
				if (page <= 0) {
					Toast.show("当前已是第一页");
					return;
				}
				page--;
				pageView.setText("第" + (page + 1) + "页");
				myAdapter.notifyDataSetChanged();
				tableView.scrollTo(0, 0);
			}
		});
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 1200 rows maxpage is 2, so this stops after the third page.
				if (page >= maxpage) {
					Toast.show("当前已是最后一页");
					return;
				}
				page++;
				pageView.setText("第" + (page + 1) + "页");
				myAdapter.notifyDataSetChanged();
				tableView.scrollTo(0, 0);
			}
		});
		pageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageChooseDialogFragment dialog = new PageChooseDialogFragment();
				// maxpage is an index, so the dialog is given maxpage + 1 pages.
				dialog.setPages(maxpage + 1);
				dialog.setClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
					@Override
					public void onClick(CBSDialogFragment dialog) {
						// The page chosen in the dialog is written straight into the shared field
						// that MyAdapter reads on the following refresh.
						page = ((PageChooseDialogFragment) dialog).getPage();
						pageView.setText("第" + (page + 1) + "页");
						myAdapter.notifyDataSetChanged();
						tableView.scrollTo(0, 0);
					}
				});
				dialog.show(getSupportFragmentManager(), "pages");
			}
		});

		tableView.setAdapter(myAdapter);
		loadingView.startLoading();
		loadData();
	}

	/**
	 * Shows the table tip dialog once; the flag stored in the "tip" runtime cache keeps it from
	 * appearing again.
	 */
	private void showFirst() {
		if ((Boolean) runtimeCache.getValue(TableFirstCache.class)) return;
		new TablesImageDialogFragment().show(getSupportFragmentManager(), "first");
		runtimeCache.setValue(TableFirstCache.class, true);
	}

	private void loadData() {
		// The custom decoder turns the body into a List of Candidate objects before the handler's
		// onSuccess receives it.
		Request request = new CBSUserRequest(CompetitionUrl.getCandidatesUrl(matchid))
				.setDecoder(new CandidateDecoder())
				.setResponseHandler(new SimpleResponseHandler<List<Candidate>>() {
					@Override
					public void onSuccess(List<Candidate> data) {
						fillTable(data);
						loadingView.stopLoading();
						// All three outcomes stop the loading view and then call showFirst, so the
						// tip appears once loading ends whatever the result.
						showFirst();
					}

					@Override
					public void onFailure(int errorCode, String responseString) {
						loadingView.stopLoading();
						// The failure body is read as JSON in ErrorResponse form, and only its
						// message is shown.
						Toast.show(new Gson().fromJson(responseString, ErrorResponse.class).getErrorMsg());
						showFirst();
					}

					@Override
					public void onException(Request request, Exception e) {
						super.onException(request, e);
						loadingView.stopLoading();
						showFirst();
					}
				});
		Global.getHttpClient().send(request);
	}

	private void fillTable(List<Candidate> data) {
		dataSource.clear();
		for (Candidate candidate : data) {
			// Each row is first filled with "-" in all eight positions so set() can write any
			// index; every position is then overwritten in tableTitles order.
			List list = new ArrayList(8);
			for (int i = 0; i < 8; i++) {
				list.add("-");
			}
			list.set(0, candidate.getOrdernumber());
			list.set(1, candidate.getMatchername());
			list.set(2, candidate.getFootring());
			list.set(3, candidate.getFeathercolor());
			list.set(4, candidate.getGroupflag());
			list.set(5, candidate.getTimestamp());
			list.set(6, candidate.getMatcherbh());
			list.set(7, candidate.getAssociation());
			dataSource.add(list);
		}
		// Last page index at 500 rows per page: 1200 rows give 1200/500 = 2 with 200 left, so
		// maxpage is 2; 1000 rows give 2 with none left, so it drops to 1; an empty list gives -1.
		maxpage = dataSource.size() / 500;
		if (dataSource.size() % 500 == 0) {
			maxpage--;
		}
		// A new data set always starts again at the first page and at the top of the table.
		page = 0;
		pageView.setText("第" + (page + 1) + "页");
		myAdapter.notifyDataSetChanged();
		tableView.scrollTo(0, 0);
	}

	/**
	 * Shows the loading view while RankSorter reorders dataSource off the UI thread; RankSorter
	 * stops it when it finishes.
	 */
	private void resortRank() {
		loadingView.startLoading();
		new RankSorter().execute();
	}

	@Override
	protected boolean enableGesture() {
		return false;
	}

	private class RankSorter extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// Sorts a copy, then swaps the whole contents of dataSource in one step.
			List<List> temp = new ArrayList<>(dataSource);
			rankOrderAsc = !rankOrderAsc;
			//按集鸽顺序交换排序
			for (int i = 0; i < temp.size(); i++) {
				for (int j = i; j < temp.size(); j++) {
					// XOR with rankOrderAsc picks the direction: when true, a swap happens
					// whenever row i is not below row j, which moves the smallest value forward
					// (ascending); when false, a swap happens when row i is below row j
					// (descending). Cell 0 is the collection order.
					if (((int) temp.get(i).get(0) < (int) temp.get(j).get(0)) ^ rankOrderAsc) {
						List rank = temp.get(i);
						temp.set(i, temp.get(j));
						temp.set(j, rank);
					}
				}
			}
			dataSource.clear();
			dataSource.addAll(temp);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			//结束排序后，刷新
			myAdapter.notifyDataSetChanged();
			tableView.scrollTo(0, 0);
			loadingView.stopLoading();
		}
	}

	/**
	 * Serves the current page of dataSource to TableFixHeaders; row -1 is the header row and
	 * column -1 is the frozen left column, which shows the first two cells together.
	 */
	private class MyAdapter extends BaseTableAdapter {

		private final int TypeHeader1 = 0;
		private final int TypeHeader2 = 1;
		private final int TypeContent1 = 2;
		private final int TypeContent2 = 3;

		private MyAdapter() {

		}

		@Override
		public int getRowCount() {
			// Up to 500 rows fit on one page. Otherwise only the last page can be short: with 1200
			// rows, page 2 shows 1200 % 500 = 200 rows and pages 0 and 1 show 500 each.
			if (dataSource.size() <= 500) {
				return dataSource.size();
			} else {
				if (page >= maxpage && dataSource.size() % 500 != 0) {
					return dataSource.size() % 500;
				}
				return 500;
			}
		}

		@Override
		public int getColumnCount() {
			// Six scrollable columns, because titles 0 and 1 are both drawn in the frozen column
			// -1.
			return tableTitles.length - 2;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			int type = getItemViewType(row, column);
			// Each branch inflates only when convertView is null. Reuse works because
			// getItemViewType gives every layout its own type, so a recycled view always has the
			// matching text fields.
			if (type == TypeHeader2) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header2, parent, false);
				}
				((TextView) convertView.findViewById(R.id.table_matchscore_header1)).setText(tableTitles[0]);
				((TextView) convertView.findViewById(R.id.table_matchscore_header2)).setText(tableTitles[1]);
			} else if (type == TypeHeader1) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.table_matchscore_header1, parent, false);
				}
				((TextView) convertView.findViewById(R.id.table_matchscore_header1)).setText(tableTitles[column + 2]);
			} else if (type == TypeContent2) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content2, parent, false);
				}
				((TextView) convertView.findViewById(R.id.table_matchscore_content1)).setText("" + dataSource.get(page * 500 + row).get(0));
				((TextView) convertView.findViewById(R.id.table_matchscore_content2)).setText("" + dataSource.get(page * 500 + row).get(1));
			} else if (type == TypeContent1) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.table_matchscore_content1, parent, false);
				}
				((TextView) convertView.findViewById(R.id.table_matchscore_content1)).setText("" + dataSource.get(page * 500 + row).get(column + 2));
			}

			if (type == TypeContent1 || type == TypeContent2) {
				// Data rows alternate white and a light grey-blue by even or odd row within the
				// page; header cells keep their layout background.
				convertView.setBackgroundColor((row % 2 == 0 ? Color.WHITE : Color.rgb(0xf3, 0xf5, 0xf9)));
			}
			return convertView;
		}

		@Override
		public int getWidth(int column) {
			// Frozen column -1 and columns 0 to 4 each have their own width; the last column, 5,
			// uses the else branch.
			if (column == -1) {
				return (int) getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth2);
			} else if (column == 0) {
				return (int) getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);
			} else if (column == 1) {
				return (int) getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth4);
			} else if (column == 2) {
				return (int) getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth5);
			} else if (column == 3) {
				return (int) getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth6);
			} else if (column == 4) {
				return (int) getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth7);
			} else {
				return (int) getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
			}
		}

		@Override
		public int getHeight(int row) {
			// The header row (-1) has its own height; every data row shares one height.
			if (row == -1) {
				return (int) getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
			} else {
				return (int) getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);
			}
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Header or content is decided by row == -1, and frozen or scrollable by column == -1,
			// giving the four types counted by getViewTypeCount.
			if (row == -1) {
				if (column == -1) {
					return TypeHeader2;
				} else {
					return TypeHeader1;
				}
			} else {
				if (column == -1) {
					return TypeContent2;
				} else {
					return TypeContent1;
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}
	}

	private static class CandidateDecoder implements Decoder {
		@Override
		public Object decode(ResponseBody responseBody) throws IOException {
			List<Candidate> candidates = new ArrayList<>();
			// Streams the body instead of loading it all at once; the top level must be a JSON
			// array of objects, or beginArray and beginObject throw.
			JsonReader reader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
			reader.beginArray();
			while (reader.hasNext()) {
				Candidate candidate;
				reader.beginObject();
				candidate = new Candidate();
				while (reader.hasNext()) {
					String name = reader.nextName();
					// id, competitionid and matchid are read as numbers; every other known key is
					// read as a string.
					if (id.equals(name)) {
						candidate.setId(reader.nextInt());
					} else if (competitionid.equals(name)) {
						candidate.setCompetitionid(reader.nextInt());
					} else if (tmatchid.equals(name)) {
						candidate.setMatchid(reader.nextInt());
					} else if (phonenumber.equals(name)) {
						candidate.setPhonenumber(reader.nextString());
					} else if (matchername.equals(name)) {
						candidate.setMatchername(reader.nextString());
					} else if (footring.equals(name)) {
						candidate.setFootring(reader.nextString());
					} else if (ordernumber.equals(name)) {
						candidate.setOrdernumber(reader.nextString());
					} else if (timestamp.equals(name)) {
						candidate.setTimestamp(reader.nextString());
					} else if (groupflag.equals(name)) {
						candidate.setGroupflag(reader.nextString());
					} else if (feathercolor.equals(name)) {
						candidate.setFeathercolor(reader.nextString());
					} else if (matcherbh.equals(name)) {
						candidate.setMatcherbh(reader.nextString());
					} else if (association.equals(name)) {
						candidate.setAssociation(reader.nextString());
					} else {
						// Unknown keys must have their value consumed too, or the next nextName
						// call would land on a value and fail.
						reader.skipValue();
					}
				}
				candidates.add(candidate);
				// Runs after the inner loop has read every name in the object, so the reader is at
				// the object's end.
				reader.endObject();
			}
			reader.endArray();
			return candidates;
		}

		@Override
		public String desc(Object o) {
			// Names the shape of JSON this decoder expects.
			return "an array";
		}
	}

}
