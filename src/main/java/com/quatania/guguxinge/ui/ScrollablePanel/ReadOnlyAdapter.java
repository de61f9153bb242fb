/*
 * Lays out a two-dimensional table: cell (0,0) shows a grand total, row 0 holds one header per
 * match, column 0 holds one summary per base entry, and every other cell shows fee boxes for that
 * row and column. getItemViewType maps a (row, column) pair to one of four view types,
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts the holder back
 * and fills it from the two lists. Both lists are offset by one because of the header row and
 * column. Header and body cells in one column get the same computed width, so their boxes line up.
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

public class ReadOnlyAdapter extends PanelAdapter {
    /**
     * The four cell kinds, returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private static final int TITLE_TYPE = 0;
    private static final int BASEINFO_TYPE = 1;
    private static final int MATCH_TYPE = 2;
    private static final int FOOTRING_TYPE = 3;

    /**
     * One entry per table column after column 0; column c reads index c - 1.
     */
    private List<MatchInfo> matchInfoList = new ArrayList<>();
    /**
     * One entry per table row after row 0; row r reads index r - 1.
     */
    private List<BaseInfo> baseInfoList = new ArrayList<>();

    @Override
    public int getRowCount() {
        // For example, three base entries give four rows.
        return baseInfoList.size() + 1;   /* header */
    }

    @Override
    public int getColumnCount() {
        return matchInfoList.size() + 1;  /* header */
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        // Each cast matches the holder class that onCreateViewHolder builds for the same view
        // type.
        switch (getItemViewType(row, column)) {
            case TITLE_TYPE:
                setTitleView((FirstItemViewHolder)holder);
                break;
            case BASEINFO_TYPE:
                setBaseView(row, (BaseViewHolder)holder);
                break;
            case MATCH_TYPE:
                setMatchView(column, (MatchViewHolder)holder);
                break;
            // The default case binds like a body cell, mirroring onCreateViewHolder.
            case FOOTRING_TYPE:
            default:
                setFootringView(row, column, (FootringViewHolder)holder);
                break;
        }
    }


    /**
     * Sums the subtotal of every base entry as an int, for example "3" and "5" give 8, and an
     * empty list gives 0. Unlike the fee parsing below, this has no catch, so a subtotal that is
     * not a plain integer throws here.
     */
    private void setTitleView(FirstItemViewHolder holder) {
        int total = 0;
        for (BaseInfo baseInfo : baseInfoList) {
            total += Integer.parseInt(baseInfo.getSubtotal());
        }
        holder.totalView.setVisibility(View.VISIBLE);
        holder.totalView.setText(total + "");
    }

    private void setMatchView(int position, MatchViewHolder holder) {
        // Column 1 reads matchInfoList index 0, and the same index picks this column's colours.
        int index = position - 1;
        MatchInfo matchInfo = matchInfoList.get(index);
        holder.titleView.setText(matchInfo.getTitle());
        holder.titleView.setTextColor(getTextColor(index));
        holder.itemView.setBackgroundColor(getBgColor(index));
        // Holders are reused, so old fee boxes are cleared before one box per detail bean is
        // added.
        holder.containerView.removeAllViews();
        for (MatchInfoDetailBean bean : matchInfo.getDetailBeenList()) {
            // Inflating with the container but without attaching it gives the box the container's
            // layout params, and the box is then added explicitly.
            LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_zhidingreadonly_headitem, holder.containerView, false);
            TextView feeView = (TextView)linearLayout.findViewById(R.id.item_fee);
            TextView countView = (TextView)linearLayout.findViewById(R.id.item_count);
            int fee = 0;
            try {
                // The fee string is parsed as a double and truncated toward zero, so "12.9" shows
                // 12. A non-numeric string is logged and shows 0, but a null fee is not covered by
                // this catch.
                fee = Double.valueOf(Double.parseDouble(bean.getFee())).intValue();
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
            feeView.setText(fee + "");
            feeView.setTextColor(getTextColor(index));
            countView.setText(bean.getCount() + "");
            holder.containerView.addView(linearLayout);
        }

        // The width is 60dp per detail bean, so three beans give 180dp, and the height is 65dp.
        // setFootringView uses the same width so body cells line up under this header.
        ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(CommonUtil.dip2px(holder.itemView.getContext(), 60 * matchInfo.getDetailBeenList().size()), CommonUtil.dip2px(holder.itemView.getContext(), 65));
        holder.itemView.setLayoutParams(lp);
    }


    private void setBaseView(int row, BaseViewHolder holder) {
        // Row 1 reads baseInfoList index 0.
        BaseInfo matchInfo = baseInfoList.get(row - 1);
        holder.matcherbhView.setText(matchInfo.getMatcherbh());
        holder.matchernameView.setText(matchInfo.getMatchername());
        holder.footringView.setText(matchInfo.getFootring());
        holder.subtotalView.setText(matchInfo.getSubtotal());
    }

    /**
     * Body cell: one box per detail bean of the column's match. A box is filled only when the
     * row's base entry has a detail with the same specifiedmatchid.
     */
    private void setFootringView(int row, int column, FootringViewHolder holder) {
        MatchInfo matchInfo = matchInfoList.get(column-1);
        BaseInfo baseInfo = baseInfoList.get(row-1);
        holder.containerView.removeAllViews();
        for (MatchInfoDetailBean bean : matchInfo.getDetailBeenList()) {
            LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.item_zhidingapplication_item, holder.containerView, false);
            TextView feeView = (TextView)linearLayout.findViewById(R.id.item_content);
            // The break stops at the first detail with a matching id. A box with no match keeps
            // its freshly inflated look, since no text or colour is set on it here.
            for (BaseInfoDetailBean b : baseInfo.getBaseInfoDetailBeanList()) {
                if (b.getSpecifiedmatchid() == bean.getSpecifiedmatchid()) {
                    int fee = 0;
                    try {
                        // The amount shown comes from the match's bean, not from the base detail's
                        // entryfee.
                        fee = Double.valueOf(Double.parseDouble(bean.getFee())).intValue();
                    }catch(NumberFormatException e){
                        e.printStackTrace();
                    }
                    feeView.setText(fee + "");
                    // Matched boxes get white text on the column's text colour, which inverts the
                    // header's colouring.
                    feeView.setTextColor(Color.parseColor("#ffffff"));
                    linearLayout.setBackgroundColor(getTextColor(column - 1));
                    break;
                }
            }
            holder.containerView.addView(linearLayout);
        }

        // Same width rule as the header cell, with a 30dp height.
        ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(CommonUtil.dip2px(holder.itemView.getContext(), 60 * matchInfo.getDetailBeenList().size()), CommonUtil.dip2px(holder.itemView.getContext(), 30));
        holder.itemView.setLayoutParams(lp);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TITLE_TYPE:
                return new FirstItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_zhidingreadonly_first, parent, false));
            case BASEINFO_TYPE:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_zhidingreadonly_base, parent, false));
            case MATCH_TYPE:
                return new MatchViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_zhidingreadonly_match, parent, false));
            case FOOTRING_TYPE:
            default:
                return new FootringViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_zhidingreadonly_footring, parent, false));
        }
    }


    /**
     * Keeps the caller's list reference as is, so later changes to that list show on the next
     * bind.
     */
    public void setMatchInfoList(List<MatchInfo> matchInfoList) {
        this.matchInfoList = matchInfoList;
    }

    public void setBaseInfoList(List<BaseInfo> baseInfoList) {
        this.baseInfoList = baseInfoList;
    }

    /**
     * Builds a six-colour palette on each call and picks index % 6, so column index 7 gets the
     * colour of index 1.
     */
    private int getBgColor(int index) {
        HashMap<Integer, Integer> colorsMap = new HashMap<>();
        colorsMap.put(0, Color.parseColor("#DDEBF6"));
        colorsMap.put(1, Color.parseColor("#DBF4F6"));
        colorsMap.put(2, Color.parseColor("#E0EFE5"));
        colorsMap.put(3, Color.parseColor("#EEF3DD"));
        colorsMap.put(4, Color.parseColor("#FAF3D9"));
        colorsMap.put(5, Color.parseColor("#FCE9D8"));
        return colorsMap.get(index % 6);
    }

    /**
     * Text palette with the same six-step cycle, paired with getBgColor by index.
     */
    private int getTextColor(int index) {
        HashMap<Integer, Integer> colorsMap = new HashMap<>();
        colorsMap.put(0, Color.parseColor("#197BC6"));
        colorsMap.put(1, Color.parseColor("#05BDBF"));
        colorsMap.put(2, Color.parseColor("#279C4E"));
        colorsMap.put(3, Color.parseColor("#85AE14"));
        colorsMap.put(4, Color.parseColor("#E2A900"));
        colorsMap.put(5, Color.parseColor("#F76F01"));
        return colorsMap.get(index % 6);
    }


    @Override
    public int getItemViewType(int row, int column) {
        if(column == 0 && row == 0){
            return TITLE_TYPE;
        }else if(column == 0){
            return BASEINFO_TYPE;
        }else if(row == 0){
            return MATCH_TYPE;
        }else{
            return FOOTRING_TYPE;
        }
    }


    /**
     * Holder for a match header: a title and a horizontal container for the fee/count boxes.
     */
    private static class MatchViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public LinearLayout containerView;

        public MatchViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            containerView = itemView.findViewById(R.id.item_container);
        }
    }

    /**
     * Holder for column 0 of a data row, with one text view per BaseInfo field shown.
     */
    private static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView matcherbhView;
        public TextView matchernameView;
        public TextView footringView;
        public TextView subtotalView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            matcherbhView = itemView.findViewById(R.id.item_matcherbh);
            matchernameView = itemView.findViewById(R.id.item_matchername);
            footringView = itemView.findViewById(R.id.item_footring);
            subtotalView = itemView.findViewById(R.id.item_subtotal);
        }
    }

    /**
     * Holder for a body cell, with only the container that receives the fee boxes.
     */
    private static class FootringViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout containerView;

        public FootringViewHolder(View itemView) {
            super(itemView);
            containerView = itemView.findViewById(R.id.item_container);
        }
    }

    /**
     * Holder for the corner cell that shows the summed subtotals.
     */
    private static class FirstItemViewHolder extends RecyclerView.ViewHolder {
        private TextView totalView;
        public FirstItemViewHolder(View itemView) {
            super(itemView);
            totalView = itemView.findViewById(R.id.item_total);
        }
    }


    /**
     * Data for one table row. subtotal must parse as an int for the corner total, and its detail
     * list decides which body boxes are filled.
     */
    public static class BaseInfo{
        private String subtotal;
        private String matcherbh;
        private String matchername;
        private String footring;
        private List<BaseInfoDetailBean> baseInfoDetailBeanList;

        public String getSubtotal() {
            return subtotal;
        }

        public void setSubtotal(String subtotal) {
            this.subtotal = subtotal;
        }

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

        public String getFootring() {
            return footring;
        }

        public void setFootring(String footring) {
            this.footring = footring;
        }

        public List<BaseInfoDetailBean> getBaseInfoDetailBeanList() {
            return baseInfoDetailBeanList;
        }

        public void setBaseInfoDetailBeanList(List<BaseInfoDetailBean> baseInfoDetailBeanList) {
            this.baseInfoDetailBeanList = baseInfoDetailBeanList;
        }
    }


    /**
     * specifiedmatchid links a row to a MatchInfoDetailBean with the same id. entryfee is not read
     * by this adapter.
     */
    public static class BaseInfoDetailBean{
        private int specifiedmatchid;
        private String entryfee;

        public int getSpecifiedmatchid() {
            return specifiedmatchid;
        }

        public void setSpecifiedmatchid(int specifiedmatchid) {
            this.specifiedmatchid = specifiedmatchid;
        }

        public String getEntryfee() {
            return entryfee;
        }

        public void setEntryfee(String entryfee) {
            this.entryfee = entryfee;
        }
    }




    /**
     * Data for one table column. The size of detailBeenList sets the column width and the number
     * of boxes per cell.
     */
    public static class MatchInfo{
        private String title;
        private List<MatchInfoDetailBean> detailBeenList;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<MatchInfoDetailBean> getDetailBeenList() {
            return detailBeenList;
        }

        public void setDetailBeenList(List<MatchInfoDetailBean> detailBeenList) {
            this.detailBeenList = detailBeenList;
        }
    }


    /**
     * fee is parsed as a double for display, count is shown in the header box, and
     * specifiedmatchid is matched against the row details.
     */
    public static class MatchInfoDetailBean{
        private String fee;
        private int count;
        private int specifiedmatchid;

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getSpecifiedmatchid() {
            return specifiedmatchid;
        }

        public void setSpecifiedmatchid(int specifiedmatchid) {
            this.specifiedmatchid = specifiedmatchid;
        }
    }
}
