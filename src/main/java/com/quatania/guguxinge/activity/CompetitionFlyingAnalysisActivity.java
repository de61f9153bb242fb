/*
 * Fetches flight analysis data for one competition and foot ring, filters it, and draws the bird's
 * speed line and the winner's speed line on one chart. onCreate reads the intent extras, binds the
 * views and calls loadData. On success, loadData stores the response's competition and score lists
 * and calls display. display sorts the matches, keeps at most one ranked score per match, builds
 * the x labels, distances and totals, wires the toggle buttons and then calls drawLine. Each
 * drawLine call builds a fresh chart through initSingleLineChart and initDataStyle. The chart
 * formatters look up scores, winnerscores and xdistances by the same point index, and they read
 * chartStatus, showmine and showchampion at draw time.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.ImageShareMessage;
import com.renvivex.utils.Graphics;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.Match;
import com.quatania.guguxinge.entry.Score;
import com.quatania.guguxinge.ui.NumberAnimTextView;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.liulishuo.magicprogresswidget.MagicProgressCircle;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CompetitionFlyingAnalysisActivity extends CBSActivity {
    private int competitionid;
    private String footring;
    private String matcherName;
    private String matcherBh;
    /**
     * Template filled by loadData with the server host, the competition id (through %d) and the
     * foot ring (through %s).
     */
    private String url = "%s/bi/api/v1/flyingdataanalysis?competitionid=%d&footring=%s";
    /**
     * One axis label per kept score, in chart order; the x axis formatter indexes it with the
     * point's x value.
     */
    private List<String> xLabels = new ArrayList<>();
    /**
     * Match distance in kilometres for each kept score, in the same order as scores; the
     * time-difference formatter multiplies it by 1000.
     */
    private List<Integer> xdistances = new ArrayList<>();
    private Competition competition;
    /**
     * Both lists are replaced in display by filtered copies, so after display they hold only what
     * the chart draws.
     */
    private List<Score> winnerscores;
    private List<Score> scores;
    private FrameLayout containView;
    private TextView competitionNameView;
    private TextView matcherNameView;
    private TextView footringView;
    private LinearLayout matcherbhllView;
    private TextView matcherbhtvView;
    private NumberAnimTextView alldistanceView;
    private NumberAnimTextView avgspeedView;
    private TextView switchView;
    private LineChart mLineChart;
    /**
     * 1 shows speeds as point labels and 2 shows time differences; the switch button flips between
     * them.
     */
    private int chartStatus = 1;
    /**
     * Stays true until the first chart is drawn, so the two-second X animation runs once.
     */
    private boolean chartAnim = true;
    /**
     * Decides whether the winner's line draws its value labels; the line itself is always drawn.
     */
    private boolean showchampion = true;
    private boolean showmine = true;
    private View championBar;
    private View mineBar;
    private MagicProgressCircle magicProgressCircle;

    /**
     * 关闭手势操作
     */
    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_flyinganalysis);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Falls back to -1 when the extra is missing; the value goes into the request URL
        // unchanged.
        competitionid = getIntent().getIntExtra("competitionid", -1);
        footring = getIntent().getStringExtra("footring");
        matcherName = getIntent().getStringExtra("name");
        // Normalised to an empty string so display can call equals on it without a null check.
        matcherBh = TextUtils.isEmpty(getIntent().getStringExtra("bh")) ? "" : getIntent().getStringExtra("bh");
        ImageView iv_icon = (ImageView) findViewById(R.id.title_icon);
        ImageView iv_share_icon = (ImageView) findViewById(R.id.share_icon);
        // Both title icons load the launcher image through MyImageViewTarget, passing 6dp
        // converted to pixels.
        Glide.with(this).load(R.mipmap.ic_launcher_old).asBitmap().into(new MyImageViewTarget(iv_icon, CommonUtil.dip2px(this, 6f)));
        Glide.with(this).load(R.mipmap.ic_launcher_old).asBitmap().into(new MyImageViewTarget(iv_share_icon, CommonUtil.dip2px(this, 6f)));
        containView = (FrameLayout) findViewById(R.id.flying_analysis_chart_container);
        competitionNameView = (TextView) findViewById(R.id.flying_analysis_competitionname);
        matcherNameView = (TextView) findViewById(R.id.flying_analysis_matchername);
        footringView = (TextView) findViewById(R.id.flying_analysis_footring);
        matcherbhllView = (LinearLayout) findViewById(R.id.flying_analysis_matcherbh_ll);
        matcherbhtvView = (TextView) findViewById(R.id.flying_analysis_matcherbh_tv);
        alldistanceView = (NumberAnimTextView) findViewById(R.id.flying_analysis_alldistance);
        avgspeedView = (NumberAnimTextView) findViewById(R.id.flying_analysis_avgspeed);
        switchView = (TextView) findViewById(R.id.flying_analysis_chart_switch);
        magicProgressCircle = (MagicProgressCircle) findViewById(R.id.flying_analysis_mpc);
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(footring + " 飞行数据分析");
        findViewById(R.id.title_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the root layout and the share footer to bitmaps and stacks the footer
                // directly under the page. For example, a 1080x1900 root and a 1080x300 footer
                // give a 1080x2200 image with the footer drawn at y=1900.
                Bitmap shouye = Graphics.view2Bitmap((LinearLayout) findViewById(R.id.root));
                Bitmap share = Graphics.view2Bitmap((LinearLayout) findViewById(R.id.share_container));
                //拼起来 宽大，高大，原图，share放原图下
                Bitmap sharetop = Bitmap.createBitmap(shouye.getWidth(), shouye.getHeight() + share.getHeight(), Bitmap.Config.ARGB_8888);
                sharetop = Graphics.modifyImageAddAtPosition(sharetop, shouye, 0, 0);
                sharetop = Graphics.modifyImageAddAtPosition(sharetop, share, 0, shouye.getHeight());
                ImageShareMessage imageShareMessage = new ImageShareMessage().setImageBitmap(sharetop);
                DiscussionModule.getShareService().share(CompetitionFlyingAnalysisActivity.this, 7, imageShareMessage);
            }
        });
        championBar = findViewById(R.id.showchampion_bar);
        mineBar = findViewById(R.id.showmine_bar);
        // Runs after every view is bound, because the success callback writes straight into those
        // views.
        loadData();
    }

    /**
     * Builds an authenticated request, decodes the JSON body into FlyAnalysis and sends it through
     * the shared client; the failure handler does nothing, so the layout keeps its initial
     * contents.
     */
    private void loadData() {
        Request request = new CBSUserRequest(String.format(
                url,
                Global.getServerHost(),
                competitionid,
                footring));
        request.setDecoder(new GsonDecoder(new TypeToken<FlyAnalysis>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<FlyAnalysis>() {
            @Override
            public void onSuccess(FlyAnalysis o) {
                // The fields must be set before display runs, because display and the chart
                // formatters read them rather than the response object.
                competition = o.getCompetition();
                winnerscores = o.getWinnerscores();
                scores = o.getScores();
                display();
            }

            @Override
            public void onFailure(int status, String error) {
            }
        });
        Global.getHttpClient().send(request);
    }

    private void display() {
        xdistances = new ArrayList<>();
        // Orders matches by latest score timestamp, newest first; for example, timestamps 100, 300
        // and 200 sort to 300, 200, 100.
        Comparator<Match> comparator = new Comparator<Match>() {
            public int compare(Match s1, Match s2) {
                if (s1.getLatestscoretimestamp() < s2.getLatestscoretimestamp()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };
        Collections.sort(competition.getMatches(), comparator);
        List<Score> tmpscores = new ArrayList<>();
        double allspeed = 0;
        int speedtimes = 0;
        int alldistance = 0;
        // For each match in that order, takes the first score with the same match id, a non-empty
        // speed and a non-zero ranking, then breaks. So each match adds at most one chart point,
        // and a match with no such score adds none.
        for (int i = 0; i <= competition.getMatches().size() - 1; i++) {
            for (int j = 0; j <= scores.size() - 1; j++) {
                if (scores.get(j).getMatchid() == competition.getMatches().get(i).getId() && !scores.get(j).getSpeed().equals("") && scores.get(j).getRanking() != 0) {
                    // 分速超过2500时按2500显示，且不计入平均分速
                    if (Double.parseDouble(scores.get(j).getSpeed()) > 2500) {
                        scores.get(j).setSpeed("2500");
                    } else {
                        Double speed = Double.parseDouble(scores.get(j).getSpeed());
                        if (speed != 0) {
                            allspeed += speed;
                            speedtimes++;
                        }
                    }
                    tmpscores.add(scores.get(j));
                    // A 500 km race ranked 3rd gives the label "500公里 (3名)".
                    xLabels.add(competition.getMatches().get(i).getDistance() + "公里" + " (" + scores.get(j).getRanking() + "名)");
                    xdistances.add(competition.getMatches().get(i).getDistance());
                    // Total distance counts only matches that produced a point.
                    alldistance = alldistance + competition.getMatches().get(i).getDistance();
                    break;
                }
            }
        }
        scores = tmpscores;
        List<Score> tmpscores2 = new ArrayList<>();
        // For each kept score, appends every winner score with the same match id, clamped at 2500
        // like the bird's own speeds, so the winner line follows the bird's point order.
        for (int i = 0; i <= scores.size() - 1; i++) {
            for (int k = 0; k <= winnerscores.size() - 1; k++) {
                if (scores.get(i).getMatchid() == winnerscores.get(k).getMatchid()) {
                    if (Double.parseDouble(winnerscores.get(k).getSpeed()) > 2500) {
                        winnerscores.get(k).setSpeed("2500");
                    }
                    tmpscores2.add(winnerscores.get(k));
                }
            }
        }
        winnerscores = tmpscores2;
        competitionNameView.setText(competition.getTitle());
        footringView.setText(footring);
        matcherNameView.setText(matcherName);
        // The number row is shown only when a non-empty number was passed in.
        if (!matcherBh.equals("")) {
            matcherbhllView.setVisibility(View.VISIBLE);
            matcherbhtvView.setText(matcherBh);
        }
        // With some distance, the ring and the total animate over 2000 ms and the average is shown
        // to four decimals. Otherwise the screen shows static "0" and "-".
        if (alldistance != 0) {
            magicProgressCircle.setSmoothPercent(1f, 2000);
            alldistanceView.setDuration(2000);
            alldistanceView.setNumberString(alldistance + "");
            avgspeedView.setNumberString(String.format("%.4f", (allspeed / speedtimes)));
        } else {
            magicProgressCircle.setPercent(1f);
            alldistanceView.setText("0");
            avgspeedView.setText("-");
        }
        // Flipping the chart mode also makes both lines' labels visible again and restores the bar
        // colours before redrawing.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chartStatus == 1) {
                    chartStatus = chartStatus + 1;
                    switchView.setText("切换显示：时间差");
                } else if (chartStatus == 2) {
                    chartStatus = 1;
                    switchView.setText("切换显示：分速");
                }
                showchampion = true;
                showmine = true;
                championBar.setBackgroundColor(getResources().getColor(R.color.font_red_f24040));
                mineBar.setBackgroundColor(getResources().getColor(R.color.font_blue_428de1));
                drawLine(chartStatus);
            }
        });
        // Each toggle flips its flag, greys or recolours its bar, and redraws in the current mode.
        findViewById(R.id.flying_analysis_showchampion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showchampion) {
                    showchampion = false;
                    championBar.setBackgroundColor(getResources().getColor(R.color.font_gray_bbb));
                } else {
                    showchampion = true;
                    championBar.setBackgroundColor(getResources().getColor(R.color.font_red_f24040));
                }
                drawLine(chartStatus);
            }
        });
        findViewById(R.id.flying_analysis_showmine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showmine) {
                    showmine = false;
                    mineBar.setBackgroundColor(getResources().getColor(R.color.font_gray_bbb));
                } else {
                    showmine = true;
                    mineBar.setBackgroundColor(getResources().getColor(R.color.font_blue_428de1));
                }
                drawLine(chartStatus);
            }
        });
        // The first draw is always in speed mode, matching the initial chartStatus.
        drawLine(1);
    }

    /**
     * Replaces the container's content with a new chart on every call, so no data sets or
     * formatters from an earlier mode remain. Each entry has x = index, y = speed and data =
     * index; the formatters use that index to look up scores, winnerscores and xdistances.
     */
    private void drawLine(int status) {
        mLineChart = new LineChart(this);
        mLineChart.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        containView.removeAllViews();
        containView.addView(mLineChart);
        Description description = mLineChart.getDescription();
        description.setEnabled(false);
        mLineChart.setHighlightPerTapEnabled(false);//设置十字显示需要被触发的在曲线范围内的touch
        mLineChart.setHighlightPerDragEnabled(false);//设置十字显示需要被触发的在曲线范围内的drag

        ArrayList<Entry> values1 = new ArrayList<>();
        for (int i = 0; i <= scores.size() - 1; i++) {
            Score s = scores.get(i);
            if (i == 0) {
                values1.add(new Entry(0f, Float.parseFloat(s.getSpeed()), i));
            } else {
                values1.add(new Entry(i, Float.parseFloat(s.getSpeed()), i));
            }
        }
        ArrayList<Entry> values2 = new ArrayList<>();
        // Largest winner speed, used to size the y axis; with no winner scores it stays 0, which
        // gives the 1500 ceiling.
        float s2max = 0;
        for (int i = 0; i <= winnerscores.size() - 1; i++) {
            Score s2 = winnerscores.get(i);
            if (i == 0) {
                values2.add(new Entry(0f, Float.parseFloat(s2.getSpeed()), i));
            } else {
                values2.add(new Entry(i, Float.parseFloat(s2.getSpeed()), i));
            }
            if (Float.parseFloat(s2.getSpeed()) > s2max) {
                s2max = Float.parseFloat(s2.getSpeed());
            }
        }
        initSingleLineChart(mLineChart, values1, values2, s2max, status);
    }

    /**
     * The own line is blue and the winner line red. status is captured by the own line's
     * formatter, so every label reflects the mode at draw time.
     */
    public void initSingleLineChart(LineChart mLineChart, ArrayList<Entry> values1, ArrayList<Entry> values2, float maxSpeed, int status) {
        initDataStyle(mLineChart, values1.size(), maxSpeed);
        LineDataSet set1;
        set1 = new LineDataSet(values1, "score");
        set1.setColor(0xff428de1);
        set1.setCircleColor(0xff428de1);
        set1.setCircleColorHole(0xffffffff);
        set1.setValueTextSize(14f);
        set1.setCircleSize(4f);
        if (!showmine) {
            set1.setDrawValues(false);//不显示在线上的值
        } else {
            set1.setDrawValues(true);
        }
        set1.setValueTextColor(0xff428de1);
        set1.setLineWidth(2f);
        set1.setCircleHoleRadius(2f);
        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                Score s = scores.get((int) entry.getData());
                Score s2 = winnerscores.get((int) entry.getData());
                // Time for each flight is distance in metres divided by speed; the winner's time
                // minus the own time, divided by 60, is shown in three sexagesimal fields.
                // Example: 500 km at 1250 and 1400 gives 400 and about 357.14, a difference of
                // -42.857, then -0.714, then "-00:42:51". If parsing throws, cha stays 0 and the
                // label is "00:00:00".
                if (status == 2) { // 时间差
                    double cha = 0;
                    try {
                        double ticheng = 1000.0;//公里
                        double distance = xdistances.get((int) entry.getData()) * ticheng;
                        double myluxianfensudu = Double.parseDouble(s.getSpeed());
                        double keyifensu = Double.parseDouble(s2.getSpeed());
                        double myshijian = distance / myluxianfensudu;
                        double keyishijian = distance / keyifensu;
                        cha = keyishijian - myshijian;
                        cha = cha / 60;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return convertToSexagesimal(cha);
                } else {
                    // FLOOR rounding truncates to one decimal, so 1234.56 shows as "1,234.5". A
                    // clamped 2500 shows as "≥2,500.0".
                    DecimalFormat df = new DecimalFormat("#,##0.0");
                    df.setRoundingMode(RoundingMode.FLOOR);
                    if (value >= 2500) {
                        return "≥" + df.format(Double.parseDouble(s.getSpeed()));
                    } else {
                        return df.format(Double.parseDouble(s.getSpeed()));
                    }
                }
            }
        });
        LineDataSet set2;
        set2 = new LineDataSet(values2, "score");
        set2.setColor(0xfff24040);
        set2.setCircleColor(0xfff24040);
        set2.setCircleColorHole(0xffffffff);
        set2.setValueTextSize(14f);
        set2.setCircleSize(4f);
        // In time-difference mode the winner line has no labels, because the difference is already
        // written on the own line.
        if (status != 2) {
            if (showchampion) {
                set2.setDrawValues(true);
            } else {
                set2.setDrawValues(false);//不显示在线上的值
            }
        } else {
            set2.setDrawValues(false);//不显示在线上的值
        }
        set2.setValueTextColor(0xfff24040);
        set2.setLineWidth(2f);
        set2.setCircleHoleRadius(2f);
        set2.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                Score s2 = winnerscores.get((int) entry.getData());
                DecimalFormat df = new DecimalFormat("#,##0.0");
                df.setRoundingMode(RoundingMode.FLOOR);
                if (value >= 2500) {
                    return "≥" + df.format(Double.parseDouble(s2.getSpeed()));
                } else {
                    return df.format(Double.parseDouble(s2.getSpeed()));
                }
            }
        });
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        // An empty list adds no data set, so the chart simply has no line for it.
        if (values1.size() > 0) {
            dataSets.add(set1); // 添加第一个图表的数据
        }
        if (values2.size() > 0) {
            dataSets.add(set2); // 添加第二个图表的数据
        }
        LineData data = new LineData(dataSets);
        if (chartAnim) {                //仅首次绘制时播放动画
            mLineChart.animateX(2000);
            chartAnim = false;
        }
        mLineChart.setData(data);
        mLineChart.resetZoom();//取消变焦效果
        mLineChart.getXAxis().resetAxisMaximum();
        // With five or more points, the viewport spans four x intervals and the rest is reached by
        // dragging.
        if (((xLabels.size() - 1) >= 4)) {
            mLineChart.setVisibleXRangeMaximum(4); // x轴一屏显示5个点，按坐标间距计算，所以设置成4
        }

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.resetAxisMaximum();
        xAxis.resetAxisMinimum();
        // With fewer than five points, the axis is fixed to 0..4 with five forced labels, so two
        // points sit at 0 and 1 and labels 2 to 4 come out blank.
        if ((xLabels.size() - 1) < 4) {
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(4f);//不足5个点时固定显示4个间隔
            xAxis.setLabelCount(5, true);
        } else {
            xAxis.setAxisMinimum(0f);
            xAxis.setLabelCount(4);
        }
        xAxis.setGranularity(1f);//x轴最小间隔为1
    }

    /**
     * Scaling is turned off on both axes, so the only movement is horizontal dragging within the
     * visible range.
     */
    private void initDataStyle(LineChart mLineChart, int dataCount, float maxSpeed) {
        mLineChart.setTouchEnabled(true);
        mLineChart.setScaleXEnabled(false);
        mLineChart.setScaleYEnabled(false);
        mLineChart.setExtraRightOffset(30);
        mLineChart.setExtraBottomOffset(30);
        mLineChart.setExtraTopOffset(30);

        Legend l = mLineChart.getLegend(); // modify the legend ...
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextColor(240);
        l.setEnabled(false);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only whole indices with a stored label get text; padding positions and
                // out-of-range values get an empty string.
                if (value >= 0 && value <= xLabels.size() - 1) {
                    return xLabels.get((int) value);
                } else {
                    return "";
                }
            }
        });

        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinimum(0.0f);// 让坐标原点起始值固定为0
        // The y ceiling is 1500 for slow data and 2500 at the clamp. Between them it rounds up to
        // the next hundred, so a winner maximum of 1834 gives 1900.
        if (maxSpeed <= 1500) {
            leftAxis.setAxisMaximum(1500);
        } else if (maxSpeed >= 2500) {
            leftAxis.setAxisMaximum(2500);
        } else {
            leftAxis.setAxisMaximum((int) Math.ceil(maxSpeed / 100) * 100);
        }
        // Eight labels are forced to even steps between 0 and the ceiling.
        leftAxis.setLabelCount(8, true);//默认6个，传true可以强制平均值显示label
        leftAxis.setXOffset(30);

        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Splits the absolute value into a whole part, minutes from the fraction, and seconds from the
     * minutes' fraction. The sign is added separately, so 1.5 gives "01:30:00" and -1.5 gives
     * "-01:30:00".
     */
    private static String convertToSexagesimal(double coordinate) {
        int degrees = (int) Math.floor(Math.abs(coordinate));
        double minutes = 60 * getFractionPart(Math.abs(coordinate));
        int minutesTemp = (int) Math.floor(minutes);
        double seconds = 60 * getFractionPart(minutes);
        if (coordinate < 0) {
            return String.format("-%02d:%02d:%02.0f", degrees, minutesTemp, seconds);
        } else {
            return String.format("%02d:%02d:%02.0f", degrees, minutesTemp, seconds);
        }
    }

    /**
     * Subtracts the integer part in BigDecimal, starting from the shortest decimal string of x, so
     * 2.3 yields 0.3 rather than the binary residue that plain double subtraction leaves; the
     * result passes through float before returning.
     */
    private static double getFractionPart(double x) {
        // 由于在计算阶段存在精度丢失的问题，因此在这里需要对解析出来的小数部分进行校正
        String newsValue = Double.toString(x);
        // 获得原始值的数字
        BigDecimal bigDecimal = new BigDecimal(newsValue);
        String integerPart = Integer.toString((int) x);
        // 需要减去的整数部分值
        BigDecimal subtractBigecimal = new BigDecimal(integerPart);
        // 计算得出小数部分
        return bigDecimal.subtract(subtractBigecimal).floatValue();
    }

    /**
     * Gson target for the response body: it fills the three fields by name from the JSON keys
     * competition, winnerscores and scores.
     */
    private class FlyAnalysis {
        private Competition competition;
        private List<Score> winnerscores;
        private List<Score> scores;

        public Competition getCompetition() {
            return competition;
        }

        public void setCompetition(Competition competition) {
            this.competition = competition;
        }

        public List<Score> getWinnerscores() {
            return winnerscores;
        }

        public void setWinnerscores(List<Score> winnerscores) {
            this.winnerscores = winnerscores;
        }

        public List<Score> getScores() {
            return scores;
        }

        public void setScores(List<Score> scores) {
            this.scores = scores;
        }
    }
}
