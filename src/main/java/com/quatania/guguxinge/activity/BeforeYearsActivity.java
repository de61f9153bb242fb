/*
 * Lists the distinct years of the user's finished competitions in ascending order, and each year
 * row opens BeforeYearDetailActivity for that year. loadData fetches the finished list, collects
 * the unique "yyyy" strings into years, sorts them, and showYears rebuilds the LinearLayout from
 * them. An empty result hides the list and shows a no-past-competitions message instead.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.url.CompetitionUrl;

import java.util.ArrayList;
import java.util.List;

public class BeforeYearsActivity extends CBSActivity {
    private LinearLayout listView;
    /**
     * Holds distinct four-digit year strings and is rebuilt on each successful load.
     */
    private List<String> years = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_years);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BeforeYearsActivity.this.finish();
            }
        });

        listView = findViewById(R.id.before_years_list);
        loadData();
    }

    private void loadData() {
        // 赛事列表
        String url = CompetitionUrl.getMyCompetitionsUrl() + "?isfinished=1";
        Request request = new CBSUserUIRequest(BeforeYearsActivity.this, url);
        request.setDecoder(new GsonDecoder<List<Competition>>(new TypeToken<List<Competition>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Competition>>() {

            @Override
            public void onSuccess(List<Competition> result) {
                years.clear();
                for (Competition competition : result) {
                    String year = F.Date.format(competition.getTimestamp(), "yyyy");
                    // contains drops duplicates. Entries formatted as 2019, 2018 and 2019 give
                    // ["2019", "2018"].
                    if(!years.contains(year))
                    years.add(year);
                }
                // For each i, any later smaller year is swapped into slot i, so slot i ends with
                // the smallest remaining value and the list becomes ascending. With
                // ["2019","2018"], i=0 and j=1 compare 2019>2018 and swap, giving ["2018","2019"].
                // parseInt works here because the "yyyy" format yields digits.
                for(int i=0;i<years.size();i++){
                    for(int j=i;j<years.size();j++){
                        if(Integer.parseInt(years.get(i))>Integer.parseInt(years.get(j))){
                            String tmp = years.get(i);
                            String tmp1 = years.get(j);
                            years.set(i,tmp1);
                            years.set(j,tmp);
                        }
                    }

                    // This runs once per outer pass, so the rows are rebuilt several times. The
                    // last pass draws the fully sorted order, and removeAllViews in showYears
                    // keeps rows from piling up.
                    showYears();
                }

                // With no competitions the outer loop never runs, so showYears is never called and
                // this branch supplies the empty message.
                if(result.size()==0){
                    listView.setVisibility(View.GONE);
                    TextView descView = (TextView) findViewById(R.id.desc);
                    descView.setText("暂无往期比赛");
                }


            }

            @Override
            public void onFailure(int code, String message) {
                // The error body is parsed as JSON and its message toasted.
                ErrorResponse errorResponse = new Gson().fromJson(message, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取列表失败");
            }

        });
        Global.getHttpClient().send(request);
    }

    private void showYears() {
        // Existing rows are removed first so that each call draws the list from scratch.
        listView.removeAllViews();
        if (years.size() != 0) {
            // year is final so each row's click listener keeps its own value.
            for (final String year : years) {
                View view = getLayoutInflater().inflate(R.layout.item_before_years, listView, false);
                TextView nameView = (TextView) view.findViewById(R.id.item_name);
                nameView.setText(year + "年赛事");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BeforeYearsActivity.this, BeforeYearDetailActivity.class);
                        // The "year" key matches the extra BeforeYearDetailActivity reads, and the
                        // value is the same four-digit string it compares against.
                        intent.putExtra("year", year);
                        startActivity(intent);
                    }
                });
                listView.addView(view);
            }
        }
    }
}
