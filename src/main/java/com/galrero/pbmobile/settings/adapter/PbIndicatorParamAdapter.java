/*
 * Binds a list of indicator parameters to rows that each show a prefix label, an editable field
 * and a suffix label, and writes every edit back into the matching parameter object. The field's
 * tag holds its row position and is reset whenever a recycled row is rebound, so the touch
 * listener and text watcher act on the row now shown. The last tapped position lets focus and
 * caret return to that field after the list rebinds its rows. updateIndicatorParam checks every
 * parameter and, only if all pass, pushes them to the index manager and saves them locally.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.settings.PbIndicatorParam;

import java.util.ArrayList;
import java.util.List;

public class PbIndicatorParamAdapter extends BaseAdapter {
	
	class ViewHolder {
		TextView prevHintView;
		EditText inputView;
		TextView nextHintView;
	}

	private List<PbIndicatorParam> params;
	private Context context;
	private LayoutInflater inflater;
	private String indicatorId;
	// 存储上次获得焦点的控件的位置
	private Integer lastTouchedPosition = -1;
	
	public PbIndicatorParamAdapter(Context context, List<PbIndicatorParam> indicatorParams, String indicatorId) {
		this.indicatorId = indicatorId;
		this.context = context;
		this.params = indicatorParams;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return params.size();
	}

	@Override
	public PbIndicatorParam getItem(int position) {
		return params.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Checks parameters in list order and stops at the first invalid one. The values reach the
	 * manager and local storage only when all pass, so the saved list has one entry per parameter
	 * in list order. An empty list counts as valid and saves an empty list.
	 */
	public boolean updateIndicatorParam(){
		List<String> userParams = new ArrayList<String>();
		boolean allValid = true;
		for(int index=0;index<this.params.size() && allValid;index++){
			PbIndicatorParam param = this.params.get(index);
			allValid =param.checkUserParamValid();
			userParams.add(param.userParam);
		}
		
		if(allValid){
			PbIndexManager.getInstance().getIndexByID(indicatorId).setUserParams(userParams);
			PbIndexManager.getInstance().writeUserIndicatorsToLocal(context.getApplicationContext());
		}
		
		return allValid;
	}
	
	private void setUserParam(int position,String param){
		PbIndicatorParam indicatorParam = this.params.get(position);
		indicatorParam.userParam = param;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PbIndicatorParam item = params.get(position);
		ViewHolder holder;
		if (convertView == null) {
			synchronized (this) {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.pb_indicator_param_item, null);
				holder.prevHintView = convertView.findViewById(R.id.tv_hint_prev);
				holder.inputView = convertView.findViewById(R.id.et_indicator_param);
				holder.nextHintView = convertView.findViewById(R.id.tv_hint_next);
				
				// BOLL parameters take decimal numbers. All others take whole numbers, which may
				// be negative.
				if(isBollIndicator(item)){
					holder.inputView.setInputType(InputType.TYPE_CLASS_NUMBER |
							InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}else{
					holder.inputView.setInputType(InputType.TYPE_CLASS_NUMBER |
							InputType.TYPE_NUMBER_FLAG_SIGNED);
				}
				
				holder.inputView.setTag(position);
				holder.inputView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// The position is recorded on finger lift. Returning false lets the
							// field still handle the touch and take focus.
							lastTouchedPosition = (Integer) v.getTag();
						}

						return false;
					}
				});
				
				class ParamTextWatcher implements TextWatcher{

					private ViewHolder holder;
					
					public ParamTextWatcher(ViewHolder holder){
						this.holder = holder;
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {}

					@Override
					public void afterTextChanged(Editable s) {
						
						// The tag is read when the text changes, so an edit made after recycling
						// updates the row the field now shows.
						int position = (Integer) holder.inputView.getTag();

						setUserParam(position, sanitizeParam(s.toString().trim()));
					}
					
					/**
					 * Empty or unparsable text becomes an empty string, and a leading plus sign is
					 * dropped. For example, "abc" becomes "" and "+5" becomes "5".
					 */
					private String sanitizeParam(String param) {
						String justValidParam = param;
						if (justValidParam == null || justValidParam.isEmpty()) {
							justValidParam = "";
						} else {
							try {
								Double.parseDouble(justValidParam);
							} catch (NumberFormatException e) {
								justValidParam = "";
							}

							if (justValidParam.startsWith("+")) {
								justValidParam = justValidParam.substring(1);
							}
						}
						return justValidParam;
					}
					
				}
				holder.inputView.addTextChangedListener(new ParamTextWatcher(holder));
				
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.inputView.setTag(position);
		}
		
		holder.prevHintView.setText(item.prevHint);
		// setText fires the watcher, so the stored value is written back in sanitized form.
		holder.inputView.setText(item.userParam);
		// Focus is cleared on every bind and restored only on the last tapped row, with the caret
		// at the end of its text, so rebinding does not move focus to another row.
		holder.inputView.clearFocus();
		if (lastTouchedPosition != -1) {
			if (lastTouchedPosition == position) {
				holder.inputView.requestFocus();
				holder.inputView.setSelection(item.userParam.length());
			}
		}
		holder.nextHintView.setText(item.nextHint);
		
		return convertView;
	}
	
	/**
	 * Null-safe, case-insensitive match on the parameter's own indicator id.
	 */
	private boolean isBollIndicator(PbIndicatorParam param){
		if(param == null){
			return false;
		}
		return "BOLL".equalsIgnoreCase(param.indicatorId);
	}

}
