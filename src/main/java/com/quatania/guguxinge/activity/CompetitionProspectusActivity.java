/*
 * Shows a competition prospectus for the subject id passed in the launching intent. Each time the
 * activity resumes it requests the competition details and the comment count, then fills the
 * title, time, organizer, counter and embedded web page. The decoded competition is kept in a
 * field that the share action in the "more" popup reads, so sharing works only after a detail
 * request has succeeded. The popup's comment entry opens the discussion list for the same subject
 * id. onCreate binds every view before onResume calls loadData, and onDestroy blanks the web view
 * if it was ever bound.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.nospacetextview.NoSpaceTextView;
import com.renvivex.widget.webview.WebView;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.News;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.quatania.guguxinge.url.ShareUrl;
import com.quatania.guguxinge.url.WebViewUrl;

public class CompetitionProspectusActivity extends CBSActivity {
	private static final String TAG=CompetitionProspectusActivity.class.getName();
	private TextView timeView,organizerView;
	private NoSpaceTextView titleView;
	private WebView contentView; 
	private int competitionId;
	private TextView commentsnumView;
	/**
	 * Format arguments are server host, forum id and subject id; loadData passes forum 1, the same
	 * forum the discussion screens return. For host "h" and subject 12 this gives
	 * "h/social/api/v1/forums/1/subjects/12/comments".
	 */
	private String url_commentsnum="%s/social/api/v1/forums/%d/subjects/%d/comments";
	/**
	 * Stays null until a detail request succeeds; share checks it, and display runs only after it
	 * is set.
	 */
	private Competition competition=null;
	@Override
	protected boolean enableGesture() {
		return false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.item_competition_prospectus);		
		
		 // A missing "subjectId" extra yields the default -1, which is rejected: an error toast
		 // shows and the activity finishes before any view is bound, so contentView stays null.
		 if((competitionId=getIntent().getIntExtra("subjectId", -1))==-1){
		    	Toast.show("参数错误");
		    	finish();
		    	return;
		 }
		    
	    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		titleView = (NoSpaceTextView) findViewById(R.id.item_competition_prospectus_title);
		
		commentsnumView=(TextView) findViewById(R.id.commentsnumView);
		
		timeView = (TextView) findViewById(R.id.item_competition_prospectus_time);
		
		organizerView = (TextView) findViewById(R.id.item_competition_prospectus_organizer);
			
	    contentView = (WebView) findViewById(R.id.item_competition_prospectus_content);		
	    // Enables zoom controls and a wide viewport for the prospectus page that display loads.
	    contentView.getSettings().setSupportZoom(true);	    	    
	    contentView.getSettings().setUseWideViewPort(true);
	    contentView.getSettings().setBuiltInZoomControls(true);
	    
	    findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new popup and new listeners are built on every tap of "more"; the last
				// constructor argument makes the popup focusable.
				final View popupview = getLayoutInflater().inflate(
								R.layout.popupwindow_news_detail, null);
				final PopupWindow popupWindow = new PopupWindow(popupview,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,true);
				 TextView commentView=(TextView)popupview.findViewById(R.id.news_detail_comment);
				 TextView collectionView=(TextView)popupview.findViewById(R.id.news_detail_tocollection);
				 TextView shareView=(TextView)popupview.findViewById(R.id.news_detail_share);
                 // The popup layout is shared with news detail; its collection entry is hidden
                 // here, leaving comment and share.
                 collectionView.setVisibility(View.GONE);
                

				commentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CompetitionProspectusActivity.this, CompetitionProspectusDiscussionListActivity.class);
				    	// Forwards the id under the same "subjectId" key this activity reads.
				    	intent.putExtra("subjectId", competitionId);
				    	startActivity(intent);
						popupWindow.dismiss();
						
					}
				});
				
                shareView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Share needs the loaded competition for its title and id; before that the
						// tap does nothing and the popup stays open.
						if(competition!=null){
							Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
							LinkShareMessage message=new LinkShareMessage().setContent(competition.getTitle())
							.setUrl(ShareUrl.getCompetitionUrl(competition.getId())).setImageBitmap(bitmap);
							DiscussionModule.getShareService().share(CompetitionProspectusActivity.this, 7, message);
							popupWindow.dismiss();
						}
						
						
					}
				});

				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set, holding a null bitmap so nothing is drawn, so that
				// with outside touches enabled a tap outside the popup dismisses it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable(
						getResources(), (Bitmap) null));
				popupWindow.showAsDropDown(
						findViewById(R.id.image_more), 0, 0);
				
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the details and comment count, for example after
		// returning from the discussion list.
		loadData();
		
	}
	
	/**
	 * Sends two independent requests whose responses may arrive in either order; each one updates
	 * different views.
	 */
	private void loadData(){
		//请求详情数据
		Request request=new CBSUserUIRequest(this,CompetitionUrl.getCompetitionDetailUrl(competitionId));
		request.setDecoder(new GsonDecoder(new TypeToken<Competition>(){}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<Competition>(){

			@Override
			public void onSuccess(Competition c) {
				// A null decoded body leaves the previous competition and views unchanged.
				if(c!=null){
					competition=c;
					display();
				}
				
			}

			@Override
			public void onFailure(int errorCode, String message) {
				Toast.show("获取详情失败");
					
			}
			@Override
			public void onException(Request request,Exception e) {
				super.onException(request, e);
				Toast.show("获取详情失败");
				}		
		});
		Global.getHttpClient().send(request);
		
		
		//请求评论数
		final Request request1=new CBSUserRequest(String.format(url_commentsnum,Global.getServerHost(),1,competitionId));		
		request1.setDecoder(new GsonDecoder(new TypeToken<News>(){}.getType()));
		request1.setResponseHandler(new ResponseHandler(){
			@Override
			public void onResponse(Response response) {
				String count=response.getHeaders().get("count");
				// A missing or empty header hides the counter instead of showing an empty one.
				if(!TextUtils.isEmpty(count)){
					commentsnumView.setText(count);
					commentsnumView.setVisibility(View.VISIBLE);
				}else{
					commentsnumView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onException(Request request, Exception e) {
				Toast.show("获取数据失败");
				
			}	
		});
		Global.getHttpClient().send(request1);
	}
	
	private void display(){
	    
		titleView.setText(competition.getConstitutiontitle());
		// Formats the timestamp as year-month-day and 24-hour hours:minutes.
		timeView.setText(F.Date.format(competition.getTimestamp(),"yyyy-MM-dd HH:mm"));
	    organizerView.setText(competition.getOrganizer().getNickName());
	    
		String url=competition.getConstitutionurl();
		// Only a non-empty constitution URL is loaded; otherwise the web view keeps whatever it
		// showed before.
		if(url!=null&&!url.equals("")){
			url=WebViewUrl.getCompetitionUrl(competition.getConstitutionurl())+"?cbszoom=1";
			contentView.loadUrl(url);			
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// contentView is not set when onCreate bails out early
		if(contentView!=null){
			// Replacing the page with about:blank stops the loaded prospectus page when the
			// activity is torn down.
			contentView.loadUrl("about:blank");
		}
	}
	
}
