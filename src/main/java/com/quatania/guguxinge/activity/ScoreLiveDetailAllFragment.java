/*
 * Shows a match's live score list in a fragment, with a search box, a manual refresh button and a
 * placeholder row when no scores are present. Callers set the match and competition ids before the
 * view is created, because onCreateView immediately calls loadData, which builds the request URL
 * from the match id and the current search key. A successful response carries Base64,
 * zlib-compressed JSON that is unpacked on an AsyncTask into scoreList, after which the adapter is
 * notified. Tapping a row's count badge shows a toast, offers a membership dialog or opens the
 * detail activity, depending on the count and the user's membership id. loadRefreshNo and loadMore
 * form a ten-second polling loop that reloads whenever the current ten-second slot of the minute
 * matches the server's number.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.adapter.AdvancedAdapter;
import com.quatania.guguxinge.dialog.FootringSearchMemberDialogFragment;
import com.quatania.guguxinge.entry.ScoreLiveDetail;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.utils.ZLibUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//全部成绩
public class ScoreLiveDetailAllFragment extends CBSFragment {
	private View view;
	private EditText searchEditView;
	private TextView searchSubmitView;
	private ImageView refreshIconView;
	private RecyclerView ScoreListView;
	private MyAdapter myAdapter;

	/**
	 * Replaced as a whole by each successful parse in loadData, not appended to; the adapter reads
	 * its size on every count and type query.
	 */
	private List<ScoreLiveDetail> scoreList = new ArrayList<>();
	/**
	 * Last submitted search text, kept between requests so the refresh button and the polling loop
	 * repeat the same filtered query; while empty, the URL ends with key=.
	 */
	private String key = "";

	/**
	 * Filled with server host, match id and key; for example match 12 with an empty key gives
	 * host/scorelive/api/v1/scorelives/12/scores?key=.
	 */
	private static final String url_all = "%s/scorelive/api/v1/scorelives/%d/scores?key=%s";
	private static final String url_refreshno = "%s/scorelive/api/v1/scorelives/scores/refreshno";
	private int matchid;
	private int competitionid;

	public void setMatchId(int matchId){
		matchid = matchId;
	}

	public void setCompetitionId(int competitionId){
		competitionid = competitionId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_scorelive_detail_all, container, false);

		searchEditView = view.findViewById(R.id.scorelive_search_et);
		searchSubmitView = view.findViewById(R.id.scorelive_search_submit);
		refreshIconView = view.findViewById(R.id.scorelive_refresh_iv);
		searchSubmitView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Editable editable = searchEditView.getEditableText();
				String text = editable.toString();
				key = text;
				loadData();
				hideSoftInput();
			}
		});
		ScoreListView = view.findViewById(R.id.scorelive_rv);

		view.findViewById(R.id.scorelive_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set after loadData and cleared only in onAnimationEnd, so taps
				// during the spin are ignored; the finish toast follows the animation's end, not
				// the server response.
				if(isRefreshing) return;
				loadData();

				isRefreshing = true;
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scorelive_refresh_rotate_anim);
				LinearInterpolator linearInterpolator = new LinearInterpolator();
				animation.setInterpolator(linearInterpolator);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Toast.show("刷新完成");
						refreshIconView.clearAnimation();
						isRefreshing = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				refreshIconView.startAnimation(animation);
			}
		});

		ScoreListView.setLayoutManager(new LinearLayoutManager(getContext()));

		myAdapter = new MyAdapter();
		ScoreListView.setAdapter(myAdapter);

		// Runs the first query as soon as the list is wired up, so setMatchId must have been
		// called already, otherwise matchid is still 0.
		loadData();

		return view;
	}

	private static final int TYPE_NONE = 999;
	private class MyAdapter extends AdvancedAdapter {
		@Override
		public int getAdvanceViewType(int position) {
			// When scoreList is empty every position reports TYPE_NONE and the count below is 1,
			// giving a single placeholder row; with 5 scores there are 5 rows of type -1.
			return scoreList.size()>0?-1:TYPE_NONE;
		}

		@Override
		protected int getAdvanceCount() {
			return scoreList.size()>0?scoreList.size():1;
		}

		@Override
		protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
			// A placeholder is bound only at position 0 of an empty list; content rows index
			// scoreList directly by adapter position.
			if(getAdvanceViewType(i) == TYPE_NONE) {
				NoneHolder holder = (NoneHolder)recyclerViewHolder;
				holder.descView.setText("暂无成绩数据");
			}
			else {
				ContentHolder holder = (ContentHolder)recyclerViewHolder;
				ScoreLiveDetail entry = scoreList.get(i);
				holder.rankView.setText(""+entry.getRanking());
				holder.matchernameView.setText(entry.getMatchername());
				holder.footringView.setText("环号: "+entry.getFootring());
				holder.zhidingView.setText("项 "+entry.getSpecifiedcount());
				// A nonzero count gets the blue filled badge with white text and zero gets the
				// gray style, matching the case that only toasts in zhidingClick.
				if(entry.getSpecifiedcount()!=0) {
					holder.zhidingView.setBackgroundResource(R.drawable.button_fillet_blue);
					holder.zhidingView.setTextColor(getResources().getColor(R.color.white));
				}
				else {
					holder.zhidingView.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
					holder.zhidingView.setTextColor(getResources().getColor(R.color.font_gray_737987));
				}
				// The tag is how the shared zhidingClick listener finds the tapped row's entry,
				// since the listener is attached once per holder and holders are reused for other
				// positions.
				holder.zhidingView.setTag(entry);
			}
		}

		@Override
		protected RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup viewGroup, int i) {
			// Any type other than TYPE_NONE, including -1, produces a content row.
			if(i == TYPE_NONE) {
				View view = getCBSActivity().getLayoutInflater().inflate(R.layout.item_none, viewGroup, false);
				return new NoneHolder(view);
			}
			else {
				View view = getCBSActivity().getLayoutInflater().inflate(R.layout.item_fragment_specifiedscoreall, viewGroup, false);
				return new ContentHolder(view);
			}
		}

	}

	private class ContentHolder extends RecyclerView.ViewHolder{
		private TextView rankView;
		private TextView matchernameView;
		private TextView footringView;
		private TextView zhidingView;
		public ContentHolder(View itemView){
			super(itemView);
			rankView = itemView.findViewById(R.id.item_rank);
			matchernameView = itemView.findViewById(R.id.item_matchername);
			footringView = itemView.findViewById(R.id.item_footring);
			zhidingView = itemView.findViewById(R.id.item_zhiding);
			zhidingView.setOnClickListener(zhidingClick);
		}
	}
	private boolean isRefreshing = false;
	private class NoneHolder extends RecyclerView.ViewHolder{
		public ImageView iconView;
		public TextView descView;
		public NoneHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.icon);
			descView = itemView.findViewById(R.id.desc);
		}
	}

	/**
	 * Checks run in order: a zero count only toasts; otherwise a user whose membership id equals
	 * UserMemberType.dazhong's value gets the dialog, where toHJ and toBJ both dismiss it and open
	 * MemberWebActivity; any other user opens ScoreLiveSpecifiedActivity.
	 */
	private View.OnClickListener zhidingClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag()!=null) {
				ScoreLiveDetail detail = (ScoreLiveDetail) v.getTag();
				if(detail.getSpecifiedcount()==0){
					Toast.show("暂无技能数据");
				}
				else if(UserModule.getUser().getMembershipid() == UserMemberType.dazhong.getValue()) {
					FootringSearchMemberDialogFragment fragment = new FootringSearchMemberDialogFragment();
					fragment.setTitle("开通会员即可使用");
					fragment.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener(){
						@Override
						public void toHJ(CBSDialogFragment dialog) {
							dialog.dismiss();
							Intent intent = new Intent(getContext(), MemberWebActivity.class);
							startActivity(intent);
						}

						@Override
						public void toBJ(CBSDialogFragment dialog) {
							dialog.dismiss();
							Intent intent = new Intent(getContext(), MemberWebActivity.class);
							startActivity(intent);
						}
					});
					fragment.show(getCBSActivity().getSupportFragmentManager(), "footring_member");
				}
				else {
					Intent intent = new Intent(getContext(), ScoreLiveSpecifiedActivity.class);
					// The entry travels as a Gson JSON string under scorelivedetail, alongside
					// both ids taken from the setters.
					intent.putExtra("scorelivedetail", F.getGson().toJson(detail));
					intent.putExtra("competitionid",competitionid);
					intent.putExtra("matchid",matchid);
					startActivity(intent);
				}
			}
		}
	};

	private class ScoreEntry {
		private List<ScoreLiveDetail> tops;
		private List<ScoreLiveDetail> scores;
	}

	/**
	 * Response body shape decoded by the GsonDecoder in loadData, which reads compressdata as
	 * Base64 text of the compressed score JSON.
	 */
	private class ScoreGzipEntry {
		private String compressdata;
		private int returncount;

		public String getCompressdata() {
			return compressdata;
		}

		public void setCompressdata(String compressdata) {
			this.compressdata = compressdata;
		}

		public int getReturncount() {
			return returncount;
		}

		public void setReturncount(int returncount) {
			this.returncount = returncount;
		}

	}
	private void loadData(){
		Request<ScoreGzipEntry> request = new CBSUserRequest<ScoreGzipEntry>(String.format(url_all, Global.getServerHost(), matchid, key));
		// The decoder turns the response body into ScoreGzipEntry before onSuccess runs; a null
		// entity leaves the list untouched.
		request.setDecoder(new GsonDecoder<>(new TypeToken<ScoreGzipEntry>(){}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<ScoreGzipEntry>(){
			@Override
			public void onSuccess(ScoreGzipEntry entity) {
				if(entity!=null){
					new AsyncTask(){
						@Override
						protected Object doInBackground(Object[] params) {
							// Decoding and decompression run off the UI thread and yield a JSON
							// array of ScoreLiveDetail; an empty result keeps the previous
							// scoreList rather than clearing it.
							byte[] data = Base64.decode(entity.getCompressdata(), Base64.DEFAULT);
							String json = new String(ZLibUtils.decompress(data));
							if(!TextUtils.isEmpty(json)){
								scoreList = F.getGson().fromJson(json, new TypeToken<List<ScoreLiveDetail>>(){}.getType());
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object o) {
							// Runs back on the UI thread, redrawing with whatever scoreList now
							// holds.
							myAdapter.notifyDataSetChanged();
						}
					}.execute();
				}
			}

			@Override
			public void onFailure(int statusCode, String error) {
				try {
					// Error bodies are read as ErrorResponse JSON; malformed text is caught and
					// only printed, so no toast appears in that case.
					ErrorResponse response = F.getGson().fromJson(error, ErrorResponse.class);
					Toast.show(response.getErrorMsg());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Request<ScoreGzipEntry> request, Exception exception) {
				super.onException(request, exception);
			}

		});

		Global.getHttpClient().send(request);
	}

	private void loadRefreshNo(){
		// Fetches the server's slot number as an integer and hands it to loadMore to start
		// polling.
		Request<Integer> request = new CBSUserRequest<Integer>(String.format(url_refreshno, Global.getServerHost()));
		request.setDecoder(new GsonDecoder<>(new TypeToken<Integer>(){}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<Integer>(){
			@Override
			public void onSuccess(Integer entity) {
				loadMore(entity);
			}

			@Override
			public void onFailure(int statusCode, String error) {
				try {
					ErrorResponse response = F.getGson().fromJson(error, ErrorResponse.class);
					Toast.show(response.getErrorMsg());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(Request<Integer> request, Exception exception) {
				super.onException(request, exception);
			}

		});

		Global.getHttpClient().send(request);
	}

	private void loadMore(int refreshno){
		// This check is the only exit from the self-rescheduling chain, reached once the host
		// activity is gone or finishing.
		if(getActivity() == null || getActivity().isFinishing()) return;
		// Integer division maps the current second 0 to 59 onto slots 0 to 5; at second 37 the
		// slot is 3, so a refreshno of 3 triggers loadData.
		int currrefreshno = (int)Math.floor(Calendar.getInstance().get(Calendar.SECOND)/10);
		if(currrefreshno == refreshno){
			loadData();
		}
		// Re-checks every 10000 ms with the same refreshno, so reloads happen only on checks
		// landing in the matching slot, which with a ten-second period is roughly one per minute.
		doDelayed(new DelayedTask() {
			@Override
			public void doDelayed(Bundle bundle) {
				loadMore(refreshno);
			}
		}, 10000);
	}
}
