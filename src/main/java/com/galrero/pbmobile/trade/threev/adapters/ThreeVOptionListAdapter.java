/*
 * Lists ThreeVResult entries and tracks one checked row. Each row shows a title and up to two
 * option legs, each leg with a buy/sell direction and a call/put prefix before field 307's text.
 * Tapping a row makes it the checked one, redraws the list and sends message 215 with the index to
 * the handler. Only the checked row gets the highlight colour and a visible analyze button, which
 * sends message 216 with its position. checkedIndex starts at 0, so the first row is checked
 * before any tap.
 */
package com.galrero.pbmobile.trade.threev.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.threev.data.ThreeVResult;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class ThreeVOptionListAdapter extends BaseAdapter
{
	public static final int TYPE_CHICANG = 0;
	public static final int TYPE_CHEDAN = 1;

	public Context context;
	private ArrayList<ThreeVResult> results;
	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * Index of the highlighted row. It is not range-checked, so a value past the end simply
	 * highlights no row.
	 */
	private int checkedIndex = 0;

	public ThreeVOptionListAdapter(Context context, ArrayList<ThreeVResult> results, Handler handler) {
		this.context = context;
		this.results = results;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public ArrayList<ThreeVResult> getDatas() {
		return results;
	}

	/**
	 * Swaps the list without redrawing, so notifyDataSetChanged is needed afterwards.
	 */
	public void setDatas(ArrayList<ThreeVResult> results) {
		this.results = results;
	}

	/**
	 * Does not redraw on its own. The row click handler calls notifyDataSetChanged itself after
	 * setting it.
	 */
	public void setCheckedIndex(int checkedIndex) {
		this.checkedIndex = checkedIndex;
	}

	public int getCheckedIndex()
	{
		return this.checkedIndex;
	}

	public int getCount() {
		return this.results.size();
	}

	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		return results.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are looked up once per inflated row and kept in the holder tag, and recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pb_3v_listview_item, null);

			/*行父布局*/
			holder.rowLayout = convertView.findViewById(R.id.llayout_3v_item);
			holder.option1Layout = (LinearLayout) convertView.findViewById(R.id.llayout_option1);
			holder.option2Layout = (LinearLayout) convertView.findViewById(R.id.llayout_option2);

			holder.monthView = (TextView) convertView.findViewById(R.id.tv_yuefen);
			holder.direction1View = (TextView) convertView.findViewById(R.id.tv_mmfx_1);
			holder.strike1View = (TextView) convertView.findViewById(R.id.tv_xqj_1);
			holder.direction2View = (TextView) convertView.findViewById(R.id.tv_mmfx_2);
			holder.strike2View = (TextView) convertView.findViewById(R.id.tv_xqj_2);

			holder.analyzeButton = (Button) convertView.findViewById(R.id.btn_fenxi);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// A position outside the list returns the row without binding any data.
		if (position < 0 || position >= getCount())
		{
			return convertView;
		}
		ThreeVResult item = results.get(position);
		if (item.optionTitle != null && !item.optionTitle.isEmpty()) {
			holder.monthView.setText(item.optionTitle);
		}
		else {
			holder.monthView.setText("--");
		}
		// Legs are paired by index, so the count is the shorter list's size. With three flags and
		// two records, two legs show and the third flag is ignored; legs past the second are never
		// shown.
		int size = Math.min(item.mmlbList.size(), item.optionList.size());
		if (size <= 0) {	//没有标的
			holder.option1Layout.setVisibility(View.GONE);
			holder.option2Layout.setVisibility(View.GONE);
		}
		else if (size == 1) {	//只有一个标的
			holder.option1Layout.setVisibility(View.VISIBLE);
			holder.option2Layout.setVisibility(View.GONE);

			PbStockRecord record1 = item.optionList.get(0);
			// Direction text: "0" gives 买, "1" gives 卖, anything else gives "--".
			if (item.mmlbList.get(0).equals("0")) {
				holder.direction1View.setText("买");
			}
			else if (item.mmlbList.get(0).equals("1")) {
				holder.direction1View.setText("卖");
			}
			else {
				holder.direction1View.setText("--");
			}
			// OptionCP 0 writes "购 " plus field 307's text and 1 writes "沽 " plus it. Other values
			// leave the strike view's text as it was.
			String strPrice = PbViewTools.getStringByFieldID(record1, 307);
			if (record1.OptionRecord.OptionCP == 0) {
				holder.strike1View.setText("购 " + strPrice);
			}
			else if (record1.OptionRecord.OptionCP == 1) {
				holder.strike1View.setText("沽 " + strPrice);
			}
		}
		else {	//标的数>=2
			holder.option1Layout.setVisibility(View.VISIBLE);
			holder.option2Layout.setVisibility(View.VISIBLE);

			PbStockRecord record1 = item.optionList.get(0);
			PbStockRecord record2 = item.optionList.get(1);
			if (item.mmlbList.get(0).equals("0")) {
				holder.direction1View.setText("买");
			}
			else if (item.mmlbList.get(0).equals("1")) {
				holder.direction1View.setText("卖");
			}
			else {
				holder.direction1View.setText("--");
			}
			if (item.mmlbList.get(1).equals("0")) {
				holder.direction2View.setText("买");
			}
			else if (item.mmlbList.get(1).equals("1")) {
				holder.direction2View.setText("卖");
			}
			else {
				holder.direction2View.setText("--");
			}
			String strPrice = PbViewTools.getStringByFieldID(record1, 307);
			if (record1.OptionRecord.OptionCP == 0) {
				holder.strike1View.setText("购 " + strPrice);
			}
			else if (record1.OptionRecord.OptionCP == 1) {
				holder.strike1View.setText("沽 " + strPrice);
			}

			strPrice = PbViewTools.getStringByFieldID(record2, 307);
			if (record2.OptionRecord.OptionCP == 0) {
				holder.strike2View.setText("购 " + strPrice);
			}
			else if (record2.OptionRecord.OptionCP == 1) {
				holder.strike2View.setText("沽 " + strPrice);
			}
		}
		// A fresh listener is set on every bind so that it captures this row's position.
		// notifyDataSetChanged runs even when the row was already checked, and the message carries
		// checkedIndex, which by then equals position.
		holder.rowLayout.setOnClickListener(v -> {
			if (checkedIndex != position) {
				setCheckedIndex(position);
			}
			notifyDataSetChanged();
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 215;
				message.arg1 = checkedIndex;
				handler.sendMessage(message);
			}
		});
		// Both branches set visibility and background because a recycled row may arrive in either
		// the checked or the unchecked state.
		if(checkedIndex == position)
		{
			holder.rowLayout.setBackgroundColor(PbColorConstants.THREEV_COLOR_SELECT);
			holder.analyzeButton.setVisibility(View.VISIBLE);
			// The analyze listener holds this bind's position and holder.
			holder.analyzeButton.setOnClickListener(new ClickListener(position, holder));
		}
		else
		{
			holder.analyzeButton.setVisibility(View.INVISIBLE);
			holder.rowLayout.setBackgroundColor(PbColorConstants.THREEV_COLOR_UNSELECT);
		}
		return convertView;
	}

	/**
	 * Sends message 216 with the bound position when the holder's analyze button is clicked.
	 * Nothing is sent while the handler is null.
	 */
	class ClickListener implements View.OnClickListener
	{
		private int position;
		private ViewHolder holder;
		public ClickListener(int position, ViewHolder holder)
		{
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (v == holder.analyzeButton) {
				if (null == handler) {
					return;
				}
				Message msg = handler.obtainMessage();
				msg.what = 216;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}
	class ViewHolder {
		View rowLayout;
		LinearLayout option1Layout;
		LinearLayout option2Layout;
		TextView monthView;
		TextView direction1View;
		TextView strike1View;
		TextView direction2View;
		TextView strike2View;
		Button analyzeButton;
	}
}
