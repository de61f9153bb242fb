/*
 * Shows the entries submitted for one competition in a table with a fixed header row and a fixed
 * first column, split into pages of 500 rows. onCreate reads the competition id from the launching
 * intent, wires the back, search and paging controls, then sends one HTTP request whose body
 * ApplicationDecoder streams into CompetitionApplication objects. fillTable turns those into
 * five-value rows in dataSource and resets the paging state. MyAdapter reads dataSource together
 * with page and maxpage on each redraw, so every paging control only changes page and asks the
 * adapter to refresh. On every request outcome loading stops and a one-time tip dialog may appear.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CompetitionApplicationActivity extends CBSActivity {
    /**
     * Format template that loadData fills with the server host (%s) and the competition id (%d).
     */
    private String url = "%s/bi/api/v1/competitionapplications?competitionid=%d";

    private LoadingFrameLayout loadingView;
    private TextView nextView;
    private TextView previousView;
    private TextView pageView;
    private RuntimeCache runtimeCache;

    private TableFixHeaders tableView;
    /**
     * -1 means no valid id; onCreate closes the screen for any negative value, including a missing
     * extra.
     */
    private int competitionid = -1;
    /**
     * Header texts in the same order as the five cells fillTable writes per row; index 0 heads the
     * fixed left column, which the table addresses as column -1.
     */
    private String[] tableTitles = new String[]{
            "会员编号", "参赛名", "足环号", "羽色", "隶属协会"
    };
    /**
     * One inner list per entry, five display values each, cleared and refilled by fillTable.
     */
    private List<List> dataSource = new ArrayList<>();
    private MyAdapter myAdapter = new MyAdapter();
    private boolean rankOrderAsc = true;

    /**
     * Zero-based index of the page on screen; MyAdapter offsets row lookups by page * 500 and the
     * label shows page + 1.
     */
    private int page = 0;
    /**
     * Zero-based index of the last page, computed in fillTable; the next button and the page
     * dialog use it as the upper bound.
     */
    private int maxpage = 0;

    /**
     * JSON key names matched by ApplicationDecoder; tcompetitionid is also the intent extra key
     * read here and passed on to the search screen.
     */
    private static final String tcompetitionid = "competitionid";
    private static final String id = "id";
    private static final String phonenumber = "phonenumber";
    private static final String matchername = "matchername";
    private static final String footring = "footring";
    private static final String feathercolor = "feathercolor";
    private static final String matcherbh = "matcherbh";
    private static final String association = "association";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_application);
        // Cache that showFirst reads and writes to remember whether the table tip has been shown.
        runtimeCache = new RuntimeCache(this, "tip");

        tableView = (TableFixHeaders) findViewById(R.id.matchscore_table);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);

        previousView = (TextView) findViewById(R.id.matchscore_previous);
        nextView = (TextView) findViewById(R.id.matchscore_next);
        pageView = (TextView) findViewById(R.id.matchscore_page);

        competitionid = getIntent().getIntExtra(tcompetitionid, -1);
        // Returns before any listener or request is set up, so the rest of onCreate can rely on a
        // non-negative id.
        if (competitionid < 0) {
            Toast.show("赛事id错误, 请重试");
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
                // The search screen receives the same competition id under the same extra key.
                Intent intent = new Intent(CompetitionApplicationActivity.this, CompetitionApplicationSearchActivity.class);
                intent.putExtra(tcompetitionid, competitionid);
                startActivity(intent);
            }
        });

        tableView.setAdapter(myAdapter);

        previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps page at 0 or above.
                if (page <= 0) {
                    Toast.show("当前已是第一页");
                    return;
                }
                page--;
                pageView.setText("第" + (page + 1) + "页");
                // Only page changes here; notifyDataSetChanged makes MyAdapter recompute the row
                // count and the cell offsets, and scrolling to the origin starts the new page at
                // its first row.
                myAdapter.notifyDataSetChanged();
                tableView.scrollTo(0, 0);
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound is maxpage, a zero-based index and not a page count: with 1200 rows
                // maxpage is 2, so this button stops on the third page.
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
            public void onClick(View view) {
                PageChooseDialogFragment dialogFragment = new PageChooseDialogFragment();
                // maxpage + 1 is the number of pages, for example 3 for 1200 rows.
                dialogFragment.setPages(maxpage + 1);
                dialogFragment.setClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                    @Override
                    public void onClick(CBSDialogFragment dialogFragment) {
                        // The dialog's value is stored directly as the zero-based page index and
                        // the refresh then follows the same steps as the arrow buttons.
                        page = ((PageChooseDialogFragment) dialogFragment).getPage();
                        pageView.setText("第" + (page + 1) + "页");
                        myAdapter.notifyDataSetChanged();
                        tableView.scrollTo(0, 0);
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "pages");
            }
        });

        // The loading overlay goes up before the request, and every response callback takes it
        // down.
        loadingView.startLoading();
        loadData();
    }

    private void loadData() {
        // The URL is formatted once per call; ApplicationDecoder turns the body into a
        // List<CompetitionApplication>, which reaches onSuccess.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), competitionid))
                .setDecoder(new ApplicationDecoder())
                .setResponseHandler(new SimpleResponseHandler<List<CompetitionApplication>>() {
                    @Override
                    public void onSuccess(List<CompetitionApplication> data) {
                        fillTable(data);
                        loadingView.stopLoading();
                        showFirst();
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        // Parses the error text as a JSON ErrorResponse and shows its message; the
                        // table keeps whatever rows it held before.
                        Toast.show(new Gson().fromJson(error, ErrorResponse.class).getErrorMsg());
                        loadingView.stopLoading();
                        showFirst();
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        // Base handling runs first, then the same cleanup as the other two
                        // outcomes.
                        super.onException(request, e);
                        loadingView.stopLoading();
                        showFirst();
                    }
                });
        Global.getHttpClient().send(request);
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Builds one row per entry in response order. Each row starts as five "-" placeholders that
     * the getters then overwrite, in the column order of tableTitles.
     */
    private void fillTable(List<CompetitionApplication> competitionApplications) {
        dataSource.clear();
        for (CompetitionApplication competitionApplication : competitionApplications) {
            List list = new ArrayList(5);
            for (int i = 0; i < 5; i++) {
                list.add("-");
            }
            list.set(0, competitionApplication.getMatcherbh());
            list.set(1, competitionApplication.getMatchername());
            list.set(2, competitionApplication.getFootring());
            list.set(3, competitionApplication.getFeathercolor());
            list.set(4, competitionApplication.getAssociation());
            dataSource.add(list);
        }
        // 500 rows per page; maxpage is the zero-based index of the last page
        maxpage = dataSource.size() / 500;
        // An exact multiple of 500 leaves no partial last page: 1000 rows give 1000 / 500 = 2,
        // minus 1, so maxpage is 1. 1001 rows keep maxpage at 2, and an empty list gives 0 - 1 =
        // -1.
        if (dataSource.size() % 500 == 0) {
            maxpage = maxpage - 1;
        }
        // A new data set always opens on page 0, so the old page index is not reused against the
        // new row count.
        page = 0;
        pageView.setText("第" + (page + 1) + "页");
        myAdapter.notifyDataSetChanged();
        tableView.scrollTo(0, 0);
    }

    /**
     * Shows TablesImageDialogFragment only while the TableFirstCache flag is false, then stores
     * true so later calls skip it; the cast expects the cache to hold a Boolean.
     */
    private void showFirst() {
        Boolean tf = (Boolean) runtimeCache.getValue(TableFirstCache.class);
        if (!tf) {
            // No dialog is shown once the activity is finishing, for example after the user left
            // while the request ran; the flag then stays false, so the tip can appear on a later
            // visit.
            if (isFinishing()) {
                return;
            }
            new TablesImageDialogFragment().show(getSupportFragmentManager(), "first");
            runtimeCache.setValue(TableFirstCache.class, true);
        }
    }


    /**
     * Streams the body as a JSON array of objects with a JsonReader instead of mapping it through
     * Gson; each object becomes one CompetitionApplication.
     */
    private static class ApplicationDecoder implements Decoder {
        @Override
        public Object decode(ResponseBody responseBody) throws IOException {
            List<CompetitionApplication> list = new ArrayList<>();
            JsonReader jsonReader = new JsonReader(new InputStreamReader(responseBody.byteStream()));
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();
                CompetitionApplication competitionApplication = new CompetitionApplication();
                // Keys may come in any order. id and competitionid are read as ints and the other
                // known keys as strings, while unknown keys are skipped so extra fields do not
                // stop parsing.
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    if (id.equals(name)) {
                        competitionApplication.setId(jsonReader.nextInt());
                    } else if (tcompetitionid.equals(name)) {
                        competitionApplication.setCompetitionid(jsonReader.nextInt());
                    } else if (phonenumber.equals(name)) {
                        competitionApplication.setPhonenumber(jsonReader.nextString());
                    } else if (matchername.equals(name)) {
                        competitionApplication.setMatchername(jsonReader.nextString());
                    } else if (footring.equals(name)) {
                        competitionApplication.setFootring(jsonReader.nextString());
                    } else if (feathercolor.equals(name)) {
                        competitionApplication.setFeathercolor(jsonReader.nextString());
                    } else if (matcherbh.equals(name)) {
                        competitionApplication.setMatcherbh(jsonReader.nextString());
                    } else if (association.equals(name)) {
                        competitionApplication.setAssociation(jsonReader.nextString());
                    } else {
                        jsonReader.skipValue();
                    }
                }
                list.add(competitionApplication);
                jsonReader.endObject();
            }
            jsonReader.endArray();
            return list;
        }

        @Override
        public String desc(Object o) {
            return "an array";
        }
    }


    /**
     * Serves one page of dataSource to TableFixHeaders, which passes row -1 for the fixed header
     * row and column -1 for the fixed left column.
     */
    private class MyAdapter extends BaseTableAdapter {
        private static final int ViewTypeHeader = 0;
        private static final int ViewTypeContent = 1;

        @Override
        public int getRowCount() {
            // Up to 500 rows fit on one page, so the whole list is returned. Above that, the last
            // page holds the remainder: with 1200 rows, page 2 gives 1200 % 500 = 200 rows and
            // every other page gives 500.
            if (dataSource.size() > 500) {
                if (page >= maxpage && dataSource.size() % 500 != 0) {
                    return dataSource.size() % 500;
                } else {
                    return 500;
                }
            } else {
                return dataSource.size();
            }
        }

        @Override
        public int getColumnCount() {
            // Four scrollable columns; the fifth value, at index 0, sits in the fixed column -1.
            return tableTitles.length - 1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view;
            int itemViewType = getItemViewType(row, column);
            if (itemViewType == ViewTypeHeader) {
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.table_competitionscore_header, parent, false);
                } else {
                    view = convertView;
                }
                TextView textView = (TextView) view.findViewById(R.id.table_competitionscore_header);
                // column + 1 maps table columns -1..3 onto array indexes 0..4.
                textView.setText(tableTitles[column + 1]);
            } else {
                if (convertView == null) {
                    view = getLayoutInflater().inflate(R.layout.table_competitionscore_content, parent, false);
                } else {
                    view = convertView;
                }
                TextView textView = (TextView) view.findViewById(R.id.table_competitionscore_content);
                // Row counts from the top of the page, so page 1, row 3 reads dataSource index
                // 503.
                textView.setText(dataSource.get(page * 500 + row).get(column + 1).toString());
            }
            if (itemViewType != ViewTypeHeader) {
                // Alternating row colours use the on-page row, so every page starts with a white
                // row; header cells keep the layout's background.
                view.setBackgroundColor((row % 2 == 0) ? Color.WHITE : Color.rgb(243, 245, 249));
            }
            return view;
        }

        @Override
        public int getWidth(int column) {
            // The fixed column and column 0 share one width, column 1 has its own, and columns 2
            // and 3 use a third.
            if (column == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
            } else if (column == 0) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth1);
            } else if (column == 1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellwidth3);
            } else {
                return getResources().getDimensionPixelSize(R.dimen.competitionscore_cellwidth2);
            }
        }

        @Override
        public int getHeight(int row) {
            // The header row has its own height, and all body rows share a second one.
            if (row == -1) {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight1);
            } else {
                return getResources().getDimensionPixelSize(R.dimen.matchscore_cellheight2);

            }
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Only row -1 is a header; body cells in the fixed left column use the content layout
            // too.
            if (row == -1) {
                return ViewTypeHeader;
            } else {
                return ViewTypeContent;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two type constants, so convertView always comes from the same layout as
            // the cell it is reused for.
            return 2;
        }
    }

}
