/*
 * Edits the parameters of one indicator, chosen by the "IndicatorId" intent extra and looked up
 * through PbIndexManager. Each default parameter becomes a PbIndicatorParam shown through
 * PbIndicatorParamAdapter; when there are none, an empty-state view is shown instead. Leaving by
 * the back button or the back key first has the adapter validate and apply the entries. Only when
 * that succeeds are the user indicators written to local storage and the screen closed; otherwise
 * a warning dialog appears. The default button copies the default values over the user values and
 * rebuilds the list.
 */
package com.galrero.pbmobile.settings;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.settings.adapter.PbIndicatorParamAdapter;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

import java.util.ArrayList;
import java.util.List;

public class PbIndicatorParamSettingActivity extends PbBaseActivity implements View.OnClickListener
{
	private ImageView backButton;
	private TextView titleView;
	private TextView defaultButton;
	private ListView listView;
	private PbIndicatorParamAdapter paramAdapter;

	private PbIndexBean indexBean;
	private ArrayList<PbIndicatorParam> params;
	private TextView emptyView;

	/**
	 * Keeps repeated back presses from stacking warning dialogs; the dialog's confirm button
	 * clears it.
	 */
	private boolean dialogShown = false;

	@Override
	public void onPreCreated()
	{
		super.onPreCreated();
		setContentView(R.layout.pb_indicator_param_setting_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(PbIndicatorParamSettingActivity.this);
		engine.setBlueStatusBarTint();

		initTitleBar();
		initParamList();
	}

	private void initTitleBar()
	{
		backButton = findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		defaultButton = findViewById(R.id.tv_public_head_right);
		defaultButton.setVisibility(View.VISIBLE);
		defaultButton.setText(getResources().getText(R.string.IDS_Indicator_Default));
		defaultButton.setOnClickListener(this);

		titleView = findViewById(R.id.tv_public_head_middle_name);
		titleView.setVisibility(View.VISIBLE);
	}

	private void initParamList()
	{
		listView = findViewById(R.id.lv_indicator_params);
		emptyView = findViewById(R.id.tv_no_params);
		params = new ArrayList<PbIndicatorParam>();
		String indicatorId = getIntent().getExtras().getString("IndicatorId");
		// With no id or no matching indicator the method returns early and leaves paramAdapter
		// null, so validateParams passes and back simply saves and closes.
		if(indicatorId == null){
			return;
		}

		indexBean = PbIndexManager.getInstance().getIndexByID(indicatorId);
		if(indexBean == null){
			return;
		}
		titleView.setText(indexBean.getIndexId());
		loadParams();
		if(params == null || params.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			paramAdapter = new PbIndicatorParamAdapter(PbIndicatorParamSettingActivity.this, params, indicatorId);
			listView.setAdapter(paramAdapter);
		}
	}

	private void loadParams()
	{
		if(indexBean != null){
			String indicatorId = indexBean.getIndexId();
			List<String> prevHints = indexBean.getPrevHint();
			List<String> nextHints = indexBean.getNextHint();
			List<String> defaultParams = indexBean.getDefaultParams();
			List<String> userParams = indexBean.getUserParams();
			// Without default parameters the existing list is left untouched.
			if(defaultParams == null || defaultParams.isEmpty())
				return;
			if(params == null)
			{
				params = new ArrayList<PbIndicatorParam>();
			}
			// The same list object is cleared and refilled rather than replaced, because the
			// adapter was built with it; the hint and user lists are read at each default list
			// position, so they must be at least as long as the default list.
			params.clear();
			for(int i = 0; i < defaultParams.size(); i++)
			{
				params.add(new PbIndicatorParam(indicatorId, prevHints.get(i), nextHints.get(i), defaultParams.get(i), userParams.get(i)));
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		if(viewId == backButton.getId()){
			handleBack();
		}else if(viewId == defaultButton.getId()){
			resetToDefault();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returns true to consume the key while params are invalid; after a successful save,
			// finish has already been called and false is returned.
			return handleBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean handleBack()
	{
		if(validateParams()){
			//save user params to local
			saveIndicators();
			finish();
		}else{
			if(!dialogShown){
				dialogShown = true;
				showInvalidParamDialog();
			}
			return true;
		}
		return false;
	}

	private void showInvalidParamDialog()
	{
		new PbAlertDialog(this).builder()
				.setTitle("提示")
				.setMsg("参数填写有错，注意参数的范围")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogShown = false;
					}
				})
				.show();
	}

	/**
	 * 检验参数设置的有效性
	 */
	private boolean validateParams()
	{
		if(paramAdapter != null){
			// The adapter's result decides whether the entries are valid; with no adapter there is
			// nothing to check.
			return paramAdapter.updateIndicatorParam();
		}
		return true;
	}

	private void resetToDefault()
	{
		// The reset changes only the in-memory indicator; it reaches local storage only when a
		// later back press validates and saves.
		if(indexBean == null){
			return;
		}
		//先将默认参数设为用户参数
		indexBean.setUserParams(indexBean.getDefaultParams());
		//重新生成参数列表
		loadParams();
		//刷新ListView
		if(paramAdapter != null){
			paramAdapter.notifyDataSetChanged();
		}

	}

	private void saveIndicators()
	{
		PbIndexManager.getInstance().writeUserIndicatorsToLocal(getApplicationContext());
	}
}
