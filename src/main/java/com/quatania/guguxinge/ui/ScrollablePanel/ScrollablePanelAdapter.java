/*
 * Supplies a scrollable grid to a ScrollablePanel: row 0 holds rule headers, column 0 holds
 * footring labels, and every other cell lists the fee items of one OrderInfo. Row r and column c
 * above 0 map to footringList[r-1], ruleList[c-1] and orderList[r-1][c-1], so the three lists set
 * from outside must agree in size. getItemViewType picks the cell kind, onCreateViewHolder
 * inflates its layout and onBindViewHolder routes to one set*View method. A click on a fee item
 * flips the checked flag on the shared OrderInfoItem and then redraws the whole panel, so the
 * footring highlight is recomputed from the same objects.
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
import java.util.List;

public class ScrollablePanelAdapter extends PanelAdapter {
    /**
     * Cell kinds returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch on
     * the same values, so a new kind needs a case in all three.
     */
    private static final int TITLE_TYPE = 0;
    private static final int FOOTRING_TYPE = 1;
    private static final int RULE_TYPE = 2;
    private static final int ORDER_TYPE = 3;
    private static final int TOTAL_TYPE = 4;

    /**
     * The setters assign the caller's list rather than a copy, so later edits to that list appear
     * on the next bind.
     */
    private List<FootringInfo> footringList = new ArrayList<>();
    private List<RuleInfo> ruleList = new ArrayList<>();
    /**
     * Outer index is the footring row minus one, inner index is the rule column minus one.
     */
    private List<List<OrderInfo>> orderList = new ArrayList<>();
    private ScrollablePanel tableView;
    /**
     * When true, fee items get no click listener and footring labels skip the selected/unselected
     * colouring.
     */
    private boolean isReadOnly=false;
    public ScrollablePanelAdapter(ScrollablePanel tableView) {
        this.tableView = tableView;
    }
    public void setReadOnly(boolean isReadOnly){
        this.isReadOnly=isReadOnly;
    }
    /**
     * Indices passed are zero-based data indices (panel row and column minus one), plus the item's
     * position inside the cell.
     */
    public interface OnItemClickListener {
        void onItemClick(int row, int column,int position);
    }
    private  OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener=listener;
    }
    @Override
    public int getRowCount() {
        // One extra row for the header row 0, e.g. three footrings give four rows.
        return footringList.size() + 1; //total rows
    }

    @Override
    public int getColumnCount() {
        // One extra column for the label column 0, e.g. two rules give three columns.
        return ruleList.size() + 1; //total columns
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int row, final int column) {
        switch (getItemViewType(row, column)) {
            // The corner cell carries no data, so its inflated layout is shown as is.
            case TITLE_TYPE:
                break;
            case FOOTRING_TYPE:
                FootringViewHolder viewHolderfoot = (FootringViewHolder) holder;
                setFootringView(row, viewHolderfoot);
                break;
            case RULE_TYPE:
                RuleViewHolder viewHolderRule = (RuleViewHolder) holder;
                setRuleView(column, viewHolderRule);
                break;
            case ORDER_TYPE:
                OrderViewHolder viewHolderOrder = (OrderViewHolder) holder;
                setOrderView(row, column, viewHolderOrder);
                break;
            case TOTAL_TYPE:
                TotalViewHolder viewHolderTotal = (TotalViewHolder) holder;
                setTotalView(row, column, viewHolderTotal);
                break;
            default:
                OrderViewHolder viewHolder = (OrderViewHolder) holder;
                setOrderView(row, column, viewHolder);
                break;
        }
    }

    /**
     * Highlights the label in blue when its row has at least one checked item that is neither
     * disabled nor multidove; otherwise it shows dark text on white.
     */
    private void setFootringView(final int row, FootringViewHolder viewHolder) {
        // Panel row 1 is the first footring, so the list index is row minus one.
        final FootringInfo info = footringList.get(row - 1);

        if (info != null && row > 0) {
            viewHolder.footringView.setText(info.getFootring());
            if (!isReadOnly) {

                boolean isSelected = false;
                List<OrderInfo> orderIfno = orderList.get(row - 1);
                // The break leaves only the inner loop; the outer loop keeps going, but isSelected
                // cannot turn back to false.
                for (OrderInfo rangeList : orderIfno) {
                    for (OrderInfoItem item : rangeList.getFeeList()) {
                        if (item.isChecked() && !item.isDisabled() && !item.ismultidove()) {
                            isSelected = true;
                            break;
                        }
                    }
                }
                if (isSelected) {
                    viewHolder.footringView.setTextColor(Color.parseColor("#ffffff"));
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#428de1"));

                } else {
                    viewHolder.footringView.setTextColor(Color.parseColor("#3f4759"));
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        }

    }

    /**
     * Builds the header for one rule: its title plus one text view per fee string, sized 60dp wide
     * per fee and 70dp tall.
     */
    private void setRuleView(int column, RuleViewHolder viewHolder) {
        final RuleInfo info = ruleList.get(column - 1);
        // Holders are recycled between columns, so old fee views are cleared first; without this a
        // rebind would append to the previous column's views.
        viewHolder.containerView.removeAllViews();
        if (info != null && column > 0) {
            viewHolder.titleView.setText(info.getTitle());
            viewHolder.titleView.setTextColor(info.getTextColor());
            int fee;
            for (String feeStr : info.getFeeList()) {
                LinearLayout layout;
                LayoutInflater inflater = LayoutInflater.from(viewHolder.itemView.getContext());
                layout = (LinearLayout) inflater.inflate(R.layout.item_zhidingapplication_item, viewHolder.containerView, false);
                TextView itemcontentView = (TextView) layout.findViewById(R.id.item_content);
                try {
                    // Fees are parsed as doubles and truncated toward zero for display, e.g.
                    // "12.7" shows as 12; an unparseable string shows as 0.
                    fee = Double.valueOf(Double.parseDouble(feeStr)).intValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fee = 0;
                }
                itemcontentView.setText(fee+"");
                itemcontentView.setTextColor(info.getTextColor());
                viewHolder.containerView.addView(layout);
            }
            viewHolder.itemView.setBackgroundColor(info.getBgColor());
            // Width grows with the fee count, e.g. three fees give 180dp, so header and body cells
            // of a column line up when both have the same count.
            int width = info.getFeeList().size() * 60;
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(CommonUtil.dip2px(viewHolder.itemView.getContext(), width), CommonUtil.dip2px(viewHolder.itemView.getContext(),70)));
        }

    }

    /**
     * Builds one body cell: one inflated view per OrderInfoItem, styled by its disabled, checked
     * and multidove flags, with a click listener that toggles selection.
     */
    private void setOrderView(final int row, final int column, OrderViewHolder viewHolder) {
        final OrderInfo info = orderList.get(row - 1).get(column - 1);
        if (info != null) {
            // Cleared for the same recycling reason as the rule header.
            viewHolder.containerView.removeAllViews();
                for (int i=0; i<=info .getFeeList().size()-1;i++){
                    final OrderInfoItem orderInfo = info.getFeeList().get(i);
                    // Copied into a final local so the click listener can report which item in the
                    // cell was tapped.
                    final int position=i;
                    LayoutInflater inflater = LayoutInflater.from(viewHolder.itemView.getContext());
                    LinearLayout    layout ;
                    layout = (LinearLayout) inflater.inflate(R.layout.item_zhidingapplication_item, viewHolder.containerView, false);
                    TextView itemContentView = (TextView)    layout.findViewById(R.id.item_content);
                    int  fee;
                    try {
                        // Same truncation as the header, e.g. "30.0" displays as 30 and bad input
                        // as 0.
                        fee = Double.valueOf(Double.parseDouble(orderInfo.getFee())).intValue();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        fee = 0;
                    }
                    // Disabled items get grey background, the cell's disabled text colour and no
                    // click listener, which also removes any listener a recycled view might have
                    // carried.
                    if (orderInfo.disabled) {
                        //当类型为禁止选择时
                        itemContentView.setText(fee+"");
                        itemContentView.setTextColor(info.getDisableTextColor());
                        layout.setBackgroundColor(Color.parseColor("#eeeeee"));
                        layout.setOnClickListener(null);
                        // A multidove item shows its own text in place of the fee number.
                        if(orderInfo .ismultidove()) {
                            itemContentView.setText(orderInfo.getMultidoveStr());
                        }
                    } else {
                        // Checked items use the cell's colours; unchecked, enabled items keep the
                        // defaults of the freshly inflated layout.
                        if (orderInfo .isChecked()) {
                            itemContentView.setText(fee+"");
                            itemContentView.setTextColor(info.getTextColor());
                            layout.setBackgroundColor(info.getBgColor());
                            // A checked multidove item swaps colours: white text on the cell's
                            // text colour.
                            if (orderInfo .ismultidove()) {
                                itemContentView.setText(orderInfo.getMultidoveStr());
                                itemContentView.setTextColor(Color.parseColor("#ffffff"));
                                layout.setBackgroundColor(info.getTextColor());
                            }
                        }
                        // In read-only mode enabled items are shown but not clickable.
                        if (!isReadOnly) {
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Multidove items are never toggled, yet the panel still
                                    // redraws and the listener still fires for them.
                                    if (!orderInfo.ismultidove()) {
                                        orderInfo .setChecked(!orderInfo .isChecked());
                                    }
                                    // A full redraw is needed because one toggle changes this
                                    // cell, the row's footring highlight and any total.
                                    tableView.notifyDataSetChanged();
                                    if(onItemClickListener!=null){
                                        onItemClickListener.onItemClick(row-1,column-1,position);
                                    }
                                }
                            });
                        }
                    }
                    viewHolder.containerView.addView(layout);
                }
            // Same 60dp-per-fee width as the header, with a fixed 30dp height.
            int width = info.getFeeList().size() * 60;
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(CommonUtil.dip2px(viewHolder.itemView.getContext(), width),CommonUtil.dip2px(viewHolder.itemView.getContext(), 30)));
        }
    }

    /**
     * Sums the fees of every checked item in the row, disabled ones included, and shows the sum
     * truncated to an int.
     */
    private void setTotalView(int row, int column, TotalViewHolder viewHolder) {
        double total = 0;
        for (OrderInfo rangeList : orderList.get(row - 1)) {
            for (OrderInfoItem item : rangeList.getFeeList()) {
                // Reads the field directly, same value as isChecked().
                if (item.isChecked) {
                    double base = 0;
                    try {
                        // An unparseable fee adds 0, e.g. "10.5", "bad" and "20.7" checked give
                        // 31.2, shown as 31.
                        base = Double.parseDouble(item.getFee());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    total += base;
                }
            }
        }
        viewHolder.totalView.setText(Double.valueOf(total).intValue()+"");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each kind gets its own layout; any unknown type falls back to the order layout, matching
        // the bind default.
        switch (viewType) {
            case TITLE_TYPE:
                return new FirstItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zhidingapplication_first, viewGroup, false));
            case FOOTRING_TYPE:
                return new FootringViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zhidingapplication_footring, viewGroup, false));
            case RULE_TYPE:
                return new RuleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zhidingapplication_rule, viewGroup, false));
            case ORDER_TYPE:
                return new OrderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zhidingapplication_order, viewGroup, false));
            case TOTAL_TYPE:
                return new TotalViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zhidingapplication_total, viewGroup, false));
            default:
                return new OrderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zhidingapplication_order, viewGroup, false));
        }
    }

    public void setFootringInfoList(List<FootringInfo> footringList) {
        this.footringList = footringList;
    }

    public void setRuleInfoList(List<RuleInfo> ruleList) {
        this.ruleList = ruleList;
    }

    public void setOrderList(List<List<OrderInfo>> orderList) {
        this.orderList = orderList;
    }

    /**
     * Checks run in order, so (0,0) is the title before the column-0 and row-0 rules apply;
     * TOTAL_TYPE is returned only when column is -1.
     */
    @Override
    public int getItemViewType(int row, int column) {
        if (column == 0 && row == 0)
            return TITLE_TYPE;
        if (column == 0)
            return FOOTRING_TYPE;
        if (row == 0)
            return RULE_TYPE;
        if (column == -1)
            return TOTAL_TYPE;
        return ORDER_TYPE;
    }

    /**
     * Text shown in a column-0 label cell.
     */
    public static class FootringInfo {
        private String footring;

        public String getFootring() {
            return footring;
        }

        public void setFootring(String footring) {
            this.footring = footring;
        }
    }

    /**
     * One header column; feeList holds the numeric strings shown under the title, and bgColor and
     * textColor are applied to the whole header cell.
     */
    public static class RuleInfo {
        private String title;
        private List<String> feeList;
        private int bgColor;
        private int textColor;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getFeeList() {
            return feeList;
        }

        public void setFeeList(List<String> feeList) {
            this.feeList = feeList;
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
     * One body cell; feeList holds its selectable items, bgColor and textColor style checked items
     * and disableTextColor styles disabled ones.
     */
    public static class OrderInfo {
        private int specifiedcandidateid;
        private List<OrderInfoItem> feeList;
        private int bgColor;
        private String footring;
        private String title;
        /**
         * Default white text, used on checked items unless set otherwise, and as the background of
         * checked multidove items.
         */
        private int textColor=Color.parseColor("#ffffff");
        private int disableTextColor;

        public int getDisableTextColor() {
            return disableTextColor;
        }

        public void setDisableTextColor(int disableTextColor) {
            this.disableTextColor = disableTextColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public List<OrderInfoItem> getFeeList() {
            return feeList;
        }

        public void setFeeList(List<OrderInfoItem> feeList) {
            this.feeList = feeList;
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public int getSpecifiedcandidateid() {
            return specifiedcandidateid;
        }

        public void setSpecifiedcandidateid(int specifiedcandidateid) {
            this.specifiedcandidateid = specifiedcandidateid;
        }

        public String getFootring() {
            return footring;
        }

        public void setFootring(String footring) {
            this.footring = footring;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One selectable fee inside a body cell; isChecked is flipped by clicks, disabled blocks
     * clicks, and ismultidove replaces the fee text with multidoveStr and blocks toggling.
     */
    public static class OrderInfoItem {


        private String footring;
        private String fee;
        private boolean isChecked;
        private int specifiedmatchid;
        private int specifiedruleid;
        private int specifiedrulegroupid;
        private int specifiedcandidateid;
        private String multidoveStr;
        private boolean disabled;
        private boolean ismultidove;

        public int getSpecifiedcandidateid() {
            return specifiedcandidateid;
        }

        public void setSpecifiedcandidateid(int specifiedcandidateid) {
            this.specifiedcandidateid = specifiedcandidateid;
        }

        public String getMultidoveStr() {
            return multidoveStr;
        }

        public void setMultidoveStr(String multidoveStr) {
            this.multidoveStr = multidoveStr;
        }

        public boolean ismultidove() {
            return ismultidove;
        }

        public void setIsmultidove(boolean ismultidove) {
            this.ismultidove = ismultidove;
        }

        public String getFootring() {
            return footring;
        }

        public void setFootring(String footring) {
            this.footring = footring;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public int getSpecifiedmatchid() {
            return specifiedmatchid;
        }

        public void setSpecifiedmatchid(int specifiedmatchid) {
            this.specifiedmatchid = specifiedmatchid;
        }

        public int getSpecifiedruleid() {
            return specifiedruleid;
        }

        public void setSpecifiedruleid(int specifiedruleid) {
            this.specifiedruleid = specifiedruleid;
        }

        public int getSpecifiedrulegroupid() {
            return specifiedrulegroupid;
        }

        public void setSpecifiedrulegroupid(int specifiedrulegroupid) {
            this.specifiedrulegroupid = specifiedrulegroupid;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }
    }

    /**
     * Holder for the corner cell; it looks up no child views.
     */
    private static class FirstItemViewHolder extends RecyclerView.ViewHolder {

        public FirstItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class FootringViewHolder extends RecyclerView.ViewHolder {
        public TextView footringView;

        public FootringViewHolder(View itemView) {
            super(itemView);
            // Looked up once here so binds do not repeat findViewById.
            footringView = (TextView) itemView.findViewById(R.id.item_footring);
        }
    }

    private static class RuleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public LinearLayout containerView;

        public RuleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            // Fee views for the column are added to and cleared from this container on every bind.
            containerView = (LinearLayout) itemView.findViewById(R.id.item_container);
        }
    }

    private static class OrderViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout containerView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            // Holds the per-item views rebuilt on every bind of a body cell.
            containerView = (LinearLayout) itemView.findViewById(R.id.item_container);
        }
    }

    private static class TotalViewHolder extends RecyclerView.ViewHolder {

        public TextView totalView;

        public TotalViewHolder(View itemView) {
            super(itemView);
            // Shows the row's summed fee as an integer string.
            totalView = (TextView) itemView.findViewById(R.id.item_total);
        }
    }

}
