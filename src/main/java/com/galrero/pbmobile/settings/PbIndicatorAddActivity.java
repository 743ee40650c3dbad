/*
 * Shows the indicators that are not yet chosen, grouped under a main header and a sub header, and
 * lets the user move one into the chosen set with its add button. The activity loads the selected
 * and unselected main and sub lists from PbIndexManager. It then builds one flat list for the
 * adapter in the order main header, unselected main items, sub header, unselected sub items.
 * Tapping add on a row removes it from the flat list and from its unselected list, appends it to
 * the matching selected list, and passes that selected list back to the manager. The adapter
 * tracks the sub header's row so it can tell which group a row belongs to.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

import java.util.ArrayList;

public class PbIndicatorAddActivity extends PbBaseActivity implements View.OnClickListener
{
	private ImageView backButton;
	private TextView titleView;
	private ListView listView;
	private IndicatorAddAdapter indicatorAdapter;

	//未选择的指标
	private ArrayList<PbIndexBean> unselectedMainIndexes;
	private ArrayList<PbIndexBean> unselectedSubIndexes;
	//已选择的指标
	private ArrayList<PbIndexBean> selectedMainIndexes;
	private ArrayList<PbIndexBean> selectedSubIndexes;

	//综合数据
	private ArrayList<PbIndexBean> allIndexes;

	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		setContentView(R.layout.pb_indicator_add_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(PbIndicatorAddActivity.this);
		engine.setBlueStatusBarTint();

		initTitleBar();
		initIndexList();
	}

	private void initTitleBar()
	{
		backButton = findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_public_head_middle_name);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getText(R.string.IDS_Indicator_Add));
	}

	private void initIndexList()
	{
		selectedMainIndexes = PbIndexManager.getInstance().getSelectedMainIndexs();
		selectedSubIndexes = PbIndexManager.getInstance().getSelectedSubIndex();

		unselectedMainIndexes = PbIndexManager.getInstance().getUnSelectedMainIndexs();
		unselectedSubIndexes = PbIndexManager.getInstance().getUnSelectedSubIndexs();

		allIndexes = new ArrayList<PbIndexBean>();
		// Header rows are marked with type -1 and carry their display label in indexId; getView
		// uses this to draw them without an add button, and getIndicatorKind classifies them as
		// -1.
		PbIndexBean mainHeaderBean = new PbIndexBean();
		mainHeaderBean.setType(-1);
		mainHeaderBean.setIndexId(getResources().getString(R.string.IDS_Indicator_Main));
		allIndexes.add(mainHeaderBean);
		allIndexes.addAll(unselectedMainIndexes);
		PbIndexBean subHeaderBean = new PbIndexBean();
		subHeaderBean.setType(-1);
		subHeaderBean.setIndexId(getResources().getString(R.string.IDS_Indicator_Sub));
		allIndexes.add(subHeaderBean);
		allIndexes.addAll(unselectedSubIndexes);

		// The sub header sits right after the main items, so its row is the unselected main count
		// plus one; with 3 unselected main indicators the rows are 0 main header, 1 to 3 main
		// items, 4 sub header.
		indicatorAdapter = new IndicatorAddAdapter(PbIndicatorAddActivity.this, allIndexes, unselectedMainIndexes.size()+1);
		listView = findViewById(R.id.lv_indicator_add);
		listView.setAdapter(indicatorAdapter);
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		if(viewId == R.id.img_public_head_left_back){
			finish();
		}
	}

	class IndicatorAddAdapter extends BaseAdapter
	{

		private final int mainHeaderPosition = 0;
		private Context context;
		private ArrayList<PbIndexBean> indexItems;
		/**
		 * Row of the sub header in indexItems; the add listener decrements it whenever a main row
		 * is removed so it keeps pointing at the header.
		 */
		private int subHeaderPosition;

		IndicatorAddAdapter(Context context, ArrayList<PbIndexBean> items, int subHeader)
		{
			this.context = context;
			indexItems = items;
			subHeaderPosition = subHeader;
		}

		@Override
		public int getCount()
		{
			if(indexItems == null)
				return 0;
			return indexItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getIndexBean(position);
		}

		public PbIndexBean getIndexBean(int index)
		{
			if(indexItems == null)
				return null;
			return indexItems.get(index);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position ,View convertView ,  ViewGroup parent)
		{
			final PbIndexBean bean = (PbIndexBean)getItem(position);
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pb_indicator_add_item, null);
				holder.nameView = convertView.findViewById(R.id.tv_indicator_name);
				holder.addButton = convertView.findViewById(R.id.btn_indicator_add);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.nameView.setText(bean.getIndexId());
			//如果是标题
			if(-1 == bean.getType())
			{
				// Colours and button visibility are set in both branches because a recycled view
				// may have been used for the other kind of row.
				convertView.setBackgroundColor(context.getResources().getColor(R.color.pb_color22));
				holder.nameView.setTextColor(context.getResources().getColor(R.color.pb_color17));
				holder.addButton.setVisibility(View.GONE);
			}else
			{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.pb_color15));
				holder.nameView.setTextColor(context.getResources().getColor(R.color.pb_color18));
				holder.addButton.setVisibility(View.VISIBLE);
			}


			// A new listener is bound on every call so its captured position matches the row as
			// currently shown, even after removals shift the rows.
			holder.addButton.setOnClickListener(new OnIndicatorAddListener(position,holder));


			return convertView;
		}

		public void removeIndicator(int position)
		{
			if((indexItems == null) || position >= indexItems.size())
				return;

			// The flat position is mapped back to the unselected lists: main rows sit one past the
			// main header, sub rows one past the sub header; with the sub header at 4, row 6 is
			// unselectedSubIndexes index 1.
			int indexKind = indicatorAdapter.getIndicatorKind(position);
			ArrayList<PbIndexBean> selectedList = null;
			if(0 == indexKind){
				unselectedMainIndexes.remove(position - 1);
				selectedList = selectedMainIndexes;
			}else if(1 == indexKind){
				unselectedSubIndexes.remove(position - subHeaderPosition - 1);
				selectedList = selectedSubIndexes;
			}
			if(selectedList != null){
				PbIndexBean bean = indicatorAdapter.getIndexBean(position);
				selectedList.add(bean);
			}
			// The bean is fetched at this position before the flat list shrinks, so this removal
			// must come after it.
			indexItems.remove(position);
			notifyDataSetChanged();
		}

		/**
		 * 获取该项的指标类型
		 */
		public int getIndicatorKind(int position)
		{

			// Rows strictly between the two headers are main (0), rows after the sub header up to
			// the end are sub (1), and both header rows give -1.
			if(position > 0 && position < indicatorAdapter.subHeaderPosition){
				return 0;
			}else if(position > indicatorAdapter.subHeaderPosition && position < indicatorAdapter.getCount()){
				return 1;
			}
			return -1;
		}

		class OnIndicatorAddListener implements  View.OnClickListener
		{
			private ViewHolder holder;
			private int position;
			public OnIndicatorAddListener(int position ,ViewHolder holder)
			{
				this.position = position;
				this.holder = holder;
			}

			@Override
			public void onClick(View view)
			{
				if(view == holder.addButton)
				{
					// The position was captured when the row was bound, so it is checked against
					// the current list size before use.
					if((indexItems == null || indexItems.size() <= 0) || indexItems.size() <= position)
						return;

					int kind = indicatorAdapter.getIndicatorKind(position);
					if(0 == kind){
						indicatorAdapter.removeIndicator(position);
						// Decremented only after removeIndicator, which still needs the old header
						// row to classify and index the removed main item; removing a sub row
						// leaves the header in place.
						subHeaderPosition--;
						// The grown selected list is handed to the manager after each add.
						PbIndexManager.getInstance().updateMainIndicatorSelected(getApplicationContext(), selectedMainIndexes);

					} else if(1 == kind){
						indicatorAdapter.removeIndicator(position);
						PbIndexManager.getInstance().updateSubIndicatorSelected(getApplicationContext(), selectedSubIndexes);
					}
				}
			}
		}

		class ViewHolder
		{
			TextView nameView;
			ImageView addButton;
		}

	}
}
