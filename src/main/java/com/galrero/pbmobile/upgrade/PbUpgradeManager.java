/*
 * Drives the app and resource upgrade flow as a singleton on top of the upgrade module, which it
 * reaches through PbUpdateService. loadAppUpdateInfo fetches the module's stored update info and
 * calls beginUpdate. beginUpdate either starts a fresh pass with a version check or resumes an
 * interrupted pass at the step the module reports. Each module request stores its request code in
 * mRequestCodes, and processModuleData matches each asynchronous reply to its slot and starts the
 * next stage: app prompt, per-resource download and update, then feedback and EndUpdate. State
 * changes are reported through notifyUpdateState, which turns them into progress (103) or end
 * (102) messages for the UI handler, while a 20-second watchdog posts a timeout state (-9) unless
 * something restarts it first.
 */
package com.galrero.pbmobile.upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.updatemodule.PbUpdateService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbUpgradeManager
{
	/**
	 * Watchdog delay in milliseconds; unless a request, a module reply or a dialog button restarts
	 * or cancels the timer within this time, state -9 is posted.
	 */
	private static final int TIMEOUT_MS = 20000;

    /**
     * Values of an entry's Method field, which entries carry as strings, so comparisons use
     * String.valueOf and METHOD_FORCE matches only the exact string "1". For resources, normal
     * asks the user, force downloads without asking, and silent downloads and then ends the pass
     * without RequestUpdateResource.
     */
    static final int METHOD_NORMAL = 0;
    static final int METHOD_FORCE = 1;
    static final int METHOD_SILENT = 2;

	/**
	 * One VerList entry: Type 0 is the app itself and Types 1 to 3 are resources. bNeedUpdate is
	 * set on parse and cleared when the entry is taken for processing, so it also marks the entry
	 * as still pending.
	 */
	public class PbUpdateInfo
	{
		public String LocalVer;
		public String RemoteVer;
		/**
		 * Set only when RemoteVer has more than four dot-separated parts; compared with the saved
		 * UpdateAvoidVersion preference.
		 */
		public String RemoteAppVer;
		public String VerDate;
		public int Type;
		public String Method;
		public String VersionNote;
		/**
		 * Used as the download URL that the app update buttons open.
		 */
		public String Info;
		public boolean bNeedUpdate;
		public String OldVer;
		public String NewVer;

		/**
		 * Only the manager creates entries, through its constructor and parseUpdateInfo. Every
		 * field starts non-null, although parseUpdateInfo may later store null for keys the reply
		 * lacks.
		 */
		private PbUpdateInfo()
		{
			initDefaults();
		}

		public void clear()
		{
			initDefaults();
		}

		private void initDefaults()
		{
			LocalVer="";
			RemoteVer="";
			RemoteAppVer="";
			VerDate="";
			Type=0;
			Method="";
			Info="";
			VersionNote = "";
			bNeedUpdate=false;
			OldVer="";
			NewVer="";
		}

		/**
		 * Text for logs; bNeedUpdate, OldVer and NewVer are not included.
		 */
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(" localVer:").append(LocalVer)
              .append(" remoteVer:").append(RemoteVer)
			  .append(" RemoteAppVer:").append(RemoteAppVer)
			  .append(" Verdate:").append(VerDate)
			  .append("type:").append(String.valueOf(Type))
			  .append(" method:").append(Method)
			  .append(" info:").append(Info)
			  .append(" versionNote:").append(VersionNote);
			return sb.toString();
		}

	}

	/**
	 * Created lazily by getInstance; all flow state below belongs to this single instance.
	 */
	private static PbUpgradeManager sInstance = null;

	/**
	 * Sent unchanged as AppID and PlatID in the BeginUpdate parameters.
	 */
	private static final String APP_ID = "10001";
	private static final String PLAT_ID = "2";

	private Context mContext;
	/**
	 * Sent as CompanyID and appended to the login name to form mUserName.
	 */
	private String mCompanyId;
    private String mRootPath;
	private String mUserName;
	/**
	 * mResOwner and mPriCompanyId go out with GetUpdateAppInfo and BeginUpdate, and are
	 * overwritten from the stored info and from the version check reply.
	 */
	private String mResOwner;
	private String mPriCompanyId;

	/**
	 * Resource type of an interrupted pass, read from the stored info; beginUpdate uses it to pick
	 * the entry to resume.
	 */
	private String mResType;

	/**
	 * Last state passed to notifyUpdateState: negative values are failures (-9 is timeout), 0 is a
	 * clean end, and 1 to 8 are progress stages.
	 */
	private int mUpdateState; // update state
	/**
	 * Module step of the current pass: 0 starts fresh, 1 to 5 mark an interrupted pass that
	 * beginUpdate resumes, and 6 goes back to the version check.
	 */
	private int mUpdateStep;

    private Handler mUIHandler;

	/**
	 * The one dialog in use; each new prompt first dismisses an older one that is still showing.
	 */
	private PbAlertDialog mDialog;

	/**
	 * Filled by queryModule; mModuleObj is cast to PbUpdateService on each call, and each request
	 * method fails with its own state when it is null.
	 */
	private PbModuleObject mModuleObject = null;

	/**
	 * mLocalResVersion comes from the version check and feedback replies and is copied into each
	 * parsed entry's LocalVer.
	 */
	private String mCurrentVersion = "", mBeforeVersion = "", mRemoteResVersion = "", mVersionDate = "", mLocalResVersion = "";

	private PbUpdateInfo mAppUpdateInfo;
	/**
	 * Resource entries of Types 1 to 3 from the latest VerList, drained in priority order by
	 * takeNextPendingResource.
	 */
	private ArrayList<PbUpgradeManager.PbUpdateInfo> mResourceUpdateList;

	/**
	 * Set when beginUpdate resumes an interrupted pass. Once that pass ends, the flag makes the
	 * code begin a fresh pass from step 0, and beginUpdate clears it on entry, so each resume is
	 * followed by one fresh pass.
	 */
	private boolean mNeedResumeUpdate=false;
	/**
	 * Request codes returned by the module: slot 0 is the version check, 1 the download, 2 the
	 * resource update and 3 the feedback. processModuleData matches replies against these slots
	 * and sets a slot to -1 once its reply is handled.
	 */
	private int[] mRequestCodes = new int[4];
	/**
	 * Resource entry whose download and update are in progress; set before handleResourceUpdate
	 * and read again when the download reply arrives.
	 */
	private PbUpdateInfo mCurrentInfo;

	private PbStartupActivity mCurrentActivity;

	/**
	 * Timer of the current watchdog, replaced on each restart so that a timeout message from an
	 * older timer can be recognised and dropped.
	 */
	private Timer mTimeoutTimer = null;

	/**
	 * Set after the user opens the link from the optional app dialog; checkWhetherClickUpdate then
	 * closes the pass.
	 */
	private boolean mClickedUpdate = false; // flag marks whether click to update

	/**
	 * Reset to 0 by loadAppUpdateInfo; once the user picks, later normal resources in the same
	 * pass reuse that choice without another dialog.
	 */
	int mUserChoice = 0; // 用户在开始下载资源单选按钮，0=无选择，1= ignore,  2= confirm

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized PbUpgradeManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new PbUpgradeManager();
		}
		return sInstance;
	}

	/**
	 * The module is looked up here; loadAppUpdateInfo repeats the lookup if mModuleObj is still
	 * null.
	 */
	private PbUpgradeManager()
	{
		mModuleObject = new PbModuleObject();
		if (null != mModuleObject && null == mModuleObject.mModuleObj)
		{
			PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, mModuleObject);
		}

		mAppUpdateInfo = new PbUpdateInfo();
		mResourceUpdateList = new ArrayList<PbUpgradeManager.PbUpdateInfo>();
	}

	/**
	 * The handler receives messages 102 (end) and 103 (progress); while no handler is set, these
	 * messages are dropped.
	 */
	public synchronized void setUIHandler(Handler handler)
	{
		this.mUIHandler = handler;
	}

	/**
	 * Must run before loadAppUpdateInfo, because it sets the paths, ids, user name and app version
	 * that later requests send; it also resets the state to -1 and the step to 0.
	 */
	public void initialize(Context context)
	{
		this.mContext = context;
		mResOwner = "0";
    	mPriCompanyId = "";
        mRootPath = this.mContext.getFilesDir().getAbsolutePath();
        mCompanyId = PbGlobalData.getInstance().getJGID();
        mUpdateState = -1;
        mUpdateStep = 0;
        String strLoginName = PbGlobalData.getInstance().getLoginName();
        // Example: login name "user" with company id "8" gives "user8"; a null or empty login name
        // falls back to the account from PbGlobalData.
        mUserName = ( (null == strLoginName) || strLoginName.isEmpty() ) ? PbGlobalData.getInstance().getJGAccount() : (strLoginName + mCompanyId);

		String versionName = "";
		try
		{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// On lookup failure the current version stays "".
			e.printStackTrace();
		}

		mCurrentVersion = versionName;
	}

	public void checkWhetherClickUpdate()
	{
		// Only acts after the user has opened the link from the optional app dialog: it closes the
		// dialog, resets the module step and ends the pass, which notifies state 0 or -8.
		if (mClickedUpdate)
		{
			// unfinished upgrade
			if (null != mDialog && mDialog.isShowing())
			{
				mDialog.dismiss();
			}

			// reset upgrade
			resetUpdateStep(true);
			endUpdate(true);
		}
	}

    /**
     * 开始升级
     */
    public void loadAppUpdateInfo()
    {
        // Clears the per-pass flags so that a new pass asks the user again.
        mClickedUpdate = false;
        mUserChoice = 0;

        if(mModuleObject==null)
        {
            mModuleObject = new PbModuleObject();
        }
        if (null != mModuleObject && null == mModuleObject.mModuleObj)
        {
            PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, mModuleObject);
        }

        int nRet = fetchAppUpdateInfo();

        // A fetch failure gives state -1, which makes notifyUpdateState send the end message, and
        // beginUpdate is then not called.
        mUpdateState = nRet < 0 ? -1 : 1;

        notifyUpdateState(mUpdateState);

        if (mUpdateState >= 0)
        {
            // start timeout timer
            startTimeoutTimer();

            // beginUpdate reports its own result states, so its outcome is not checked here.
            beginUpdate();
        }
    }

	/**
	 * 获取升级信息
	 * @return 0获取成功 -1获取失败
	 */
	private int fetchAppUpdateInfo()
	{
		// Returns 0 only when the module call succeeds and parseAppUpdateInfo accepts the parsed
		// reply; otherwise it returns -1.
		int nRet = -1;
		if (null == mModuleObject || null == mModuleObject.mModuleObj )
		{
			return -1;
		}

		{
			JSONObject jParam = new JSONObject();
			if ( null == mResOwner )
			{
				mResOwner = "";
			}
			jParam.put("ResOwner", mResOwner);

			if ( null == mPriCompanyId )
			{
				mPriCompanyId = "";
			}
			jParam.put("PriCompanyID", mPriCompanyId);

			String strParams = jParam.toJSONString();
			// The module writes its reply into this 1024-byte buffer; a call result below 0 leaves
			// nRet at -1.
			byte[] bytStrRes = new byte[1024];
			if (((PbUpdateService)mModuleObject.mModuleObj).GetUpdateAppInfo(bytStrRes,1024,strParams) >= 0)
			{
				try
				{
				    // A cast or parse exception is caught below and leaves nRet at -1.
				    JSONObject jResult = ((JSONObject)JSONValue.parse(bytStrRes));
                    boolean result = parseAppUpdateInfo(jResult);
                    if (result)
                        nRet = 0;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// Runs whether or not the fetch succeeded: when the running version differs from the
		// stored AppVersion, e.g. "2.1" against "2.0", the config file is rewritten with the
		// current version.
		if(mCurrentVersion.compareToIgnoreCase(mBeforeVersion) != 0)
		{
			writeVersionConfig();
		}

		return nRet;
	}

    /**
     * 解析版本信息
     * @param o 版本信息
     */
	private boolean parseAppUpdateInfo(JSONObject o)
	{
	    // Returns false only for a null object; missing keys become "" except ResType, and a
	    // missing VerList keeps the previous entries.
	    boolean result = true;

		if ( null != o )
		{
			mBeforeVersion = o.getAsString("AppVersion");
			if(mBeforeVersion==null)
			{
				mBeforeVersion = "";
			}
			mResOwner = o.getAsString("ResOwner");
			if(mResOwner==null)
			{
				mResOwner = "";
			}
			mPriCompanyId = o.getAsString("PriCompanyID");
			if (null == mPriCompanyId ) {
				mPriCompanyId = "";
			}
			mRemoteResVersion = o.getAsString("ResVersion");
			if(mRemoteResVersion==null)
			{
				mRemoteResVersion = "";
			}
			mVersionDate = o.getAsString("VersionDate");
			if(mVersionDate==null)
			{
				mVersionDate = "";
			}
			// UpdateStep and ResType are what beginUpdate uses to resume an interrupted pass.
			mUpdateStep = PbSTD.StringToInt(o.getAsString("UpdateStep"));
			mResType = o.getAsString("ResType");
			JSONArray verList = (JSONArray)o.get("VerList");
			if(verList!=null)
			{
				// The entries are cleared only when VerList is present. Type 0 replaces the app
				// entry, Types 1 to 3 are appended, and other types are ignored.
				mAppUpdateInfo.clear();
				mResourceUpdateList.clear();
				for(int index=0; index<verList.size(); index++)
				{
					JSONObject obj = (JSONObject)verList.get(index);
					if( obj != null )
					{
						int type = PbSTD.StringToInt(obj.getAsString("Type"));
						if(type==0)
						{
							mAppUpdateInfo = parseUpdateInfo(obj);
						}
						else if(type==1||type==2||type==3)
						{
							mResourceUpdateList.add(parseUpdateInfo(obj));
						}
					}
				}
			}
		}
        else
            result = false;

		return result;
	}

	/**
	 * 解析版本跟资源信息
	 * @param o o
	 * @return 升级信息
	 */
	private PbUpdateInfo parseUpdateInfo(JSONObject o)
	{
		// Types outside 0 to 3 return a default entry with bNeedUpdate false, which is never
		// processed.
		PbUpdateInfo info = new PbUpdateInfo();
		int type = PbSTD.StringToInt(o.getAsString("Type"));
		if( (type==0||type==1||type==2||type==3) )
		{
			info.bNeedUpdate=true;
			info.Type = type;
			// Copies mLocalResVersion, which is why handleVersionCheckResult sets that field
			// before it parses VerList.
			info.LocalVer = mLocalResVersion;
			info.Method = o.getAsString("Method");
			info.RemoteVer = o.getAsString("RemoteVer");
			// 远程版本多于4段时，取前4段作为App版本
			String temp = "";
			if (null != info.RemoteVer && !info.RemoteVer.isEmpty())
			{
				String[] splits = info.RemoteVer.split("\\.");
				if (null != splits && splits.length > 4)
				{
					temp = splits[0] + "." + splits[1] + "." + splits[2] + "." + splits[3];
				}
			}
			if (!TextUtils.isEmpty(temp))
			{
				info.RemoteAppVer = temp;
			}
			info.VerDate = o.getAsString("VerDate");
			info.VersionNote= o.getAsString("VersionNote");
			info.Info = o.getAsString("Info");
			// OldVer and NewVer keep their "" default when the keys are absent, while the other
			// strings become null in that case.
			if(o.getAsString("OldVer")!=null)
			{
				info.OldVer = o.getAsString("OldVer");
			}
			if(o.getAsString("NewVer")!=null)
			{
				info.NewVer = o.getAsString("NewVer");
			}
		}
		return info;
	}

	/**
	 * 读取版本配置信息
	 */
	public void readVersionConfig()
	{
		// Loads AppVersion, ResVersion and VersionDate from VersionConfig.cfg. An empty file or a
		// parse failure leaves the fields unchanged, and a key absent from the file sets its field
		// to null.
		String filePathName = PbGlobalData.getInstance().getPbresConfPathWithFileName("VersionConfig.cfg");

		PbFileService fileService = new PbFileService(mContext);
		String strJson = fileService.readFileWithPath(filePathName);

		if (null != strJson && !strJson.isEmpty())
		{
			JSONObject jsonObject;
			try
			{
				jsonObject = (JSONObject) JSONValue.parse(strJson);

				if(jsonObject!=null)
				{
					mBeforeVersion = jsonObject.getAsString("AppVersion");
					mRemoteResVersion = jsonObject.getAsString("ResVersion");
					mVersionDate = jsonObject.getAsString("VersionDate");
					PbLog.e("upgrade","read version fig:"+jsonObject.toJSONString());
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 写入版本配置信息
	 */
	public void writeVersionConfig()
	{
		String filePathName = PbGlobalData.getInstance().getPbresConfPathWithFileName("VersionConfig.cfg");

    	// Saves the running app version together with the current ResOwner and PriCompanyID; a
    	// null version is stored as "".
    	JSONObject jsonObject = new JSONObject();
    	if(mCurrentVersion==null)
    	{
    		mCurrentVersion = "";
    	}
		jsonObject.put("AppVersion", mCurrentVersion);
		jsonObject.put("ResOwner", mResOwner);
		jsonObject.put("PriCompanyID", mPriCompanyId);

		String strJson = jsonObject.toJSONString();
		if ((null != strJson) && !strJson.isEmpty())
		{
			PbFileService fileService = new PbFileService(mContext);
			fileService.saveFileWithPath(filePathName, strJson);
			PbLog.e("upgrade","write version fig:"+jsonObject.toJSONString());
		}
	}

	/**
	 * 获取App升级信息
	 * @return 升级信息
	 */
	public PbUpdateInfo getAppUpdateInfo()
	{
		return mAppUpdateInfo;
	}

	/**
	 * 获取当前资源版本
	 * @return 当前资源版本
	 */
	public String getCurrentResVer()
	{
		return mLocalResVersion;
	}

	/**
	 * 获取当前版本
	 * @return 当前版本
	 */
	public String getCurrentVersion()
	{
		return mCurrentVersion;
	}

	/**
	 * 获取旧版本
	 * @return 旧版本
	 */
	public String getBeforeVersion()
	{
		return mBeforeVersion;
	}

	/**
	 * 获取指定升级方式的资源数量
	 * @param method method
	 * @return 资源数量
	 */
	public int getResourceCountByMethod(int method)
	{
		// Counts resource entries whose Method equals the method's string form, e.g. method 0
		// counts entries with Method "0"; a null or empty list gives 0.
		if (null != mResourceUpdateList)
		{
			if (mResourceUpdateList.isEmpty())
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}

		int count = 0;

		for(PbUpdateInfo info : mResourceUpdateList)
		{
			if (null != info)
			{
			    if (String.valueOf(method).equals(info.Method))
                {
                    count++;
                }
            }
		}

		return count;
	}

	/**
	 * 处理资源更新
	 * @param type type
	 */
	private void handleResourceUpdate(int type)
	{
		// Method picks the path: normal consults the user's choice, and any other value downloads
		// at once.
		int method = PbSTD.StringToInt(mCurrentInfo.Method);
		PbLog.e("upgrade", " ready to handle resource: type:" + type + " method:" + method);

		if( method == METHOD_NORMAL )
		{
			if (mUserChoice == 0)
			{

				/*标准模式弹出更新窗口，由用户选择跳过或立即更新
				 */
				// cancel timeout timer firstly to avoid sending TIMEOUT
				cancelTimeoutTimer();

				// Only one dialog is kept, so an older one still on screen is closed first.
				if (null != mDialog && mDialog.isShowing())
				{
					mDialog.dismiss();
				}

				Activity actvt = PbActivityStack.getInstance().currentActivity();
				// With no activity to host the dialog, the pass fails with state -5, which ends it
				// in the UI.
				if (null == actvt)
				{
					mUpdateState = -5;
					notifyUpdateState(mUpdateState);
					return;
				}

				mDialog = new PbAlertDialog(actvt).builder().setTitle("发现新资源").setCancelable(false)
                .setCanceledOnTouchOutside(false).setNegBtnKeepDialog(false);

				mDialog.setMsg(buildNormalUpdateNotes());
				// The positive button records choice 1 and moves on to the next pending resource,
				// or resets the step and ends when none remains. The negative button records
				// choice 2 and downloads. Both restart the watchdog that was cancelled above.
				mDialog.setPositiveButton("跳过", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// 开始超时计时器
						startTimeoutTimer();
						mUserChoice = 1;
						PbLog.e("upgrade", " user click /ignore/ button **************");
						finishResourceUpgrade();
					}
				}).setNegativeButton("立即更新", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// 开始超时计时器
						startTimeoutTimer();
						mUserChoice = 2;
						PbLog.e("upgrade", " user click /upgrade/ button **************");
						// Sends the entry's Type as the ResType of the download request.
						requestDownloadResource(type);
					}
				}).setButtonColor(0xff006fff);

				mDialog.show();
				PbLog.e("upgrade", " show normal update dialog **************");
			}
			else if(mUserChoice == 1)
			{
				// Later normal entries reuse the first answer without showing a dialog.
				PbLog.e("upgrade", "********** user default selection --/ignore/ --");
				finishResourceUpgrade();
			}
			else if(mUserChoice == 2)
			{
				PbLog.e("upgrade", "********** user default selection --/confirm/ --");
				requestDownloadResource(type);
			}

		}
		else
		{
			/* 不确认更新模式和静默更新模式：直接下载资源
			 */
			requestDownloadResource(type);
		}
	}

	/**
	 * 更新App
	 * @param updateAll 是否更新全部
	 * @param activity 当前Activity
	 */
	public void updateAppByURL(final boolean updateAll, Activity activity)
	{
		// stop timeout timer firstly
		cancelTimeoutTimer();

		String strTmpAvoidVer = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "UpdateAvoidVersion", "");

		boolean bAvoidVer = false;
		int nMethod = 0;
		if (null != mAppUpdateInfo)
		{
			bAvoidVer = (null == strTmpAvoidVer || strTmpAvoidVer.isEmpty()) ? false : (null == mAppUpdateInfo.RemoteAppVer ? false : strTmpAvoidVer.compareToIgnoreCase(mAppUpdateInfo.RemoteAppVer) == 0);

			nMethod = PbSTD.StringToInt(mAppUpdateInfo.Method);
		}

		if ((true == bAvoidVer) && (nMethod != METHOD_FORCE))
		{
			//该版本已设置不再提示，跳过App更新提示，继续后续升级步骤。
			if (updateAll)
			{
				// updateAll is true on the version check path, which goes on to the resources;
				// false dispatches the saved module step instead.
				startResourceUpgrade();
			}
			else
			{
				dispatchUpdateStep(mUpdateStep);
			}

			return;
		}
		else
		{
			if (null != mDialog && mDialog.isShowing())
			{
				mDialog.dismiss();
			}

			// The force dialog has only the update button, and setNegBtnKeepDialog(true) keeps it
			// open after the link opens, so no button continues the pass.
			if (nMethod == METHOD_FORCE)
			{
				//强制更新
				if (null != activity)
				{
					mDialog = new PbAlertDialog(activity).builder().setTitle("发现新版本").setCancelable(false)
                            .setCanceledOnTouchOutside(false).setNegBtnKeepDialog(true);
				}

			}
			else
			{
				// The optional dialog adds the do-not-remind check box that the skip button reads.
				mDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder().setTitle("发现新版本").setCancelable(false).setCheckBox(false, "不再提示本次更新").setCanceledOnTouchOutside(false).setNegBtnKeepDialog(true);
			}

			if (null != mAppUpdateInfo)
			{
				if (null != mAppUpdateInfo.VersionNote && !mAppUpdateInfo.VersionNote.isEmpty())
				{
					mDialog.setMsg(mAppUpdateInfo.VersionNote);
				}
			}

			if (METHOD_FORCE == nMethod)
			{
				mDialog.setNegativeButton("更新", new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (null != mAppUpdateInfo )
						{
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							// Info is parsed as the download URL; when no activity can handle it,
							// the exception is only printed.
							Uri content_url = Uri.parse(mAppUpdateInfo.Info);
							intent.setData(content_url);
							try
							{
								PbActivityStack.getInstance().currentActivity().startActivity(intent);
							}
							catch( ActivityNotFoundException e )
							{
								e.printStackTrace();
							}
						}
					}
				}).setButtonColor(0xff006fff);
				// Resets the module step without notifying any state while the forced dialog stays
				// up.
				resetUpdateStep(false);
			}
			else
			{
				mDialog.setPositiveButton("跳过", new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						// When the box is ticked, RemoteAppVer is saved so that a later pass for
						// the same version skips this dialog.
						if (mDialog.getCheckBoxChecked())
						{
							PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "UpdateAvoidVersion", (null != mAppUpdateInfo) ? mAppUpdateInfo.RemoteAppVer : "");
						}
						if (updateAll)
						{
							startResourceUpgrade();
						}
						else
						{
							dispatchUpdateStep(mUpdateStep);
						}
						mDialog.dismiss();
					}
				}).setNegativeButton("更新", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (null != mAppUpdateInfo)
						{
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(mAppUpdateInfo.Info);
							intent.setData(content_url);
							try
							{
								PbActivityStack.getInstance().currentActivity().startActivity(intent);
							}
							catch(ActivityNotFoundException e)
							{
								e.printStackTrace();
							}
							// Lets checkWhetherClickUpdate close the pass once the user comes back
							// from the link.
							mClickedUpdate = true;
						}
					}
				}).setButtonColor(0xff006fff);
			}

			mDialog.show();
		}
	}

	private String buildNormalUpdateNotes()
	{
		// Joins the VersionNote of each normal entry that has one, each followed by a newline,
		// e.g. notes "A" and "B" give "A\nB\n"; entries of other methods are left out.
		if (null == mResourceUpdateList || mResourceUpdateList.isEmpty())
		{
			return "";
		}


		StringBuffer sb = new StringBuffer();

		for (PbUpdateInfo info : mResourceUpdateList)
		{
			if (null != info && String.valueOf(METHOD_NORMAL).equals(info.Method) && !TextUtils.isEmpty(info.VersionNote))
			{

				sb.append(info.VersionNote);
				sb.append("\n");
			}
		}

		String strReturn = "";

		if (sb.length() > 0)
		{
			// do not trim the tail char
			strReturn = sb.toString();

			PbLog.e("upgrade", " get all resource normal upgrades info:" + strReturn);
		}

		return strReturn;
	}

	/**
	 * 开始升级资源
	 */
	private void startResourceUpgrade()
	{
		// startResourceUpgrade, proceedToNextResourceOrFeedback and finishResourceUpgrade all take
		// the next pending entry and differ only when none remains: the first ends the pass, the
		// second requests feedback, and the third resets the step and ends.
		if( hasPendingResource() )
		{
			PbLog.e("upgrade", " start upgrade resource.");
			mCurrentInfo = takeNextPendingResource();
			handleResourceUpdate(mCurrentInfo.Type);
		}
		else
		{
			PbLog.e("upgrade", " find no resource to update");
			endUpdate(true);
		}
	}

	/**
	 * 处理下一个资源
	 */
	private void proceedToNextResourceOrFeedback()
	{
		// Called after each resource update reply, so feedback is requested only once no pending
		// entry remains.
		if( hasPendingResource() )
		{
			PbLog.e("upgrade", " continue to next");
			mCurrentInfo = takeNextPendingResource();
			handleResourceUpdate(mCurrentInfo.Type);
		}
		else
		{
			PbLog.e("upgrade", " no resource to upgrade");
			requestUpdateFeedback();
		}

	}

	/**
	 * 完成升级
	 */
	private void finishResourceUpgrade()
	{
		// Reached when the user skips a normal resource.
		if( hasPendingResource() )
		{
			PbLog.e("upgrade", " continue to next");
			mCurrentInfo = takeNextPendingResource();
			handleResourceUpdate(mCurrentInfo.Type);
		}
		else
		{
			PbLog.e("upgrade", " no resource to upgrade");
			// 跳过升级，调用 ResetUpdateStep 复位升级状态
			resetUpdateStep(true);
			endUpdate(true);
		}
	}

	/**
	 * 获取过滤路径
	 * @return 排除路径
	 */
	protected String getPathFilter()
	{
		// Builds a JSON array of path groups,
		// [["pbres/native/","pbres/web0/"],["pbres/web1/"],["customWeb/"]], which BeginUpdate
		// receives as the PathFilter string.
		JSONArray outer = new JSONArray();

		JSONArray nativeFilter = new JSONArray();
		nativeFilter.add("pbres/native/");
		nativeFilter.add("pbres/web0/");
		outer.add(nativeFilter);

		// 单独分多次比较

		JSONArray nativeFilter2 = new JSONArray();
		nativeFilter2.add("pbres/web1/");
		outer.add(nativeFilter2);

		JSONArray nativeFilter3 = new JSONArray();
		nativeFilter3.add("customWeb/");
		outer.add(nativeFilter3);

		return outer.toJSONString();
	}

	/**
	 * 调用 BeginUpdate 开始升级
	 */
	public void beginUpdate()
	{
		// A resumed pass leaves this flag set, so the next call starts over from step 0 and clears
		// it.
		if (mNeedResumeUpdate)
		{
			mUpdateStep = 0;
			mNeedResumeUpdate = false;
		}

		if(mModuleObject==null||mModuleObject.mModuleObj == null)
		{
			mUpdateState = -3;
			notifyUpdateState(mUpdateState);
			return ;
		}

		JSONObject jParam = new JSONObject();

		jParam.put("AppVersion", mCurrentVersion);
		jParam.put("AppID", APP_ID);
		jParam.put("PlatID", PLAT_ID);
		String strChannelId = PbGlobalData.getInstance().getUpgradeChannel();
		if(strChannelId==null)
		{
			strChannelId = "";
		}
		jParam.put("ChannelID", strChannelId);
		jParam.put("CompanyID", mCompanyId);
		jParam.put("RootPath", mRootPath);
		jParam.put("User", mUserName);
		jParam.put("MacAddress", PbGlobalData.getInstance().getLocalMacAddress());
		jParam.put("ResOwner", mResOwner);
		jParam.put("PriCompanyID", mPriCompanyId);
		// PathFilter goes in as a JSON string inside this object, not as a nested array.
		jParam.put("PathFilter", getPathFilter());
		String strParams = jParam.toJSONString();

		// Step 0 begins a fresh pass in mode 0 and goes straight to the version check; otherwise
		// mode 1 asks the module at which step it stopped.
		if(mUpdateStep==0)
		{
			int nResult = ((PbUpdateService)mModuleObject.mModuleObj).BeginUpdate(0, strParams);
            PbLog.e("upgrade", "begin update 0 .strParams:" + strParams);

			mUpdateStep = 0;
			PbLog.e("upgrade", "current update step:" + mUpdateStep);
			if(nResult>=0)
			{
				mUpdateState = 3;
				notifyUpdateState(mUpdateState);
				dispatchUpdateStep(mUpdateStep);
			}
			else
			{
				mUpdateState = -3;
				notifyUpdateState(mUpdateState);
				return;
			}
		}
		else
		{
			mUpdateStep = ((PbUpdateService)mModuleObject.mModuleObj).BeginUpdate(1, strParams);
            PbLog.e("upgrade", "begin update 1. strParams:" + strParams);
			PbLog.e("upgrade", "current update step:" + mUpdateStep);
			if(mUpdateStep>=0)
			{
				mUpdateState = 3;
				notifyUpdateState(mUpdateState);
				// 上次升级未完成，恢复上次的升级
				if(mUpdateStep>0&&mUpdateStep<6){
				    mNeedResumeUpdate = true;
					int nRet = fetchAppUpdateInfo();
					if(nRet<0) {
					    // Even without stored info the saved step is dispatched; steps 1 and 2
					    // then rely on mCurrentInfo from earlier.
					    dispatchUpdateStep(mUpdateStep);
					    return;
                    }
					PbUpdateInfo info = findResourceByType(PbSTD.StringToInt(mResType));
					if (null != info)
					{
						PbLog.e("upgrade", "proceed to upgrade last  update. info:"+info.toString());
					}
					if(info!=null&&info.bNeedUpdate)
					{
						mCurrentInfo = info;
						mCurrentInfo.bNeedUpdate =false;
						mResourceUpdateList.clear();

                        dispatchUpdateStep(mUpdateStep);
					}
					else
                    {
                        // With no pending entry of that type, the pass is reset and ended; with
                        // the resume flag set, state 0 then begins a fresh pass.
                        resetUpdateStep(true);
                        endUpdate(true);
                    }
					return;
				}else{
                    // Step 0 or 6 leads to the version check; a step above 6 dispatches nothing.
                    dispatchUpdateStep(mUpdateStep);
                }
			}
			else
			{
				// A negative result means the module could not begin; step 0 makes the next
				// attempt a fresh pass.
				mUpdateStep = 0;
				mUpdateState = -3;
				notifyUpdateState(mUpdateState);
				return;
			}
		}
	}

	/**
	 * 结束更新
	 * @param bNotify 是否需要通知状态
	 * @return EndUpdate 的返回值
	 */
	public int endUpdate(boolean bNotify)
	{
		// Always cancels the watchdog first. With bNotify false the caller decides what comes
		// next, as on the timeout and resume paths, but a missing module still notifies -8.
		int ret = 0;

		// cancel timeout timer firstly as end update is end action
		cancelTimeoutTimer();

		if(mModuleObject==null||mModuleObject.mModuleObj == null)
		{
			mUpdateState = -8;
			ret = -1;
			notifyUpdateState(mUpdateState);
			return ret;
		}
		ret = ((PbUpdateService)mModuleObject.mModuleObj).EndUpdate("");
		PbLog.e("upgrade", "end update. ret:" + ret);

		if (!bNotify)
		{
			return ret;
		}

		// Result 0 notifies 0, which begins a fresh pass when resuming and otherwise ends in the
		// UI; any other result notifies -8.
		if(ret==0)
		{
			notifyUpdateState(0);
		}
		else
		{
			notifyUpdateState(-8);
		}

		return ret;
	}

	/**
	 * 调用 RequestVersionCheck 检查版本信息
	 */
	public void requestVersionCheck()
	{
		// Each request method restarts the watchdog, stores its request code and fails with its
		// own state (-4, -5, -6 or -7) when the module is missing or the code is negative; the
		// reply arrives later through processModuleData.
		startTimeoutTimer();

		if(mModuleObject==null||mModuleObject.mModuleObj == null)
		{
			mUpdateState = -4;
			notifyUpdateState(mUpdateState);
			return;
		}
		mRequestCodes[0] = ((PbUpdateService)mModuleObject.mModuleObj).RequestVersionCheck(0, 0, "");
        PbLog.e("upgrade", "request version check. requestcode:" + mRequestCodes[0]);
		if(mRequestCodes[0]<0)
		{
			mUpdateState = -4;
			notifyUpdateState(mUpdateState);
		}
	}

	/**
	 * 调用 RequestDownloadResource 下载资源文件。
	 * @param res_index   resource index
	 */
	public void requestDownloadResource(int res_index)
	{
		startTimeoutTimer();

		if(mModuleObject==null||mModuleObject.mModuleObj == null)
		{
			mUpdateState = -5;
			notifyUpdateState(mUpdateState);
			return ;
		}

		JSONObject jParam = new JSONObject();

		// ResType is sent as a string, e.g. Type 2 gives {"ResType":"2"}.
		jParam.put("ResType", String.valueOf(res_index));

		String strParams = jParam.toJSONString();

		mRequestCodes[1] = ((PbUpdateService)mModuleObject.mModuleObj).RequestDownloadResource(0, 0, strParams);
        PbLog.e("upgrade", "request download resource. strParams:" + strParams + " requestcode:" + mRequestCodes[1]);
		if(mRequestCodes[1]<0)
		{
			mUpdateState = -5;
			notifyUpdateState(mUpdateState);
		}
	}

	/**
	 * 调用 RequestUpdateResource 更新资源文件
	 */
	public void requestUpdateResource()
	{
		startTimeoutTimer();

		if(mModuleObject==null||mModuleObject.mModuleObj == null)
		{
			mUpdateState = -6;
			notifyUpdateState(mUpdateState);
			return ;
		}
		mRequestCodes[2] = ((PbUpdateService)mModuleObject.mModuleObj).RequestUpdateResource(0, 0, "");
        PbLog.e("upgrade", "request update resource. requestcode:" + mRequestCodes[2]);
		if(mRequestCodes[2]<0)
		{
			mUpdateState = -6;
			notifyUpdateState(mUpdateState);
		}
	}

	private boolean hasPendingResource()
	{
		// Counts only entries still marked bNeedUpdate with Method "0", "1" or "2", so a true
		// result guarantees that takeNextPendingResource returns an entry.
		if( null == mResourceUpdateList  || mResourceUpdateList.isEmpty() )
		{
			return false;
		}

		// Only entries of the methods that takeNextPendingResource returns are pending.
		for (PbUpdateInfo info : mResourceUpdateList)
		{
			if (null != info && info.bNeedUpdate && (String.valueOf(METHOD_FORCE).equals(info.Method)
					|| String.valueOf(METHOD_NORMAL).equals(info.Method) || String.valueOf(METHOD_SILENT).equals(info.Method)))
			{
				return true;
			}
		}

		return false;
	}

	private PbUpdateInfo takeNextPendingResource()
	{
		if( null == mResourceUpdateList  || mResourceUpdateList.isEmpty() )
		{
			return null;
		}

		// Takes force entries first, then normal, then silent, each in list order, e.g. [silent A,
		// normal B, force C] comes out as C, B, A; the taken entry is marked done.
		for(PbUpdateInfo info : mResourceUpdateList)
		{
			if ((null != info) && info.bNeedUpdate && String.valueOf(METHOD_FORCE).equals(info.Method))
			{
				info.bNeedUpdate = false;

				return info;
			}
		}

		for(PbUpdateInfo info : mResourceUpdateList)
		{
			if ((null != info) && info.bNeedUpdate && String.valueOf(METHOD_NORMAL).equals(info.Method))
			{
				info.bNeedUpdate = false;

				return info;
			}
		}

		for(PbUpdateInfo info : mResourceUpdateList)
		{
			if ((null != info) && info.bNeedUpdate && String.valueOf(METHOD_SILENT).equals(info.Method))
			{
				info.bNeedUpdate = false;

				return info;
			}
		}

		return null;
	}

	private PbUpdateInfo findResourceByType(int type)
	{
		if( null == mResourceUpdateList  || mResourceUpdateList.isEmpty() )
		{
			return null;
		}

		// Returns the first entry of that Type, whether or not it is still pending.
		for(PbUpdateInfo info : mResourceUpdateList)
		{
			if (info.Type == type)
			{
				return info;
			}
		}

		return null;
	}

	public void requestUpdateFeedback()
	{
		startTimeoutTimer();

		if(mModuleObject==null||mModuleObject.mModuleObj == null)
		{
			mUpdateState = -7;
			notifyUpdateState(mUpdateState);
			return ;
		}

		mRequestCodes[3] = ((PbUpdateService)mModuleObject.mModuleObj).RequestUpdateFeedback(0, 0, "");
		PbLog.e("upgrade", "request update feedback." + mRequestCodes[3]);
		// When the user skipped and the module returns 1 or 2, the step is reset and the pass ends
		// here; a negative code fails with -7 and ends; any other code waits for the reply.
		if (mUserChoice == 1
				&& (mRequestCodes[3] == 1
						|| mRequestCodes[3] == 2))
		{
			// 跳过升级，调用 ResetUpdateStep 复位升级状态
			resetUpdateStep(true);
			endUpdate(true);
		}
		else
		{
			if(mRequestCodes[3] < 0)
			{
				mUpdateState = -7;
				notifyUpdateState(mUpdateState);

				endUpdate(true);
			}
		}
	}

	/***
	 * 复位升级状态
	 * @param bNotify 是否需要通知状态
	 *
	 */
	public void resetUpdateStep(boolean bNotify)
	{
		int ret;
		// Notifies 2 on success or -2 on failure, only when asked; a missing module notifies -2
		// regardless of bNotify.
		if(mModuleObject==null||mModuleObject.mModuleObj == null)
		{
			mUpdateState = -2;
			notifyUpdateState(mUpdateState);
			return;
		}
		ret = ((PbUpdateService)mModuleObject.mModuleObj).ResetUpdateStep("");
		PbLog.e("upgrade", "ResetUpdateStep. ret:" + ret);

		if (ret == 0)
		{
			mUpdateState = 2;
		}
		else
		{
			mUpdateState = -2;
		}

		if (bNotify)
		{
			notifyUpdateState(mUpdateState);
		}
	}

	/**
	 * 处理版本检查结果
	 * @param jData 版本检查回调的Json
	 * @param activity 当前Activity
	 */
	private void handleVersionCheckResult(JSONObject jData, Activity activity)
	{
		// Rebuilds the app entry and the resource list from the reply; with a null reply both stay
		// cleared, and the resource stage then finds nothing and ends the pass.
		mAppUpdateInfo.clear();
		mResourceUpdateList.clear();

		if(jData!=null)
		{
			mResOwner = jData.getAsString("ResOwner");
			mPriCompanyId = jData.getAsString("PriCompanyID");
			// LocalVer is read before VerList so that parseUpdateInfo copies it into each entry;
			// it is also saved under the appresver preference.
			mLocalResVersion = jData.getAsString("LocalVer");

			PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", mLocalResVersion);

			JSONArray arrVerList = (JSONArray)jData.get("VerList");
			if(arrVerList!=null)
			{
				PbLog.e("upgrade", "version check:" + arrVerList.toJSONString());
				for(int index=0; index<arrVerList.size(); index++)
				{
					JSONObject obj = (JSONObject)arrVerList.get(index);
					if(obj!=null)
					{
						int type = PbSTD.StringToInt(obj.getAsString("Type"));
						if(type==0)
						{
							mAppUpdateInfo = parseUpdateInfo(obj);
						}
						else if(type==1||type==2||type==3)
						{
							mResourceUpdateList.add(parseUpdateInfo(obj));
						}
					}
				}
			}
		}

		// The app dialog comes first; its skip path, or a suppressed version, then continues with
		// the resources.
		if (mAppUpdateInfo.bNeedUpdate)
		{
			updateAppByURL(true, activity);
		}
		else
		{
			startResourceUpgrade();
		}
	}

	private void updateLocalResVersion(JSONObject jData)
	{
		if(jData!=null)
		{
			// Refreshes the local resource version from the feedback reply and saves it under
			// appresver.
			mLocalResVersion = jData.getAsString("LocalVer");

			PbPreferenceEngine.getInstance().saveString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", mLocalResVersion);

		}
	}

	/**
	 * An intermediate reply only shows the module is still working, so it restarts the watchdog
	 * and changes nothing else.
	 */
	public void processModuleRepData(Bundle bundle)
	{
		// restart timeout timer as the module is still responding
		startTimeoutTimer();
	}

	public void processModuleData(Bundle bundle,Activity activity)
	{
		//start timeout timer to avoid no data returned
		startTimeoutTimer();

        int requestNO = bundle.getInt("requestNO");
        int functionNO = bundle.getInt("functionNO");
        long errorcode = bundle.getLong("errorCode");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");

        PbLog.e("upgrade", " on data return reqNO:" + requestNO + " FunctionNO:" + functionNO + " \n  errorcode:" + errorcode + " jdata:" + ( (jData == null) ? "null" : jData.toJSONString() ));

		// A negative error code fails the pass according to the function number: 1 version check
		// (-4), 2 download (-5), 3 resource update (-6), 4 feedback (-7), and anything else -4.
		if( errorcode < 0 )
		{
			switch(functionNO)
			{
			case 1:
				mUpdateState = -4;
				break;
			case 2:
				mUpdateState = -5;
				break;
			case 3:
				mUpdateState = -6;
				break;
			case 4:
				mUpdateState = -7;
				break;
			default:
				mUpdateState = -4;
				break;
			}
			notifyUpdateState(mUpdateState);
			return;
		}

		// Replies are routed by matching requestNO against the stored slots; a number that matches
		// no slot only restarts the watchdog.
		if( requestNO == mRequestCodes[0] )
		{
			mUpdateState = 4;
			notifyUpdateState(mUpdateState);

			handleVersionCheckResult(jData,activity);
			mRequestCodes[0] = -1;
		}
		else if(requestNO==mRequestCodes[1])
		{
			mUpdateState = 5;

			onDownloadResourceResult(jData);

			notifyUpdateState(mUpdateState);

			// A silent resource ends the pass right after its download, without
			// RequestUpdateResource; other methods go on to the update request.
			if( mCurrentInfo.Method.equals(String.valueOf(METHOD_SILENT)) )
			{
				endUpdate(true);
			}
			else
			{
				requestUpdateResource();
			}

			mRequestCodes[1] = -1;
		}
		else if(requestNO==mRequestCodes[2])
		{
			mUpdateState = 6;

			onUpdateResourceResult(jData);

			notifyUpdateState(mUpdateState);

			proceedToNextResourceOrFeedback();
			mRequestCodes[2]=-1;
		}
		else if(requestNO==mRequestCodes[3])
		{
			mUpdateState = 7;

			updateLocalResVersion(jData);

			notifyUpdateState(mUpdateState);

			// After a resumed pass, EndUpdate runs without notifying and beginUpdate starts a
			// fresh pass from step 0; otherwise the pass ends with state 0 or -8.
			if(mNeedResumeUpdate)
			{
				endUpdate(false);
				beginUpdate();
			}
			else
			{
				endUpdate(true);
			}

			mRequestCodes[3]=-1;
		}
	}

	private void onDownloadResourceResult(JSONObject jData)
	{
	}

	private void onUpdateResourceResult(JSONObject jData)
	{
	}

	private void dispatchUpdateStep(int step)
	{
		// Maps a module step to the request that continues it: 0 and 6 the version check, 1 and 2
		// resource handling of mCurrentInfo (skipped when it is null), 3 and 4
		// RequestUpdateResource, 5 feedback; other values do nothing.
		switch(step)
		{
		case 0:
		case 6:
			requestVersionCheck();
			break;
		case 1:
		case 2:
			if( null != mCurrentInfo )
			{
				handleResourceUpdate(mCurrentInfo.Type);
			}
			break;
		case 3:
		case 4:
			requestUpdateResource();
			break;
		case 5:
			requestUpdateFeedback();
			break;
		}
	}

	/**
	 * 状态监听，则发送更新 进度，还是报错。
	 * @param state 状态
	 */
	private void notifyUpdateState(int state)
	{
		switch(state)
		{
		case -9:													// timeout
			// A timeout ends the module pass without notifying; a clean end with the resume flag
			// set retries as a fresh pass, and anything else sends the end message.
			int ret = endUpdate(false);
			if (ret == 0 && mNeedResumeUpdate)
			{
				beginUpdate();
			}
			else
			{
				// 通知UI升级结束
				sendUIMessage(102);
			}
			break;
		case -8:													// fail at ending update
			// Clears the resume flag so that a failed EndUpdate cannot start another pass.
			mNeedResumeUpdate = false;
			sendUIMessage(102);
			break;
		case -7:													// fail at requesting feedback
		case -6:													// fail at requesting update resource
		case -5:													// fail at request download resource
		case -4:													// fail at requesting version check
		case -1:													// fail at getting update info
			// These failures send the progress text once more and then the end message.
			sendProgressMessage(10,"获取升级信息...");
			sendUIMessage(102);
			break;
		case -3:													// fail at beginning update
		case -2:													// fail at resetting update
			// 需要恢复上次升级时重新开始升级
			if(mNeedResumeUpdate)
			{
				beginUpdate();
			}
			else
			{
				sendUIMessage(102);
			}
			break;
		case 0:														// successful to end update
			if(mNeedResumeUpdate)
			{
				beginUpdate();
			}
			else
			{
				sendUIMessage(102);
			}
			break;
		case 1:														// update info has got successfully
			// Progress percentages rise with the stage, from 10 for fetched info to 70 for
			// success; some stages send null text.
			sendProgressMessage(10,"获取升级信息...");
			break;
		case 2:														// successful to reset update
			sendProgressMessage(15,null);
			break;
		case 3:														// successful to begin update
			sendProgressMessage(25,"检查升级信息...");
			break;
		case 4:														// successful to request version check
			sendProgressMessage(35,"升级信息检查完毕...");
			break;
		case 5:														// successful to request download resource
			sendProgressMessage(45,"下载资源...");
			break;
		case 6:														// successful to request update resource
			sendProgressMessage(55,"升级资源...");
			break;
		case 7:														// successful to request feedback
			sendProgressMessage(65,null);
			break;
		case 8:														// update succeeded
			sendProgressMessage(70,"升级成功");
			break;
		default:
			break;
		}
	}

	private void sendUIMessage(int msg)
	{
		if (null != mUIHandler)
		{
			// cancel time out timer firstly as it's the end of upgrade
			cancelTimeoutTimer();

			Message message = mUIHandler.obtainMessage();
			message.what = msg;
			mUIHandler.sendMessage(message);
		}
	}

	/**
	 *  设置升级进度。
	 * @param progress 升级进度
	 * @param message 内容
	 */
	private void sendProgressMessage(int progress,String message)
	{
		if (null != mUIHandler)
		{
			Message msg = mUIHandler.obtainMessage();
			msg.what = 103; // progress message
			// arg1 carries the percentage and obj the text, which may be null.
			msg.arg1 = progress;
			msg.obj = message;
			mUIHandler.sendMessage(msg);
		}
	}

	private void startTimeoutTimer()
	{

		// cancel timeout timer firstly
		cancelTimeoutTimer();

		// A fresh timer per start, captured by the task, so that the message can say which
		// watchdog fired.
		final Timer timer = new Timer();
		mTimeoutTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				// The timer is cancelled on its first run, so the period never produces a second
				// timeout. It is this task's own timer, not a newer one the main thread started.
				timer.cancel();

				Message msg = new Message();
				msg.what = 104; // timeout message
				msg.arg1 = -9;  // timeout state
				// obj identifies the firing timer; mHandler drops the message when mTimeoutTimer
				// has since been replaced or cleared.
				msg.obj = timer;
				mHandler.sendMessage(msg);

				PbLog.e("upgrade", " TIME_OUT");
			}
		},TIMEOUT_MS, TIMEOUT_MS);
	}

	/**
	 * cancel a data request timeout timer
	 */
	private void cancelTimeoutTimer()
	{
		// With no timer running, this only clears the field.
		if (null != mTimeoutTimer) {
			mTimeoutTimer.cancel();
		}

		mTimeoutTimer = null;
	}

	public void setCurrentActivity(PbStartupActivity activity)
	{
		mCurrentActivity = activity;
	}

    /**
     * Runs on the main thread. For messages 100 and 104, arg1 carries a state. For message 101,
     * arg1 carries a step number. Message 104 carries its watchdog's timer in obj.
     */
    public Handler mHandler = (new Handler(Looper.getMainLooper()) 
    {

        public void handleMessage(Message msg) 
        {
            int updateStatus = msg.arg1;
            switch (msg.what) 
            {

            case 100:	// update status
            case 104:	// timeout
            	if (msg.what == 104 && msg.obj != mTimeoutTimer)
            	{
            		break;	// a stale timeout of a watchdog restarted or cleared since it fired
            	}
            	// Status updates and timeouts both reach notifyUpdateState on the main thread.
            	notifyUpdateState(updateStatus);
                break;

            case 101:	// update step
                // A step message continues the flow at the given module step.
                dispatchUpdateStep(updateStatus);
                break;
            }

            super.handleMessage(msg);
        }

    });
}
