// Stand-in for baiiu DropDownMenu (not served): a row of tabs with the adapter's titles above the
// content (the view's own children from the layout); a tab tap opens that tab's menu view over a
// dimmed content, another tap, a tap on the dimmed part or close() shuts it.
package com.baiiu.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends LinearLayout {

    private static final int COLOR_TEXT = Color.rgb(0x33, 0x33, 0x33);
    private static final int COLOR_OPEN = Color.rgb(0x58, 0x8e, 0xcb);

    private final LinearLayout tabBar;
    private final FrameLayout body;
    private final View mask;
    private final FrameLayout menuContainer;
    private final List<TextView> tabs = new ArrayList<>();
    private int openPosition = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(Color.WHITE);
        super.addView(tabBar, -1, new LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dp(context, 44)));
        View line = new View(context);
        line.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
        super.addView(line, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        body = new FrameLayout(context);
        super.addView(body, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mask = new View(context);
        mask.setBackgroundColor(0x88000000);
        mask.setVisibility(GONE);
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        body.addView(mask, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(GONE);
        body.addView(menuContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Children from the layout are the content shown under the tabs; they go below the mask and
     * the menus.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        body.addView(child, body.indexOfChild(mask), lp);
    }

    public void setMenuAdapter(MenuAdapter adapter) {
        close();
        tabBar.removeAllViews();
        tabs.clear();
        menuContainer.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getMenuCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(COLOR_TEXT);
            tab.setText(adapter.getMenuTitle(i));
            tab.setCompoundDrawablesWithIntrinsicBounds(null, null, new TriangleDrawable(UIUtil.dp(getContext(), 8)), null);
            tab.setCompoundDrawablePadding(UIUtil.dp(getContext(), 4));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openPosition == position) {
                        close();
                    } else {
                        open(position);
                    }
                }
            });
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(tab);

            View menu = adapter.getView(i, menuContainer);
            if (menu.getParent() != null) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = adapter.getBottomMargin(i);
            menu.setVisibility(GONE);
            menuContainer.addView(menu, lp);
        }
    }

    public void setPositionIndicatorText(int position, String text) {
        if (position >= 0 && position < tabs.size()) {
            tabs.get(position).setText(text);
        }
    }

    private void open(int position) {
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            menuContainer.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == position ? COLOR_OPEN : COLOR_TEXT);
        }
        openPosition = position;
        mask.setVisibility(VISIBLE);
        menuContainer.setVisibility(VISIBLE);
    }

    /**
     * Shuts the open menu, if any.
     */
    public void close() {
        openPosition = -1;
        mask.setVisibility(GONE);
        menuContainer.setVisibility(GONE);
        for (TextView tab : tabs) {
            tab.setTextColor(COLOR_TEXT);
        }
    }

    /**
     * The small grey downward triangle beside a tab title.
     */
    private static class TriangleDrawable extends Drawable {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TriangleDrawable(int size) {
            this.size = size;
            paint.setColor(Color.rgb(0x99, 0x99, 0x99));
        }

        @Override
        public void draw(Canvas canvas) {
            Path path = new Path();
            path.moveTo(getBounds().left, getBounds().top + size / 4f);
            path.lineTo(getBounds().right, getBounds().top + size / 4f);
            path.lineTo(getBounds().centerX(), getBounds().top + size * 3 / 4f);
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
