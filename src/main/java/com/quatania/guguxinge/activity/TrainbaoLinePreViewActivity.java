/*
 * Shows a list of cities with one day's weather for each, lets the user pick one of three
 * consecutive days, and shares the result as a single image. onCreate parses the city list from
 * the launching intent and wires the back, share and date-picker controls. It also requests the
 * user's settings in the background, sets the container's minimum height, and draws the first day.
 * display() rebuilds every row from cityitems using the shared position field; each date-popup
 * choice sets position before calling display() again. The share button renders a header and the
 * share view into one combined bitmap.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mabeijianxi.smallvideorecord2.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainbaoLinePreViewActivity extends CBSActivity {

    /**
     * Replaced in onCreate by the list parsed from the intent; onCreate finishes the activity
     * early if that list is null or empty, so later code can read index 0.
     */
    private List<TrainbaoMapActivity.CityItem> cityitems = new ArrayList<>();

    private LinearLayout shareView;
    private LinearLayout containerView;
    private TextView distView;
    /**
     * Filled asynchronously from the "xfb_name" user setting. It stays null if the request fails
     * or has not returned yet, and the share header then falls back to "我的".
     */
    private String xfb_name;

    private LinearLayout dateChangeView;
    private TextView date2View;

    /**
     * Index into each city's weathers list, from 0 to 2, matching the first, second and third date
     * in the popup; display() reads it for every row.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainbao_line_preview);
        // Gson needs the TypeToken to keep the generic element type, so the list holds CityItem
        // objects rather than untyped maps.
        cityitems = F.getGson().fromJson(getIntent().getStringExtra("cityitems"),
                new TypeToken<List<TrainbaoMapActivity.CityItem>>() {
                }.getType());
        if (cityitems == null || cityitems.size() == 0) {
            Toast.show("参数错误");
            finish();
            // Without this return, the code below would attach listeners and call display() on an
            // activity that is already finishing with no data.
            return;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.title_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView headerView = (TextView) findViewById(R.id.share_trainbao_header);
                StringBuilder stringBuilder = new StringBuilder();
                // The header reads "<name>的" plus the first city's desc plus "训放", or "我的…" when
                // no name has arrived. Its text is set just before it is captured.
                if (!TextUtils.isEmpty(xfb_name)) {
                    stringBuilder.append(xfb_name + "的");
                } else {
                    stringBuilder.append("我的");
                }
                stringBuilder.append(cityitems.get(0).desc).append("训放");
                headerView.setText(stringBuilder.toString());
                Bitmap header_bitmap = Graphics.view2Bitmap(headerView);
                Bitmap main_bitmap = Graphics.view2Bitmap(shareView);
                // Builds a blank canvas as wide as the header and as tall as both captures, draws
                // the header at (0,0), then draws the main capture at y = header height. For a
                // 1080×200 header and a 1080×1500 body, the result is 1080×1700.
                Bitmap full_bitmap = Graphics.modifyImageAddAtPosition(Graphics.modifyImageAddAtPosition(
                        Bitmap.createBitmap(header_bitmap.getWidth(), header_bitmap.getHeight() + main_bitmap.getHeight(), Bitmap.Config.ARGB_8888),
                        header_bitmap, 0, 0), main_bitmap, 0, header_bitmap.getHeight());
                ImageShareMessage imageM = new ImageShareMessage().setImageBitmap(full_bitmap);
                DiscussionModule.getShareService().share(TrainbaoLinePreViewActivity.this, 7, imageM);
            }
        });

        containerView = findViewById(R.id.trainbao_line_preview_container);
        distView = findViewById(R.id.trainbao_line_preview_dist);
        shareView = findViewById(R.id.trainbao_line_preview_share);
        dateChangeView = findViewById(R.id.match_line_pre_changedate);
        date2View = findViewById(R.id.match_line_pre_date);
        // Runs in the background, so xfb_name may still be null if the share button is tapped
        // right after launch.
        UserModule.getSettings(new ModuleHandler<List<Setting>>() {
            @Override
            public void onSuccess(List<Setting> data) {
                // If several settings match, the last match wins. data is iterated without a null
                // check.
                for (Setting setting : data) {
                    if (setting.getAttr().equals("xfb_name")) {
                        xfb_name = setting.getValue();
                    }
                }
            }

            @Override
            public void onException(Exception e) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });

        // The three labels are computed once at creation, at offsets of 0, 86400 and 172800 from
        // the same timestamp. The popup reuses these strings, so they do not move forward if the
        // screen stays open past midnight.
        String date1 = F.Date.format(S.getTimeStamp(), "MM月dd日");
        String date2 = F.Date.format(S.getTimeStamp() + (double) 1 * 3600 * 24, "MM月dd日");
        String date3 = F.Date.format(S.getTimeStamp() + (double) 2 * 3600 * 24, "MM月dd日");
        date2View.setText(date1);
        dateChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Horizontal offset from the anchor's left edge for a popup about 100dp wide. For
                // example, on a 1080px screen at density 3, (1080 − 300) / 2 = 390px.
                int xx = (DeviceUtils.getScreenWidth(TrainbaoLinePreViewActivity.this) - dp2px(100)) / 2;
                View view = getLayoutInflater().inflate(R.layout.popupwindow_matchline_preview, null);
                // A new popup and layout are inflated on every tap. The final true makes the popup
                // focusable, so it takes input while shown.
                PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                TextView date1View = view.findViewById(R.id.match_line_pre_date1);
                TextView date2View = view.findViewById(R.id.match_line_pre_date2);
                TextView date3View = view.findViewById(R.id.match_line_pre_date3);
                date1View.setText(date1);
                date2View.setText(date2);
                date3View.setText(date3);
                date1View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // The qualifier is needed because the local date2View (the popup's second
                        // option) hides the field of the same name; this updates the label on the
                        // main screen.
                        TrainbaoLinePreViewActivity.this.date2View.setText(date1);
                        position = 0;
                        display();
                    }
                });
                date2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        TrainbaoLinePreViewActivity.this.date2View.setText(date2);
                        position = 1;
                        display();
                    }

                });
                date3View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        TrainbaoLinePreViewActivity.this.date2View.setText(date3);
                        position = 2;
                        display();
                    }
                });
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                // The popup gets a background drawable together with setOutsideTouchable, so that
                // taps outside it can close it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                popupWindow.showAsDropDown(dateChangeView, xx, dp2px(5));

            }
        });
        // The minimum height must be set before display() adds the rows.
        calcMinHeight();
        display();
    }

    /**
     * Gives the row container a minimum height equal to the screen height minus the status bar,
     * 161dp of fixed chrome and a third of the screen width. For a 1080×1920 screen at density 3
     * with a 72px status bar: 1920 − 72 − 483 − 360 = 1005px. If the status-bar dimension is not
     * found, that term is 0.
     */
    private void calcMinHeight() {
        int screenwidth = DeviceUtils.getScreenWidth(TrainbaoLinePreViewActivity.this);
        int screenheight = DeviceUtils.getScreenHeight(TrainbaoLinePreViewActivity.this);
        int statusbarheight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusbarheight = getResources().getDimensionPixelSize(resourceId);
        }
        int contentheight = screenheight - statusbarheight - DeviceUtils.dipToPX(this, 161) - screenwidth / 3;
        containerView.setMinimumHeight(contentheight);
    }

    /**
     * Clears and re-inflates every row on each call, so display() is safe to call again after
     * position changes. It does not reuse or diff views.
     */
    private void display() {
        containerView.removeAllViews();

        for (int i = 0; i <= cityitems.size() - 1; i++) {
            View view = getLayoutInflater().inflate(R.layout.item_trainbao_line_preview, null, false);
            TextView cityView = view.findViewById(R.id.item_city);
            TextView descView = view.findViewById(R.id.item_desc);
            TextView temperatureView = view.findViewById(R.id.item_temperature);
            TextView windView = view.findViewById(R.id.item_wind);
            TextView aqiView = view.findViewById(R.id.item_aqi);
            ImageView iconView = view.findViewById(R.id.item_weathericon);

            TrainbaoMapActivity.CityItem cityItem = cityitems.get(i);
            // Cities with fewer than position+1 forecasts, or with a null entry at that index,
            // show "--" placeholders. In that case the icon is not set here, so it keeps whatever
            // the layout gives it.
            if (cityItem.weathers.size() <= position || cityItem.weathers.get(position) == null) {
                temperatureView.setText("--℃");
                windView.setText("--");
                aqiView.setText("--");
            } else {
                Weather weather = cityItem.weathers.get(position);
                temperatureView.setText(Math.round(weather.getPrecipitation()) + "℃");
                windView.setText(getWeatherWind(weather.getWindDirection(), weather.getWindLevel().getValue()));
                aqiView.setText("" + Math.round(weather.getAqi()));
                getWeatherBlueIcon(weather.getWeatherType().getValue(), iconView);
            }
            cityView.setText(cityItem.city);
            // Rewrites the desc text for the row: "归巢地" becomes "0km" and "公里" becomes "km". The
            // header distance view below applies only the first replacement.
            descView.setText(cityItem.desc.replaceAll("归巢地", "0km").replaceAll("公里", "km"));

            // Rows alternate colours: even indices are white and odd indices are a light blue-grey
            // (#F3F5F9).
            view.setBackgroundColor(i % 2 == 0 ? Color.WHITE : Color.rgb(0xF3, 0xF5, 0xF9));
            containerView.addView(view);

            // The distance header always shows the first city's desc, whatever day is selected.
            if (i == 0) {
                distView.setText(cityItem.desc.replaceAll("归巢地", "0km"));
            }

        }
    }

    /**
     * Compares the numeric weather type against each WeatherType value in turn; any value not
     * listed, including unknown ones, falls back to the clear-sky icon.
     */
    private void getWeatherBlueIcon(int weather, ImageView imageView) {
        if (weather == WeatherType.CLEAR.getValue()) {
            imageView.setImageResource(R.mipmap.weather_clear_blue);
        } else if (weather == WeatherType.CLOUDY.getValue()) {
            imageView.setImageResource(R.mipmap.weather_cloudy_blue);
        } else if (weather == WeatherType.FOG.getValue()) {
            imageView.setImageResource(R.mipmap.weather_fog_blue);
        } else if (weather == WeatherType.HAZE.getValue()) {
            imageView.setImageResource(R.mipmap.weather_haze_blue);
        } else if (weather == WeatherType.PARTLY_CLOUDY.getValue()) {
            imageView.setImageResource(R.mipmap.weather_partly_cloudy_blue);
        } else if (weather == WeatherType.RAIN.getValue()) {
            imageView.setImageResource(R.mipmap.weather_rain_blue);
        } else if (weather == WeatherType.SNOW.getValue()) {
            imageView.setImageResource(R.mipmap.weather_snow_blue);
        } else if (weather == WeatherType.WIND.getValue()) {
            imageView.setImageResource(R.mipmap.weather_wind_blue);
        } else {
            imageView.setImageResource(R.mipmap.weather_clear_blue);
        }
    }

    /**
     * Builds a direction word plus an optional level. For example, E with level 3 gives "东风3级",
     * and E with the UNKNOW level gives "东风". A direction that matches none of the eight returns
     * the fixed text "无持续风向" and drops the level.
     */
    private String getWeatherWind(WindDirection windDirection, int windlevel) {
        String windlevelstr = "";
        if (windlevel != WindLevel.UNKNOW.getValue()) {
            windlevelstr = windlevel + "级";
        }
        if (windDirection.getValue() == WindDirection.E.getValue()) {
            return "东风" + windlevelstr;
        } else if (windDirection.getValue() == WindDirection.EN.getValue()) {
            return "东北风" + windlevelstr;
        } else if (windDirection.getValue() == WindDirection.ES.getValue()) {
            return "东南风" + windlevelstr;
        } else if (windDirection.getValue() == WindDirection.N.getValue()) {
            return "北风" + windlevelstr;
        } else if (windDirection.getValue() == WindDirection.S.getValue()) {
            return "南风" + windlevelstr;
        } else if (windDirection.getValue() == WindDirection.WN.getValue()) {
            return "西北风" + windlevelstr;
        } else if (windDirection.getValue() == WindDirection.WS.getValue()) {
            return "西南风" + windlevelstr;
        } else if (windDirection.getValue() == WindDirection.W.getValue()) {
            return "西风" + windlevelstr;
        }
        return "无持续风向";
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero. For example, 5dp
     * at density 2.75 gives 13.75, which becomes 13.
     */
    public int dp2px(int i) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
    }

    /**
     * RecyclerView adapter over the same cityitems list. It always binds the first forecast,
     * weathers.get(0), instead of the selected position.
     */
    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            final View view = getLayoutInflater().inflate(R.layout.item_trainbao_line_preview, parent, false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            // position here is the adapter's row index; it hides the activity field of the same
            // name.
            TrainbaoMapActivity.CityItem cityItem = cityitems.get(position);
            ContentHolder contentHolder = (ContentHolder) holder;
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
     * Caches the row's text views once per inflated item so that binding does not repeat
     * findViewById.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {

        private TextView cityView;
        private TextView descView;
        private TextView temperatureView;
        private TextView weathertypeView;
        private TextView windView;
        private TextView aqiView;

        public ContentHolder(View itemView) {
            super(itemView);
            cityView = itemView.findViewById(R.id.item_city);
            descView = itemView.findViewById(R.id.item_desc);
            temperatureView = itemView.findViewById(R.id.item_temperature);
            windView = itemView.findViewById(R.id.item_wind);
            aqiView = itemView.findViewById(R.id.item_aqi);
        }
    }

}
