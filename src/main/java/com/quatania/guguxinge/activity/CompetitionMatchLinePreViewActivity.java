/*
 * Builds a shareable preview of a match line: a header with the nickname, line title, distance and
 * start date, then one row per city showing that city's weather for one of three selectable days.
 * onCreate reads the city list, nickname and match line from JSON intent extras, binds the header,
 * and wires the back, share and date-picker handlers. It then fixes the container's minimum height
 * and calls display. Picking a date sets the shared position field and reruns display, which
 * rebuilds every row from cityitems using position as the index into each city's weathers list.
 * MyAdapter and ContentHolder bind the same cities through a RecyclerView, always reading the
 * first weather entry.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.Setting;
import com.renvivex.android.component.share.shareinterface.entity.ImageShareMessage;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.utils.Graphics;
import com.renvivex.utils.S;
import com.renvivex.weatherservice.Weather;
import com.renvivex.weatherservice.WeatherType;
import com.renvivex.weatherservice.WindDirection;
import com.renvivex.weatherservice.WindLevel;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.MatchLine;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchLinePreViewActivity extends CBSActivity {
    /**
     * Replaced in onCreate by the list parsed from the "cityitems" extra; display and MyAdapter
     * both read it by index, so it must stay non-empty after onCreate returns.
     */
    private List<CompetitionMatchLineMapActivity.CityItem> cityitems = new ArrayList<>();
    private LinearLayout containerView;
    private LinearLayout shareView;

    private TextView titleView;
    private TextView matchLineTitleView;
    private TextView distanceView;
    private TextView dateView;
    private LinearLayout dateChangeView;
    private TextView date2View;

    private MatchLine matchLine;
    private String nickname;
    private String xfb_name;
    /**
     * Index into each city's weathers list: 0 for today's label, 1 for the next day, 2 for the day
     * after. It is set only by the date popup.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchline_preview);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds CityItem
        // objects rather than untyped maps.
        this.cityitems = F.getGson().fromJson(getIntent().getStringExtra("cityitems"), new TypeToken<List<CompetitionMatchLineMapActivity.CityItem>>() {
        }.getType());

        // A missing or blank extra can parse to null, and an empty list gives nothing to show.
        // Both cases finish the activity and return before any view is bound, so later code can
        // assume at least one city.
        if (cityitems == null || cityitems.size() == 0) {
            Toast.show("参数错误");
            finish();
            return;
        }
        nickname = getIntent().getStringExtra("nickname");
        matchLine = F.getGson().fromJson(getIntent().getStringExtra("matchline"), MatchLine.class);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The header is filled with the nickname just before capture, so the rendered
                // bitmap always carries the current name.
                TextView shareTrainbaoView = findViewById(R.id.share_trainbao_header);
                shareTrainbaoView.setText(nickname);
                Bitmap tb = Graphics.view2Bitmap(shareTrainbaoView);

                Bitmap lb = Graphics.view2Bitmap(shareView);

                // Stack the header above the line preview into one image
                Bitmap blank = Bitmap.createBitmap(tb.getWidth(), tb.getHeight() + lb.getHeight(),Bitmap.Config.ARGB_8888);
                Bitmap b1 = Graphics.modifyImageAddAtPosition(blank, tb, 0, 0);
                Bitmap b2 = Graphics.modifyImageAddAtPosition(b1, lb, 0, tb.getHeight());

                ImageShareMessage imageShareMessage = new ImageShareMessage().setImageBitmap(b2);
                DiscussionModule.getShareService()
                        .share(CompetitionMatchLinePreViewActivity.this, 7, imageShareMessage);
            }
        });
        containerView = (LinearLayout) findViewById(R.id.trainbao_line_preview_container);
        shareView = (LinearLayout) findViewById(R.id.trainbao_line_preview_share);

        titleView = (TextView) findViewById(R.id.matchline_pre_title);
        matchLineTitleView = (TextView) findViewById(R.id.competition_formalmatchs_map_location);
        distanceView = (TextView) findViewById(R.id.competition_formalmatchs_map_distance);
        dateView = (TextView) findViewById(R.id.competition_formalmatchs_map_date);
        dateChangeView = findViewById(R.id.match_line_pre_changedate);
        date2View = findViewById(R.id.match_line_pre_date);

        titleView.setText(nickname);
        matchLineTitleView.setText(matchLine.getTitle());
        distanceView.setText(matchLine.getDistance() + " 公里");
        dateView.setText(F.Date.format(matchLine.getStarttime(), "MM月dd日"));

        // On success, copies the value of the setting whose attr is "xfb_name"; if several match,
        // the last one wins. Failures and exceptions are ignored, which leaves xfb_name null.
        ModuleHandler<List<Setting>> cpoWechat = new ModuleHandler<List<Setting>>() {
            @Override
            public void onSuccess(List<Setting> settings) {
                for (Setting setting : settings) {
                    if (setting.getAttr().equals("xfb_name")) {
                        xfb_name = setting.getValue();
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onException(Exception e) {
            }
        };
        UserModule.getSettings(cpoWechat);

        // 24*60*60 = 86400 is one day in seconds, so the three labels are the formatted timestamp
        // plus 0, 86400 and 172800, that is, three consecutive calendar days.
        final String date1 = F.Date.format(S.getTimeStamp(), "MM月dd日");
        final String date2 = F.Date.format(S.getTimeStamp() + 24 * 60 * 60, "MM月dd日");
        final String date3 = F.Date.format(S.getTimeStamp() + 24 * 60 * 60 * 2, "MM月dd日");

        // The label starts on the first date to match position's initial value of 0.
        date2View.setText(date1);
        dateChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int w = DeviceUtils.getScreenWidth(CompetitionMatchLinePreViewActivity.this);
                // Treats the popup as 100 dp wide and offsets it from the anchor's left edge. At
                // width 1080 and density 3 this is (1080 - 300) / 2 = 390 px.
                int marginLeft = (w - dp2px(100)) / 2;

                View view = getLayoutInflater().inflate(R.layout.popupwindow_matchline_preview, null);
                // A new popup is inflated on each tap. The final true makes it focusable, so it
                // takes key and touch events while it is shown.
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                TextView d1 = view.findViewById(R.id.match_line_pre_date1);
                TextView d2 = view.findViewById(R.id.match_line_pre_date2);
                TextView d3 = view.findViewById(R.id.match_line_pre_date3);
                d1.setText(date1);
                d2.setText(date2);
                d3.setText(date3);
                // Each choice dismisses the popup, updates the visible label, stores the matching
                // index and redraws the rows. The three listeners differ only in date and index.
                d1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        date2View.setText(date1);
                        position = 0;
                        display();
                    }
                });
                d2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        date2View.setText(date2);
                        position = 1;
                        display();
                    }
                });
                d3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        date2View.setText(date3);
                        position = 2;
                        display();
                    }
                });

                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // Gives the popup a non-null background drawable, which older platform versions
                // need before outside touches will dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                popupWindow.showAsDropDown(dateChangeView, marginLeft, dp2px(5));
            }
        });

        calcMinHeight();
        display();
    }

    /**
     * Sizes the city list so the header and list together fill the screen below the status bar.
     * Example: a 1080x1920 screen with a 72 px status bar leaves 1848. If 169 dp comes to 507 px
     * and the line area is 1080 / 3 = 360, the minimum height is 1848 - 507 - 360 = 981 px.
     */
    private void calcMinHeight() {
        int bgWidth = DeviceUtils.getScreenWidth(this);
        int bgHeight = DeviceUtils.getScreenHeight(this);
        // The status bar height is looked up by resource name. When that lookup finds no id it
        // stays 0, and the whole screen height is used.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        bgHeight = bgHeight - statusBarHeight;

        int dateViewHeight = DeviceUtils.dipToPX(this, 169);
        int lineShowHeight = bgWidth / 3;

        int minHeight = bgHeight - dateViewHeight - lineShowHeight;
        containerView.setMinimumHeight(minHeight);
    }

    /**
     * Rebuilds the rows from scratch. Clearing the container first keeps a date change from
     * stacking a second set of rows under the old ones.
     */
    private void display() {
        containerView.removeAllViews();

        for (int i = 0; i <= this.cityitems.size() - 1; i++) {
            View view = getLayoutInflater().inflate(R.layout.item_matchline_preview, null, false);
            TextView cityView = (TextView) view.findViewById(R.id.item_city);
            TextView descView = (TextView) view.findViewById(R.id.item_desc);
            TextView temperatureView = (TextView) view.findViewById(R.id.item_temperature);
            TextView windView = (TextView) view.findViewById(R.id.item_wind);
            TextView aqiView = (TextView) view.findViewById(R.id.item_aqi);
            ImageView iconView = (ImageView) view.findViewById(R.id.item_weathericon);

            CompetitionMatchLineMapActivity.CityItem cityItem = cityitems.get(i);
            // A city with no weather entries, or a null entry at the chosen index, shows "--"
            // placeholders instead of values.
            if (cityItem.weathers.size() == 0 || cityItem.weathers.get(position) == null) {
                temperatureView.setText("--℃");
                windView.setText("--");
                aqiView.setText("--");
            } else {
                Weather weather = cityItem.weathers.get(position);
                temperatureView.setText(Math.round(weather.getPrecipitation()) + "℃");
                windView.setText(getWeatherWind(weather.getWindDirection(), weather.getWindLevel().getValue()));
                aqiView.setText(Math.round(weather.getAqi()) + "");
                getWeatherBlueIcon(weather.getWeatherType().getValue(), iconView);
            }
            cityView.setText(cityItem.city);
            // Rewrites two fixed substrings in the description to km forms, so the row shows the
            // same unit throughout.
            descView.setText(cityItem.desc.replaceAll("归巢地", "0km").replaceAll("公里", "km"));
            // Even indexes get white and odd indexes a pale blue-grey, giving alternating stripes
            // starting with white on the first city.
            view.setBackgroundColor(i % 2 == 0 ? Color.WHITE : Color.rgb(243, 245, 249));
            containerView.addView(view);
        }
    }

    /**
     * Maps a weather type value to its blue icon by comparing it against each WeatherType's value.
     * Any value not listed falls back to the clear-sky icon.
     */
    private void getWeatherBlueIcon(int type, ImageView view) {
        if (type == WeatherType.CLEAR.getValue()) {
            view.setImageResource(R.mipmap.weather_clear_blue);
        } else if (type == WeatherType.CLOUDY.getValue()) {
            view.setImageResource(R.mipmap.weather_cloudy_blue);
        } else if (type == WeatherType.FOG.getValue()) {
            view.setImageResource(R.mipmap.weather_fog_blue);
        } else if (type == WeatherType.HAZE.getValue()) {
            view.setImageResource(R.mipmap.weather_haze_blue);
        } else if (type == WeatherType.PARTLY_CLOUDY.getValue()) {
            view.setImageResource(R.mipmap.weather_partly_cloudy_blue);
        } else if (type == WeatherType.RAIN.getValue()) {
            view.setImageResource(R.mipmap.weather_rain_blue);
        } else if (type == WeatherType.SNOW.getValue()) {
            view.setImageResource(R.mipmap.weather_snow_blue);
        } else if (type == WeatherType.WIND.getValue()) {
            view.setImageResource(R.mipmap.weather_wind_blue);
        } else {
            view.setImageResource(R.mipmap.weather_clear_blue);
        }
    }

    /**
     * Builds the wind label from a direction name and a level suffix. Direction E with level 3
     * gives "东风3级". A level equal to WindLevel.UNKNOW drops the suffix, and a direction outside
     * the eight listed returns fixed text without any level.
     */
    private String getWeatherWind(WindDirection d, int l) {
        String level = l != WindLevel.UNKNOW.getValue() ? l + "级" : "";
        String wind;

        if (d.getValue() == WindDirection.E.getValue()) {
            wind = "东风" + level;
        } else if (d.getValue() == WindDirection.EN.getValue()) {
            wind = "东北风" + level;
        } else if (d.getValue() == WindDirection.ES.getValue()) {
            wind = "东南风" + level;
        } else if (d.getValue() == WindDirection.N.getValue()) {
            wind = "北风" + level;
        } else if (d.getValue() == WindDirection.S.getValue()) {
            wind = "南风" + level;
        } else if (d.getValue() == WindDirection.WN.getValue()) {
            wind = "西北风" + level;
        } else if (d.getValue() == WindDirection.WS.getValue()) {
            wind = "西南风" + level;
        } else if (d.getValue() == WindDirection.W.getValue()) {
            wind = "西风" + level;
        } else {
            wind = "无持续风向";
        }

        return wind;
    }


    /**
     * Binds one city per item, always from the first weather entry, so it ignores the date chosen
     * through position. The item count is the size of cityitems.
     */
    private class MyAdapter extends RecyclerViewAdapter {
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_trainbao_line_preview, parent, false);
            return new ContentHolder(v);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CompetitionMatchLineMapActivity.CityItem cityItem = cityitems.get(position);
            ContentHolder contentHolder = (ContentHolder) viewHolder;
            Weather weather = cityItem.weathers.get(0);
            contentHolder.cityView.setText(cityItem.city);
            contentHolder.descView.setText(cityItem.desc.replaceAll("归巢地", "0km").replaceAll("公里", "km"));
            contentHolder.weathertypeView.setText(weather.getWeatherType().getValue() + "");
            contentHolder.temperatureView.setText(weather.getTemperatureMax() + "℃");
            contentHolder.windView.setText(getWeatherWind(weather.getWindDirection(), weather.getWindLevel().getValue()));
            contentHolder.aqiView.setText(Math.round(weather.getAqi()) + "");
        }

        @Override
        public int getContentCount() {
            return cityitems.size();
        }
    }

    /**
     * Caches the row's text views once per holder, so binding avoids repeated findViewById calls.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView cityView;
        private TextView descView;
        private TextView weathertypeView;
        private TextView temperatureView;
        private TextView windView;
        private TextView aqiView;

        public ContentHolder(View itemView) {
            super(itemView);
            cityView = (TextView) itemView.findViewById(R.id.item_city);
            descView = (TextView) itemView.findViewById(R.id.item_desc);
            temperatureView = (TextView) itemView.findViewById(R.id.item_temperature);
            windView = (TextView) itemView.findViewById(R.id.item_wind);
            aqiView = (TextView) itemView.findViewById(R.id.item_aqi);
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display's density. The cast
     * truncates, so 5 dp at density 2.75 gives 13.75, which becomes 13.
     */
    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
