/*
 * Adapts three data lists to a two-way scrollable grid for a PanelAdapter-based panel. Cell (0,0)
 * shows an optional grand total, column 0 shows one base-info row per player entry, and row 0
 * shows one colored header per match. Every other cell lists the footring strings from
 * footringList[row-1][col-1]. getItemViewType picks the cell kind from its position, and both
 * onCreateViewHolder and onBindViewHolder switch on that same type. Widths are computed per cell
 * at 120dp per unit so that headers and body cells can line up.
 */
package com.quatania.guguxinge.ui.ScrollablePanel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatania.guguxinge.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuoReadOnlyAdapter extends PanelAdapter {
    /**
     * View-type codes returned by getItemViewType and switched on in both create and bind.
     */
    private static final int TITLE_TYPE = 0;
    private static final int BASEINFO_TYPE = 1;
    private static final int MATCH_TYPE = 2;
    private static final int FOOTRING_TYPE = 3;
    /**
     * Indexed as [row-1][col-1]: it needs one inner list per base-info row, each with one entry
     * per match; entries may be null.
     */
    private List<List<FootringInfo>> footringList = new ArrayList<>();
    private List<MatchInfo> matchInfoList = new ArrayList<>();
    private List<BaseInfo> baseInfoList = new ArrayList<>();

    /**
     * When false, the total cell's visibility is left as the layout inflates it.
     */
    private boolean isShowTitleTotal = false;

    @Override
    public int getRowCount() {
        // One extra row for the header row of match titles.
        return baseInfoList.size() + 1;
    }

    @Override
    public int getColumnCount() {
        // One extra column for the base-info column.
        return matchInfoList.size() + 1;
    }

    public void setShowTitleTotal(boolean showTitleTotal) {
        this.isShowTitleTotal = showTitleTotal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int row, int col) {
        // getItemViewType returns only 0 to 3, so the default branch is reached only if that
        // method changes.
        switch (getItemViewType(row,col)) {
            case TITLE_TYPE:
                setTitleView((FirstItemViewHolder) viewHolder);
                break;
            case BASEINFO_TYPE:
                setBaseView(row, (BaseViewHolder) viewHolder);
                break;
            case MATCH_TYPE:
                setMatchView(col, (MatchViewHolder) viewHolder);
                break;
            case FOOTRING_TYPE:
                setFootringView(row, col, (FootringViewHolder) viewHolder);
                break;
            default:
                setFootringView(row, col, (FootringViewHolder) viewHolder);
                break;
        }
    }

    /**
     * Every subtotal string is parsed as an int, so a null or non-numeric subtotal throws; for
     * example, subtotals "3" and "5" give a total of 8.
     */
    private void setTitleView(FirstItemViewHolder viewHolder) {
        int total = 0;
        for(BaseInfo info : baseInfoList) {
            total += Integer.parseInt(info.getSubtotal());
        }

        if (isShowTitleTotal) {
            viewHolder.totalView.setVisibility(View.VISIBLE);
            viewHolder.totalView.setText("" + total);
        }
    }

    private void setMatchView(int col, MatchViewHolder viewHolder) {
        // col - 1 because column 0 is the base-info column, so column 1 maps to match 0.
        MatchInfo info = matchInfoList.get(col -1);
        // Full-width parentheses wrap the fee; for example, title "A" with fee "10" shows "A（10）".
        viewHolder.titleView.setText(String.format("%s（%s）",info.getTitle(), info.getFee()));
        // The text color and the background use the same index, so each header keeps a matching
        // pair that cycles every six columns.
        viewHolder.titleView.setTextColor(getTextColor(col - 1));
        viewHolder.countView.setText(info.getCount() + "");
        viewHolder.itemView.setBackgroundColor(getBgColor(col - 1));

        // Width is 120dp per groupdovecount, for example 3 gives 360dp, and the height is fixed at
        // 48dp. New params are set on every bind because holders are reused.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                CommonUtil.dip2px(viewHolder.itemView.getContext(),120*info.getGroupdovecount()),
                CommonUtil.dip2px(viewHolder.itemView.getContext(), 48));
        viewHolder.itemView.setLayoutParams(layoutParams);
    }

    private void setBaseView(int row, BaseViewHolder viewHolder) {
        // row - 1 skips the header row, so row 1 maps to entry 0.
        BaseInfo info = baseInfoList.get(row - 1);
        viewHolder.matcherbhView.setText(info.getMatcherbh());
        viewHolder.matchernameView.setText(info.getMatchername());
        viewHolder.subtotalView.setText(info.getSubtotal());
    }

    private void setFootringView(int row, int col, FootringViewHolder viewHolder) {
        FootringInfo info = footringList.get(row - 1).get(col - 1);

        // A null entry skips the whole bind, so the reused holder keeps its earlier children and
        // size.
        if (info!=null) {
            // Holders are recycled, so old items are removed first; without this, items from
            // earlier cells would pile up.
            viewHolder.containerView.removeAllViews();
            // Inflates one item view per footring string, in list order.
            for (int i = 0; i <= info.getFootrings().size()-1; i++) {
                String footring = info.getFootrings().get(i);
                LayoutInflater layoutInflater = LayoutInflater.from(viewHolder.itemView.getContext());

                LinearLayout itemView = (LinearLayout) layoutInflater.inflate(R.layout.item_zhidingreadonly_duo_item, viewHolder.containerView, false);
                TextView textView = itemView.findViewById(R.id.item_content);
                textView.setText(footring);
                viewHolder.containerView.addView(itemView);
            }

            // Width is 120dp per footring, so two footrings give 240dp, the same as a header whose
            // groupdovecount is 2. Height is fixed at 30dp, and an empty list gives zero width.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    CommonUtil.dip2px(viewHolder.itemView.getContext(),120*info.getFootrings().size()),
                    CommonUtil.dip2px(viewHolder.itemView.getContext(), 30));
            viewHolder.itemView.setLayoutParams(layoutParams);
        }

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each type inflates its own layout with attachToRoot false, because the panel adds the
        // view itself.
        switch (viewType) {
            case TITLE_TYPE:
                LayoutInflater layoutInflater1 = LayoutInflater.from(viewGroup.getContext());
                return new FirstItemViewHolder(layoutInflater1.inflate(R.layout.item_zhidingreadonly_duo_first, viewGroup, false));
            case BASEINFO_TYPE:
                LayoutInflater layoutInflater2 = LayoutInflater.from(viewGroup.getContext());
                return new BaseViewHolder(layoutInflater2.inflate(R.layout.item_zhidingreadonly_duo_base, viewGroup, false));
            case MATCH_TYPE:
                LayoutInflater layoutInflater3 = LayoutInflater.from(viewGroup.getContext());
                return new MatchViewHolder(layoutInflater3.inflate(R.layout.item_zhidingreadonly_duo_match, viewGroup, false));
            case FOOTRING_TYPE:
                LayoutInflater layoutInflater4 = LayoutInflater.from(viewGroup.getContext());
                return new FootringViewHolder(layoutInflater4.inflate(R.layout.item_zhidingreadonly_duo_footring, viewGroup, false));
            default:
                LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
                return new FootringViewHolder(layoutInflater.inflate(R.layout.item_zhidingreadonly_duo_footring, viewGroup, false));
        }
    }



    /**
     * Only the reference is swapped; nothing here redraws the panel, so the caller must refresh it
     * after setting data.
     */
    public void setFootringList(List<List<FootringInfo>> footringList) {
        this.footringList = footringList;
    }

    public void setMatchInfoList(List<MatchInfo> matchInfoList) {
        this.matchInfoList = matchInfoList;
    }

    public void setBaseInfoList(List<BaseInfo> baseInfoList) {
        this.baseInfoList = baseInfoList;
    }



    /**
     * The map is rebuilt on each call; index % 6 picks the entry, so index 7 uses key 1.
     */
    private int getBgColor(int index) {
        Map<Integer, Integer> bgMap = new HashMap<>();
        bgMap.put(0, Color.parseColor("#DDEBF6"));
        bgMap.put(1, Color.parseColor("#DBF4F6"));
        bgMap.put(2, Color.parseColor("#E0EFE5"));
        bgMap.put(3, Color.parseColor("#EEF3DD"));
        bgMap.put(4, Color.parseColor("#FAF3D9"));
        bgMap.put(5, Color.parseColor("#FCE9D8"));

        return bgMap.get(index % 6);
    }

    /**
     * Same index-to-key cycle as getBgColor, so a column's text and background colors stay paired.
     */
    private int getTextColor(int index) {
        Map<Integer, Integer> colorMap = new HashMap<>();
        colorMap.put(0, Color.parseColor("#197BC6"));
        colorMap.put(1, Color.parseColor("#05BDBF"));
        colorMap.put(2, Color.parseColor("#279C4E"));
        colorMap.put(3, Color.parseColor("#85AE14"));
        colorMap.put(4, Color.parseColor("#E2A900"));
        colorMap.put(5, Color.parseColor("#F76F01"));

        return colorMap.get(index % 6);
    }

    @Override
    public int getItemViewType(int row, int col) {
        if (col==0 && row ==0){
            return TITLE_TYPE;
        }else if (col == 0){
            return BASEINFO_TYPE;
        }else if (row == 0){
            return MATCH_TYPE;
        }else {
            return FOOTRING_TYPE;
        }
    }

    /**
     * Its private field is still reachable from the outer adapter, which sets the total text.
     */
    private static class FirstItemViewHolder extends RecyclerView.ViewHolder {
        private TextView totalView;
        public FirstItemViewHolder(View itemView) {
            super(itemView);
            totalView = itemView.findViewById(R.id.item_total);
        }


    }

    private static class  MatchViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;

        public MatchViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            countView = itemView.findViewById(R.id.item_count);
        }
    }

    private static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView matcherbhView;
        public TextView matchernameView;
        public TextView subtotalView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            matcherbhView = itemView.findViewById(R.id.item_matcherbh);
            matchernameView = itemView.findViewById(R.id.item_matchername);
            subtotalView = itemView.findViewById(R.id.item_subtotal);
        }
    }

    private static class FootringViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout containerView;

        public FootringViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.item_container);
        }

    }


    /**
     * Holds the strings for one body cell; their count also sets the cell width.
     */
    public static class FootringInfo {
        private List<String> footrings;

        public List<String> getFootrings() {
            return footrings;
        }

        public void setFootrings(List<String> footrings) {
            this.footrings = footrings;
        }
    }

    /**
     * Header data for one match column; groupdovecount sets the header width and count is shown as
     * plain text.
     */
    public static class MatchInfo {
        private int specifiedmatchid;
        private int groupdovecount;
        private int count;
        private String title;
        private String fee;
        private int bgColor;
        private int textColor;

        public int getSpecifiedmatchid() {
            return specifiedmatchid;
        }

        public void setSpecifiedmatchid(int specifiedmatchid) {
            this.specifiedmatchid = specifiedmatchid;
        }

        public int getGroupdovecount() {
            return groupdovecount;
        }

        public void setGroupdovecount(int groupdovecount) {
            this.groupdovecount = groupdovecount;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    /**
     * One player row; subtotal is shown as-is and also parsed as an int for the grand total.
     */
    public static class BaseInfo {
        private String matcherbh;
        private String matchername;
        private String subtotal;

        public String getMatcherbh() {
            return matcherbh;
        }

        public void setMatcherbh(String matcherbh) {
            this.matcherbh = matcherbh;
        }

        public String getMatchername() {
            return matchername;
        }

        public void setMatchername(String matchername) {
            this.matchername = matchername;
        }

        public String getSubtotal() {
            return subtotal;
        }

        public void setSubtotal(String subtotal) {
            this.subtotal = subtotal;
        }
    }
}
