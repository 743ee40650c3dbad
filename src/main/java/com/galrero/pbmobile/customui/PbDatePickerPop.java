/*
 * Builds a popup date picker shown at the bottom of the screen, with one ListView column of text
 * rows for each year, month or day entry, in the order given to setContentType. buildLayout
 * recreates the whole view tree each time it runs, from setContentType and again from showPop, and
 * reads contentTypes and defaultDate as they are at that moment. Scrolling a column calls
 * highlightItem, which enlarges the row in the middle of the visible range and keeps it in
 * yearView, monthView or dayView. When the month or year column comes to rest, refreshDays
 * rebuilds the day list from those highlighted texts. The confirm button joins the highlighted
 * texts with "-", hands the result to onConfirmListener and dismisses the popup.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 时间 选择器
 */
public class PbDatePickerPop extends PopupWindow {
    public static final int BACKGRO_COLOR_BTN = Color.parseColor("#b6bbc2");
    public static final int BACKGRO_COLOR_TITLE = Color.parseColor("#D7DCDF");
    public static final int TEXT_COLOT_DEFAULT = Color.parseColor("#b6bbc2");
    public static final int TEXT_COLOR_FOCUSING = Color.parseColor("#1a1a1a");


    /**
     * Popup height in pixels. buildLayout splits it between the title bar and the picker at
     * weights 1 to 4.9, so about 119 px go to the title bar and about 581 px to the columns.
     */
    public static final int HEIGHT = 700;

    private Context context;

    private onConfirmListener confirmListener;
    //默认的日期  
    private String[] defaultDate;

    /**
     * ITEM_COUNT / 2 = 2 blank rows pad the top and the bottom of the month and day lists, so that
     * their first and last real entries can reach the middle row.
     */
    public static final int ITEM_COUNT = 5;
    public static final int ITEM_HEIGHT = 126;//条目高度  

    public static final int TEXT_SIZE_FOCUSING = 28;//高亮文字大小

    public static final int TEXT_SIZE_DEFAULT = 22;//默认文字大小
    /**
     * For a centre year Y, the year column lists Y - 50 up to Y + 49. That is 100 rows, with no
     * blank padding.
     */
    public static final int YEAR_OFFSET = 50;//年区间偏移
    //天的条目集合  
    private ArrayList<String> dayList;

    //天的listView     
    private ListView dayListView;

    //文本性的listAdapter  
    private TextAdapter dayAdapter;

    //当前高亮的textview  
    private TextView dayView, monthView, yearView;

    //日历      
    private Calendar calendar;

    //内容类型 年月天 的位置构成  例如 : 年 - 月, 天 - 月- 年   
    private ContentType[] contentTypes;

    /**
     * 设置需要的内容  例如：(PbDatePickerPop.ContentType.YEAR...)   
     */
    public PbDatePickerPop setContentType(ContentType... contentTypes) {
        // Each pop keeps its own column layout, which its PickerHintView also reads when drawing.
        this.contentTypes = contentTypes;
        // Rebuilding here shows the new columns even on a popup that is already open. showPop
        // rebuilds again, so setters called before showing all take effect.
        buildLayout();
        return this;
    }

    /**
     * 设置确定监听  
     */
    public PbDatePickerPop setOnConfirmListener(onConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    /**
     * 设置默认时间  
     *
     * @param defaultDate 参数顺序与setContentType中的顺序一致 例如：setDefaultDate("2015","05") 或 setDefaultDate("2015","05","15")
     */
    public PbDatePickerPop setDefaultDate(String... defaultDate) {
        // The values are only stored here. The next buildLayout reads them, so they apply once
        // setContentType or showPop runs after this call.
        this.defaultDate = defaultDate;
        return this;
    }

    public PbDatePickerPop(Context context) {
        super(context);
        this.context = context;
        setHeight(PbDatePickerPop.HEIGHT);
        setOutsideTouchable(true);
    }

    /**
     * 在底部显示pop
     */
    public void showPop(View anchor) {
        // Each show rebuilds the layout, so every column returns to its default or current date
        // and the day list starts over.
        buildLayout();
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 构造弹窗内容
     */
    private void buildLayout() {
        LinearLayout wholeLayout = new LinearLayout(context);
        wholeLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout flPickerContainer = new FrameLayout(context);

        //-----------------------------------//  
        //内容即选择器部分  
        //-----------------------------------//  
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        //未设置内容类型时的提示  
        if (contentTypes == null || contentTypes.length == 0) {
            TextView tvNull = new TextView(context);
            tvNull.setText("没有设置该显示什么内容,请调用setContentType(...)");
            tvNull.setTextColor(Color.RED);
            tvNull.setGravity(Gravity.CENTER);
            container.addView(tvNull);
        }
        // Reset to the present on every build. The month, year and day positions fall back to it
        // when defaultDate has no usable entry for that column.
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        //容器视图  
        for (int i = 0; contentTypes != null && i < contentTypes.length; i++) {
            //#月  
            if (contentTypes[i] == ContentType.MONTH) {
                // Month rows are two blanks, then "1" to "12", then two blanks, so month m sits at
                // index m + 1.
                ArrayList<String> monthList = new ArrayList<>();
                for (int j = 0; j < ITEM_COUNT / 2; ++j) {
                    monthList.add("");
                }
                for (int j = 1; j < 13; ++j) {
                    monthList.add("" + j);
                }
                for (int j = 0; j < ITEM_COUNT / 2; ++j) {
                    monthList.add("");
                }

                ListView monthListView = new ListView(context);
                monthListView.setVerticalScrollBarEnabled(false);
                monthListView.setDivider(null);
                final TextAdapter monthAdapter = new TextAdapter(monthList, ITEM_HEIGHT);
                monthListView.setAdapter(monthAdapter);
                LinearLayout.LayoutParams lpMonth = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                lpMonth.weight = 1;//  
                container.addView(monthListView, lpMonth);
                monthListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // The number of days depends on the month, so the day list is rebuilt only
                        // when scrolling stops, from whichever month row is highlighted at that
                        // point.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            refreshDays();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Runs on every scroll step and moves the highlight to the row in the
                        // middle of the visible range.
                        monthView = highlightItem(firstVisibleItem, visibleItemCount, monthAdapter, monthView);
                    }
                });
                //默认月份高亮  
                if (defaultDate != null && i < defaultDate.length && !TextUtils.isEmpty(defaultDate[i])) {
                    int month;
                    try {
                        month = Integer.parseInt(defaultDate[i]) - 1;
                    } catch (Exception e) {
                        month = 0;
                        e.printStackTrace();
                    }
                    // With month m - 1 as the top position, the middle of five visible rows is
                    // index m + 1, which is month m. For "05" the top is 4, the middle is 6 and
                    // its text is "5". A parse failure gives 0, which centres "1".
                    monthListView.setSelection(month);
                } else {
                    // Calendar.MONTH is zero-based, so it already equals the top position that
                    // centres the current month.
                    monthListView.setSelection(calendar.get(Calendar.MONTH));
                }
            } else

                //-----------------------------------//  
                //#年  
                //-----------------------------------//  
                if (contentTypes[i] == ContentType.YEAR) {
                    ArrayList<String> yearList = new ArrayList<>();

                    int centerYear = calendar.get(Calendar.YEAR);
                    for (int j = 0; j < YEAR_OFFSET; j++) {
                        yearList.add("" + (centerYear - YEAR_OFFSET + j));
                    }
                    for (int j = 0; j < YEAR_OFFSET; j++) {
                        yearList.add("" + (centerYear + j));
                    }

                    ListView yearListView = new ListView(context);
                    yearListView.setVerticalScrollBarEnabled(false);

                    final TextAdapter yearAdapter = new TextAdapter(yearList, ITEM_HEIGHT);
                    yearListView.setAdapter(yearAdapter);

                    yearListView.setDivider(null);

                    LinearLayout.LayoutParams lpYear = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    lpYear.weight = 1;
                    container.addView(yearListView, lpYear);
                    yearListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (scrollState == SCROLL_STATE_IDLE) {
                                refreshDays();
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            yearView = highlightItem(firstVisibleItem, visibleItemCount, yearAdapter, yearView);
                        }
                    });
                    //#默认位置  
                    int itemPosition;
                    if (defaultDate != null && i < defaultDate.length && !TextUtils.isEmpty(defaultDate[i])) {
                        try {
                            // Turns the requested year into its index in the list. For centre year
                            // Y and a default of Y + 3, the index is 53, and the selection below
                            // then puts row 51 at the top.
                            itemPosition = Integer.parseInt(defaultDate[i]) - centerYear + YEAR_OFFSET;
                        } catch (Exception e) {
                            itemPosition = 0;
                            e.printStackTrace();
                        }
                    } else {
                        //不是默认位置 就在当前
                        itemPosition = YEAR_OFFSET;
                    }
                    //偏移两个条目, 让选中年份位于中间
                    yearListView.setSelection(itemPosition - ITEM_COUNT / 2);
                } else

                    //-----------------------------------//  
                    //#天  
                    //-----------------------------------//  
                    if (contentTypes[i] == ContentType.DAY) {
                        // Only an empty list is created here. refreshDays fills it after the loop,
                        // once every column has been built.
                        dayListView = new ListView(context);
                        dayList = new ArrayList<>();
                        dayAdapter = new TextAdapter(dayList, ITEM_HEIGHT);
                        dayListView.setAdapter(dayAdapter);

                        dayListView.setDivider(null);
                        dayListView.setVerticalScrollBarEnabled(false);
                        LinearLayout.LayoutParams lpDay = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        lpDay.weight = 1;

                        container.addView(dayListView, lpDay);

                        dayListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // Changing the day affects no other column, so this column only
                                // moves its highlight and does nothing when scrolling stops.
                                dayView = highlightItem(firstVisibleItem, visibleItemCount, dayAdapter, dayView);
                            }
                        });
                    }
        }

        // The day fields exist only after some build has created a DAY column. The list is filled
        // before it is positioned, so the clamp below sees the real size.
        if (dayList != null && dayAdapter != null) {
            refreshDays();
            //默认位置  
            for (int i = 0; contentTypes != null && i < contentTypes.length; i++) {
                if (ContentType.DAY == contentTypes[i]) {
                    int itemPosition;
                    if (defaultDate != null && i < defaultDate.length && !TextUtils.isEmpty(defaultDate[i])) {
                        try {
                            // Day d sits at index d + 1, behind the two blanks, so top position d
                            // - 1 centres it. The fallback DATE - 2 + 1 applies the same formula
                            // to today.
                            itemPosition = Integer.parseInt(defaultDate[i]) - 1;
                        } catch (Exception e) {
                            itemPosition = 0;
                            e.printStackTrace();
                        }
                    } else {
                        //不是默认位置 就在当前
                        itemPosition = calendar.get(Calendar.DATE) - ITEM_COUNT / 2 + 1;
                    }
                    // Clamps the position into the list: a negative value becomes 0, and a value
                    // beyond the size becomes size - 1.
                    if (itemPosition < 0) {
                        itemPosition = 0;
                    }
                    //不超出列表
                    if (itemPosition > dayList.size()) {
                        itemPosition = dayList.size() - 1;

                    }
                    dayListView.setSelection(itemPosition);
                    // Only the first DAY column is positioned.
                    break;
                }
            }
        }
        //放置容器视图和画线
        flPickerContainer.addView(container);

        // Added after the columns in the same FrameLayout, so it draws on top of the lists and
        // marks the middle band, one ITEM_HEIGHT tall.
        flPickerContainer.addView(new PickerHintView(context, ITEM_HEIGHT));

        // 创建最上面的一行 标题 “确定”  
        RelativeLayout titleBar = new RelativeLayout(context);

        //确定
        Button btnSure = new Button(context);
        btnSure.setText("确定");

        btnSure.setBackgroundColor(Color.parseColor("#3366cc"));
        btnSure.setGravity(Gravity.CENTER);
        btnSure.setOnClickListener(view -> {
            //点击Sure 抛出选中的文本  
            if (confirmListener != null) {
                // Adds one segment per column in contentTypes order, joined by "-". For example,
                // YEAR, MONTH and DAY highlighted on "2015", "5" and "15" give "2015-5-15". A
                // column with no highlight adds an empty segment, and months and days are not
                // zero-padded.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; contentTypes != null && i < contentTypes.length; i++) {
                    if (contentTypes[i] == ContentType.DAY) {
                        builder.append(dayView == null ? "" : dayView.getText());
                    } else if (contentTypes[i] == ContentType.MONTH) {
                        builder.append(monthView == null ? "" : monthView.getText());
                    } else if (contentTypes[i] == ContentType.YEAR) {
                        builder.append(yearView == null ? "" : yearView.getText());
                    }
                    if (i != contentTypes.length - 1) {
                        builder.append("-");
                    }
                }
                confirmListener.onConfirmClicked(builder.toString());
            }
            // Runs whether or not a listener is set.
            dismiss();
        });
        RelativeLayout.LayoutParams lpSure = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // This later call replaces the colour set above, so the button shows BACKGRO_COLOR_BTN.
        btnSure.setBackgroundColor(PbDatePickerPop.BACKGRO_COLOR_BTN);
        lpSure.addRule(RelativeLayout.ALIGN_PARENT_END);
        btnSure.setGravity(Gravity.CENTER);
        lpSure.setMargins(0, 0, 5, 0);
        titleBar.addView(btnSure, lpSure);
        titleBar.setBackgroundColor(PbDatePickerPop.BACKGRO_COLOR_TITLE);


        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), 0);
        lpTitle.weight = 1;
        wholeLayout.addView(titleBar, lpTitle);


        LinearLayout.LayoutParams lpPickerContainer = new LinearLayout.LayoutParams((LinearLayout.LayoutParams.MATCH_PARENT), 0);
        lpPickerContainer.weight = 4.9f;
        wholeLayout.addView(flPickerContainer, lpPickerContainer);


        wholeLayout.setBackgroundColor(Color.WHITE);


        setContentView(wholeLayout);
        setBackgroundDrawable(null);

    }

    /**
     * 高亮中间可见的条目, 并恢复之前高亮的条目
     *
     * @return 新的高亮条目
     */
    @Nullable
    private TextView highlightItem(int curFirstItem, int visibleItemCount, TextAdapter cache, TextView currentFocusTextView) {
        // With n rows reported visible, the row at first + n / 2 is the middle one. For example,
        // first 4 with 5 visible gives position 6.
        int middle = visibleItemCount / 2;
        // The cache only holds positions the adapter has already bound. For any other position
        // this is null, no row is highlighted, and the caller stores null.
        TextView centerText = (TextView) cache.getCachedView(curFirstItem + middle);
        if (centerText != null) {
            //-----------------------------------//  
            //#高亮项文字颜色和大小
            //-----------------------------------//  
            centerText.setTextSize(TEXT_SIZE_FOCUSING);
            centerText.setTextColor(PbDatePickerPop.TEXT_COLOR_FOCUSING);
        }
        // The previous highlight goes back to default colour and size unless it is the same view.
        // The returned view becomes the caller's new reference.
        if (currentFocusTextView != null && currentFocusTextView != centerText) {
            currentFocusTextView.setTextColor(PbDatePickerPop.TEXT_COLOT_DEFAULT);
            currentFocusTextView.setTextSize(TEXT_SIZE_DEFAULT);
        }

        return centerText;
    }

    /**
     * 文本列表的适配器, 缓存每个位置上的视图
     */
    static class TextAdapter extends BaseAdapter {
        /**
         * Keeps the caller's list object itself, so refreshDays can clear and refill dayList and
         * then notify the adapter.
         */
        ArrayList<String> items;
        private int itemHeight;
        /**
         * Maps each position to the view that was last bound to it. ListView recycles views, so
         * one TextView can be filed under several positions, and entries are not removed.
         */
        HashMap<Integer, View> viewCache = new HashMap<>();

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public TextAdapter(ArrayList<String> objects, int itemHeight) {
            this.items = objects;
            this.itemHeight = itemHeight;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(parent.getContext());
                convertView = textView;
                convertView.setTag(textView);//复用引用  
            }
            // Every bind resets colour and size to the defaults. A recycled view that was
            // highlighted therefore loses its highlight until highlightItem picks it again.
            textView = (TextView) convertView.getTag();
            textView.setText(items.get(position));
            textView.setGravity(Gravity.CENTER);
            textView.setMinHeight(itemHeight);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(PbDatePickerPop.TEXT_COLOT_DEFAULT);

            textView.setTextSize(TEXT_SIZE_DEFAULT);

            viewCache.put(position, textView);
            return convertView;
        }

        View getCachedView(int position) {
            return viewCache.get(position);
        }
    }

    /**
     * 刷新天
     */
    private void refreshDays() {
        if (dayList != null) {
            if (dayList.size() == 1) {
                return;
            }
            if (dayAdapter == null) {
                return;
            }
            dayList.clear();
            // Starts from today, so a column with no highlight (a null monthView or yearView)
            // keeps the current month or year.
            Calendar now = Calendar.getInstance();
            // Day 1 exists in every month, so setting the month below cannot roll into the next.
            now.set(Calendar.DATE, 1);
            if (monthView != null) {
                String dateString = (String) monthView.getText();
                int month;
                if (!"".equals(dateString)) {
                    try {
                        month = Integer.parseInt(dateString) - 1;
                    } catch (Exception e) {
                        month = 0;
                        e.printStackTrace();
                    }
                } else {
                    // A blank month row counts as January.
                    month = 0;
                }
                now.set(Calendar.MONTH, month);
            }
            if (yearView != null) {
                String dateString = (String) yearView.getText();
                int year;
                if (!"".equals(dateString)) {
                    try {
                        year = Integer.parseInt(dateString);
                    } catch (Exception e) {
                        year = 0;
                        e.printStackTrace();
                    }
                } else {
                    year = 0;
                }
                now.set(Calendar.YEAR, year);
            }

            // Gives the number of days in the chosen month. For example, month "2" of a leap year
            // gives 29, so the list becomes 2 + 29 + 2 = 33 rows.
            int dayCount = now.getActualMaximum(Calendar.DATE);

            for (int i = 0; i < ITEM_COUNT / 2; ++i) {
                dayList.add("");
            }
            for (int i = 1; i <= dayCount; ++i) {
                dayList.add("" + i);
            }
            for (int i = 0; i < ITEM_COUNT / 2; ++i) {
                dayList.add("");
            }
            dayAdapter.notifyDataSetChanged(); //提醒列表更新  
        }

    }


    /**
     * 确定事件的监听  
     */
    public interface onConfirmListener {
        /**
         * Receives the joined text built by the confirm button, one "-" separated segment per
         * column.
         */
        void onConfirmClicked(String dateString);
    }

    /**
     * 显示那几个部分
     */
    public enum ContentType {
        YEAR,
        DAY,
        MONTH
    }

    /**
     * 在高亮条目的上下画线
     */
    class PickerHintView extends View {
        private int itemHeight;
        private int viewWidth;
        /**
         * Gap in pixels that the lines keep from the ends of their segments.
         */
        public static final int LINE_INSET = 25;
        private int viewHeight;

        public PickerHintView(Context context, int itemHeight) {
            super(context);
            this.setBackgroundColor(Color.TRANSPARENT);
            this.itemHeight = itemHeight;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (contentTypes == null) {
                return;
            }
            // The band is one item tall and vertically centred. For example, a view 581 px high
            // gets lines at y 227 and 353.
            int itemAbove = (viewHeight / 2 - (itemHeight / 2));
            int itemBelow = (itemAbove + itemHeight);
            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(3);
            //最后一列条目焦点下边线
            float itemBelowStartX;
            float itemBelowStopX;

            // Each column gets a top line and a bottom line, but the last column's bottom line is
            // drawn after the branches, from itemBelowStartX to itemBelowStopX. With two columns
            // on a 900 px width, halfStopX is 425, the left lines span 25 to 425 and the right
            // lines span 450 to 875.
            if (contentTypes.length == 2) {
                int halfStopX = viewWidth / 2 - LINE_INSET;
                canvas.drawLine(LINE_INSET, itemAbove, halfStopX, itemAbove, paint);
                canvas.drawLine(LINE_INSET, itemBelow, halfStopX, itemBelow, paint);
                canvas.drawLine(halfStopX + LINE_INSET, itemAbove, viewWidth - LINE_INSET, itemAbove, paint);
                itemBelowStartX = halfStopX + LINE_INSET;
                itemBelowStopX = viewWidth - LINE_INSET;
            } else if (contentTypes.length == 3) {
                int thirdStopX = viewWidth / 3 - LINE_INSET;
                canvas.drawLine(LINE_INSET, itemAbove, thirdStopX, itemAbove, paint);
                canvas.drawLine(LINE_INSET, itemBelow, thirdStopX, itemBelow, paint);
                int middleStartX = thirdStopX + 2 * LINE_INSET;
                int middleStopX = viewWidth / 3 + thirdStopX + LINE_INSET;
                canvas.drawLine(middleStartX, itemAbove, middleStopX, itemAbove, paint);
                canvas.drawLine(middleStartX, itemBelow, middleStopX, itemBelow, paint);
                canvas.drawLine(viewWidth / 3 * 2 + LINE_INSET, itemAbove, viewWidth - LINE_INSET, itemAbove, paint);
                itemBelowStartX = viewWidth / 3 * 2 + LINE_INSET;
                itemBelowStopX = viewWidth - LINE_INSET;
            } else if (contentTypes.length == 1) {
                canvas.drawLine(LINE_INSET, itemAbove, viewWidth - LINE_INSET, itemAbove, paint);
                itemBelowStartX = LINE_INSET;
                itemBelowStopX = viewWidth - LINE_INSET;
            } else {
                // A column count other than one to three draws nothing.
                return;
            }
            canvas.drawLine(itemBelowStartX, itemBelow, itemBelowStopX, itemBelow, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Stored for onDraw. Until the first size change both are 0.
            viewWidth = w;
            viewHeight = h;
        }
    }


}
