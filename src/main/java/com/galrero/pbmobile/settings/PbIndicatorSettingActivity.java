/*
 * Shows the selected main-chart and sub-chart indicators as one drag-sortable list, where the user
 * can reorder, delete, configure or add them. On every resume, loadIndexes copies both selections
 * from PbIndexManager into mainIndexes and subIndexes. It builds allIndexes as the main header,
 * the main items, the sub header, then the sub items, and IndicatorDragAdapter draws that list.
 * Drops and deletes edit allIndexes and the matching backing list together, then pass the changed
 * list back to PbIndexManager. Leaving by Close or Back goes through finishWithResult, which sets
 * result code 200 with the "indicator" extra.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

import java.util.ArrayList;

public class PbIndicatorSettingActivity extends PbBaseActivity implements View.OnClickListener
{
    private TextView closeView;
    private TextView titleView;
    private View addView;

    private PbDragSortListView indicatorListView;
    private IndicatorDragAdapter indicatorAdapter;

    /**
     * Backing lists for the two sections; removeItem and insertItem edit them at the row position
     * minus the header offset, so they keep the same order as their rows in allIndexes and can be
     * handed to PbIndexManager as they are.
     */
    private ArrayList<PbIndexBean> mainIndexes;
    private ArrayList<PbIndexBean> subIndexes;
    private ArrayList<PbIndexBean> allIndexes;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        setContentView(R.layout.pb_indicator_setting_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();

        initViews();
    }


    private void initViews()
    {
        closeView = findViewById(R.id.tv_public_head_left);
        closeView.setVisibility(View.VISIBLE);
        closeView.setText(getResources().getText(R.string.IDS_Close));
        closeView.setOnClickListener(this);

        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getText(R.string.IDS_Indicator_Setting));

        addView = findViewById(R.id.rlayout_indicator_add);
        addView.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The list is reread from PbIndexManager each time the screen comes back to the front,
        // such as after PbIndicatorAddActivity closes.
        loadIndexes();

    }

    private void loadIndexes()
    {
        mainIndexes = PbIndexManager.getInstance().getSelectedMainIndexs();
        subIndexes = PbIndexManager.getInstance().getSelectedSubIndex();

        allIndexes =  new ArrayList<PbIndexBean>();
        // Section headers are plain beans with type -1 whose indexId holds the label text; getView
        // shows that label as the row name and hides the row buttons for type -1.
        PbIndexBean mainHeader = new PbIndexBean();
        mainHeader.setType(-1);
        mainHeader.setIndexId(getResources().getString(R.string.IDS_Indicator_Main));
        allIndexes.add(mainHeader);
        allIndexes.addAll(mainIndexes);

        PbIndexBean subHeader = new PbIndexBean();
        subHeader.setType(-1);
        subHeader.setIndexId(getResources().getString(R.string.IDS_Indicator_Sub));
        allIndexes.add(subHeader);
        allIndexes.addAll(subIndexes);

        // The sub header comes after the main header and the main items, so with 3 main indicators
        // its index is 1 + 3 = 4.
        indicatorAdapter = new IndicatorDragAdapter(this,allIndexes,mainIndexes.size()+1);
        indicatorListView = findViewById(R.id.dslv_indicator);
        indicatorListView.setAdapter(indicatorAdapter);
        indicatorListView.setDragEnabled(true);
        indicatorListView.setClickable(false);

        indicatorListView.setDropListener(dropListener);


    }


    /**
     * Keeps a dragged row inside its own section. A main row dropped outside rows 1 to
     * subHeaderPosition-1 goes to the nearest end of the main section. A sub row dropped at or
     * above the sub header becomes the first sub row. A row dragged from a header (section -1) is
     * not moved.
     */
    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            if (from != to)
            {
                if(indicatorAdapter == null )
                    return;

                PbIndexBean item = (PbIndexBean) indicatorAdapter.getItem(from);
                // The section is taken from the row's position before the move; removeItem uses
                // the same position to find the backing-list entry.
                int currentSectionType = indicatorAdapter.getSectionType(from);
                if(currentSectionType == 0)
                {
                    // Example with main rows 1-3 (A, B, C) and subHeaderPosition 4: dragging row 1
                    // to row 3 removes A, so B and C shift to rows 1-2, then inserts A at 3,
                    // giving main order B, C, A.
                    if (to > 0 && to < indicatorAdapter.subHeaderPosition)
                    {
                        // 主图指标列表内部拖动
                        indicatorAdapter.removeItem(from);
                        indicatorAdapter.insertItem(to, item);
                        // Each branch hands the whole reordered mainIndexes to PbIndexManager
                        // after the move.
                        PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(),mainIndexes);
                    }
                    else if (to <= 0) //不能拖动到主图指标的列表头上方
                    {
                        indicatorAdapter.removeItem(from);
                        // Dropped on or above the main header: row 1 is the first main slot.
                        indicatorAdapter.insertItem(1, item);
                        PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(),mainIndexes);
                    }
                    else //拖动到副图指标 insert到主图指标列表中的最后一个
                    {
                        indicatorAdapter.removeItem(from);
                        // Dropped on or below the sub header. After the removal the header has
                        // shifted to subHeaderPosition - 1 while the field is unchanged, so the
                        // item lands last in the main section; with 3 main items that is row 3 and
                        // mainIndexes index 2.
                        indicatorAdapter.insertItem(indicatorAdapter.subHeaderPosition - 1, item);
                        PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(),mainIndexes);
                    }
                }
                else if(1==currentSectionType)
                {
                    // Dragging to the last row makes to equal the shortened list's size after the
                    // removal, and insertItem handles that by appending.
                    if(to >indicatorAdapter.subHeaderPosition)
                    {
                        // 副图指标列表内部拖动
                        indicatorAdapter.removeItem(from);
                        indicatorAdapter.insertItem(to, item);
                        PbIndexManager.getInstance().updateSubIndicatorSelected(getApplicationContext(),subIndexes);
                    }
                    else//拖动到主图指标 insert到副图指标列表中的第一个
                    {
                        indicatorAdapter.removeItem(from);
                        // Only a later row was removed, so the sub header has not moved:
                        // subHeaderPosition + 1 is the first sub slot and subIndexes index 0.
                        indicatorAdapter.insertItem(indicatorAdapter.subHeaderPosition + 1, item);
                        PbIndexManager.getInstance().updateSubIndicatorSelected(getApplicationContext(),subIndexes);
                    }
                }

            }

        }

    };


    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();

        if (viewId == R.id.tv_public_head_left)
        {
            finishWithResult();
        }
        else if (viewId == R.id.rlayout_indicator_add)
        {
            Intent intent = new Intent(PbIndicatorSettingActivity.this, PbIndicatorAddActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // finishWithResult returns true, so the back key is reported as handled instead of
            // reaching the base class.
            return  finishWithResult();
        }


        return super.onKeyDown(keyCode, event);
    }


    /**
     * The result is set before finish() so it reaches the launching activity; the return value
     * lets onKeyDown report the key as handled.
     */
    private boolean finishWithResult()
    {
        Intent intent = new Intent();
        intent.putExtra("indicator", true);
        setResult(200,intent);
        finish();
        return true;
    }




    /**
     * Adapter over allIndexes that also keeps the outer mainIndexes and subIndexes in step.
     * subHeaderPosition is the only record of where the sections split. getSectionType,
     * getMainCount, getSubCount and the index math in removeItem and insertItem all depend on it,
     * so anything that changes the number of main rows for good must adjust it.
     */
    class IndicatorDragAdapter extends BaseAdapter
    {
        private final int mainSectionType=0;
        ArrayList<PbIndexBean> items;

        private Context context;

        /**
         * Index of the sub header in items, equal to the main row count plus one.
         */
        private int subHeaderPosition = 0;

        public IndicatorDragAdapter(Context context, ArrayList<PbIndexBean> items, int subHeaderPosition)
        {
            this.context = context;
            this.items = items;
            this.subHeaderPosition = subHeaderPosition;
        }

        @Override
        public int getCount()
        {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position)
        {
            // A position past the end throws from ArrayList.get; only a null list gives null.
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Removes the row and its backing entry; a header row (section -1) leaves only items. It
         * does not change subHeaderPosition, so a caller that deletes a main row must decrement
         * it. A position at or past the size is ignored.
         */
        public void removeItem(int position)
        {
            if (items != null && position < items.size())
            {
                int currentSectionType = indicatorAdapter.getSectionType(position);
                // Row 1 is mainIndexes index 0; for sub rows with subHeaderPosition 4, row 6 is
                // subIndexes index 6 - 4 - 1 = 1.
                if(currentSectionType ==mainSectionType)
                    mainIndexes.remove(position-1);
                else if(1==currentSectionType)
                    subIndexes.remove(position -subHeaderPosition-1);
                items.remove(position);
                notifyDataSetChanged();
            }

        }

        /**
         * Picks the backing list by the bean's own type rather than by position, and computes the
         * index from subHeaderPosition the same way removeItem does.
         */
        public void insertItem(int position, PbIndexBean item)
        {
            int currentSectionType =item.getType();
            // A position inside the list inserts before the row now there; a position at or past
            // the end appends, but only for type-1 items.
            if (items != null && position < items.size())
            {
                if (currentSectionType == mainSectionType)
                    mainIndexes.add(position-1,item);
                else if (1 == currentSectionType)
                    subIndexes.add(position -subHeaderPosition -1,item);

                items.add(position, item);
                notifyDataSetChanged();
            }
            else if(items != null && position >= items.size())
            {
                if (1 == currentSectionType)
                {
                    subIndexes.add(item);
                    items.add( item);
                    notifyDataSetChanged();
                }

            }

        }

        // 0: 主图指标, 1: 副图指标, -1: 列表头
        public int getSectionType(int position)
        {
            // With subHeaderPosition 4 and 7 rows, rows 1-3 give 0, rows 5-6 give 1, and rows 0
            // and 4 (the headers) and any out-of-range position give -1.
            if(position>0&&position<indicatorAdapter.subHeaderPosition)
               return 0;
            else if(position>indicatorAdapter.subHeaderPosition&&position<indicatorAdapter.getCount())
                return 1;

            return -1;
        }
        public int getMainCount()
        {
            // Rows between the two headers; subHeaderPosition 4 means 3 main rows.
            return subHeaderPosition-1;

        }
        public int getSubCount()
        {
           // Rows after the sub header; 7 rows with subHeaderPosition 4 leave 7 - 4 - 1 = 2.
           return getCount()-subHeaderPosition-1;
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;

            final PbIndexBean item = (PbIndexBean) getItem(pos);
            // A new row view keeps its child views in a ViewHolder tag, so recycled views skip the
            // lookups.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_indicator_setting_item, null);
                holder.deleteButton = convertView.findViewById(R.id.btn_indicator_delete);

                holder.nameView = convertView.findViewById(R.id.tv_indicator_name);

                holder.settingButton = convertView.findViewById(R.id.btn_indicator_setting);

                holder.dragButton = convertView.findViewById(R.id.btn_indicator_drag);

                convertView.setTag(holder);
            }else{

                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(item.getIndexId());

            // Both branches set colours and button visibility because a recycled view may last
            // have shown the other row kind.
            if (-1 == item.getType())
            {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.pb_color22));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.pb_color17));

                holder.deleteButton.setVisibility(View.GONE);
                holder.settingButton.setVisibility(View.GONE);
                holder.dragButton.setVisibility(View.GONE);
            }
            else
            {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.pb_color15));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.pb_color18));

                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.settingButton.setVisibility(View.VISIBLE);
                holder.dragButton.setVisibility(View.VISIBLE);
            }


            // A new listener is made on each bind so it carries the row's current position.
            // Positions shift after every removal or move, and notifyDataSetChanged rebinds the
            // rows.
            holder.deleteButton.setOnClickListener(new IndicatorClickListener(pos, holder));
            holder.settingButton.setOnClickListener(new IndicatorClickListener(pos, holder));


            return convertView;
        }

        class ViewHolder
        {
            ImageView deleteButton;
            TextView  nameView;
            ImageView settingButton;
            ImageView dragButton;
        }

        class IndicatorClickListener implements View.OnClickListener
        {
            private int position;
            /**
             * Set when a minimum-count warning is shown and cleared by its OK button; while it is
             * set, onClick skips the count check. Each listener instance has its own flag.
             */
            private boolean warningShown = false;
            private ViewHolder holder;

            public IndicatorClickListener(int position, ViewHolder holder)
            {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v)
            {
                // The section is read from the position at click time; header positions give -1,
                // so the click does nothing.
                if (v == holder.deleteButton)
                {
                    if (items != null && position < items.size())
                    {
                        int currentSectionType = indicatorAdapter.getSectionType(position);
                        if(currentSectionType == mainSectionType)
                        {
                            // When getMainCount() is 1, the last main indicator is kept and the
                            // warning is shown instead.
                            if(indicatorAdapter.getMainCount() >1 || warningShown)
                            {
                                indicatorAdapter.removeItem(position);
                                // Deleting a main row moves the sub header up one row, and
                                // removeItem leaves that adjustment to the caller.
                                subHeaderPosition--;
                                PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(),mainIndexes);
                            }else
                            {
                                warningShown = true;
                                showWarning("请至少保留1个主图常用指标!");
                            }
                        }
                        else if(1==currentSectionType)
                        {
                            // Sub rows come after the sub header, so deleting one leaves
                            // subHeaderPosition unchanged.
                            if(indicatorAdapter.getSubCount() >1 || warningShown)
                            {
                                indicatorAdapter.removeItem(position);
                                PbIndexManager.getInstance().updateSubIndicatorSelected(getApplicationContext(),subIndexes);
                            }else
                            {
                                warningShown = true;
                                showWarning("请至少保留1个副图常用指标!");
                            }
                        }

                    }

                }
                else if (v == holder.settingButton)
                {
                    if (items != null && position < items.size())
                    {
                        if (context != null)
                        {
                            PbIndexBean indexBean = items.get(position);
                            Intent intent = new Intent();
                            // Passes the bean's IndexId field to the parameter screen, which is
                            // started from the adapter's context.
                            intent.putExtra("IndicatorId",indexBean.IndexId);
                            intent.setClass(context, PbIndicatorParamSettingActivity.class);
                            context.startActivity(intent);
                        }


                    }
                }
            }


            private void showWarning(String content)
            {
                new PbAlertDialog(PbIndicatorSettingActivity.this).builder()
                        .setTitle("提示")
                        .setMsg(content)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Clearing the flag turns the minimum-count check back on for
                                // later delete clicks on this row.
                                warningShown = false;
                            }
                        })
                        .show();
            }


        }
    }
}
