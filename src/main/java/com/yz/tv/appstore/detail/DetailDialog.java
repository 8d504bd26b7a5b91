/*
 * Shows one app's details in a fixed-size centred dialog and keeps its action button in step with
 * that app's download and install status. show() registers the dialog with AppStatusHandler and
 * requests the details. DetailLoadListener then fills appInfo and the views, and after that status
 * events pass through onStatusChanged into updateAction, which resolves the button state and
 * drives the progress bar. onCreate must run before updateAction, because it creates the views and
 * installingAnim that updateAction uses. Package-private fields are shared with the click
 * listeners and simulation tasks.
 */
package com.yz.tv.appstore.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.statistic.ActionTracker;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.net.detail.CrackedAppDetailRequest;
import com.yz.tv.appstore.net.detail.CrackedAppDetailResponse;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.status.StatusListener;
import com.yz.tv.appstore.status2.AppUiStatus;
import com.yz.tv.appstore.status2.InstallStatusResolver;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.system.PackageUtil;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.widget.InstallProgressBar;
import com.yz.tv.util.StringUtils;

import java.net.URLDecoder;
import java.util.Properties;

/**
 * APP详细信息对话框
 */
public final class DetailDialog
extends Dialog
implements StatusListener
{
	/**
	 * Set by DetailLoadListener when details load; an INSTALLED event auto-opens only when this is
	 * true.
	 */
	boolean notInstalled;
	
	private Intent launchIntent;
	
	/**
	 * When true together with notInstalled, reaching INSTALLED opens launchIntent if present, else
	 * downloadUrl if non-empty, else the app itself.
	 */
	private boolean autoOpen;
	
	private String appKey;
	
	Context context;
	
	ViewGroup infoLayout;
	
	/**
	 * Null until a detail request succeeds; onStatusChanged drops all events until it is set.
	 */
	CrackedAppDetailResponse appInfo;
	
	ProgressBar progressBar;
	
	private AppDetailLoader loader;

	/**
	 * 网络错误异常页面
	 */
	View noDataView;
	
	/**
	 * 购买配件按钮
	 */
	View buyDeviceView;
	
	/**
	 * 动作按钮
	 */
	InstallProgressBar installProgressBar;

	/**
	 * 动作按钮文本视图
	 */
	private TextView actionText;

	private InstallAnimator installingAnim;
	
	/**
	 * Decoded with URLDecoder only when it is used for auto-open.
	 */
	private String downloadUrl;
	
	/**
	 * 是否有本地文件
	 */
	boolean hasLocalApk = false;
	
	/**
	 * 动作按钮状态
	 * @see AppUiStatus
	 */
	AppUiStatus actionStatus;
	
	/**
	 * 当前动作按钮状态
	 */
	private AppUiStatus lastActionStatus = AppUiStatus.STATUS_UNKNOWN;
	
	/**
	 * Created in the constructor, so it posts to that thread's looper. The simulation tasks share
	 * progress and cancelled through this dialog.
	 */
	Handler handler;
	
	/**
	 * When true, the next DownloadProgressTask run does nothing, which stops the simulated
	 * progress.
	 */
	boolean cancelled;
	/**
	 * Simulated download percentage; DownloadProgressTask adds one per step until it reaches 100.
	 */
	int progress;
	
	/**
	 * Only stores the inputs and creates the handler; the views exist only after onCreate.
	 */
	public DetailDialog(Context context, String appKey,Boolean auto, String appUrl, Intent intent)
	{
		super(context, R.style.DetailDialogStyle);
		
		this.context = context;
		this.appKey = appKey;
		this.downloadUrl = appUrl;
		this.autoOpen = auto;
		this.launchIntent = intent;
		
		handler = new Handler();
	}

	/**
	 * Joins the resource string and the value with no separator, so the resource text must carry
	 * its own label punctuation.
	 */
	String appendResString(int id, String value)
	{
		return context.getResources().getString(id) + value;
	}
	
	void updateAction(AppStatus appStatus, int progress)
	{
		// The raw status and the package identity are mapped to a UI state. ActionClickListener
		// also switches on this field.
		actionStatus = InstallStatusResolver.resolveStatus(appStatus, appInfo.getUniqIdentity());
		showActionView(actionStatus);
		
		switch (appStatus) 
		{
			case UNINSTALL_SUCCEED:
			case DOWNLOAD_ERROR:
			case DOWNLOAD_CANCEL:
			{
				installProgressBar.stopProgress();
				break;
			}
			case DOWNLOAD_PAUSED:
			{
				break;
			}
			case DOWNLOAD_START:
			{
				// The bar is started only while visible, so a hidden bar gets no progress.
				if (installProgressBar.getVisibility() == View.VISIBLE) 
				{
					installProgressBar.startProgress();
					installProgressBar.setProgress(progress);						
				}
				break;
			}
			case DOWNLOAD_WAIT:
			{
				if (installProgressBar.getVisibility() == View.VISIBLE) 
				{
					installProgressBar.startProgress();
					installProgressBar.setProgress(0);						
				}
				break;
			}
			case DOWNLOAD_PROGRESS:
			case DOWNLOADING:
			{
				// Clamped so the bar never looks full before the completion event; for example,
				// 100 becomes 99.
				if (progress > 99)
				{
					progress = 99;
				}
				
				if (installProgressBar.getVisibility() == View.VISIBLE) 
				{
					installProgressBar.startProgress();
					installProgressBar.setProgress(progress);						
				}
				break;
			}
			case DOWNLOAD_COMPLETED:
			{
				installProgressBar.stopProgress();
		    	break;
			}
			case INSTALLING:
			{
				installProgressBar.stopProgress();
				break;
			}
			case INSTALLED:
			{
				installProgressBar.stopProgress();
				// Auto-open happens only if the app was absent when the details loaded, so opening
				// the page of an installed app does not launch it.
				if (notInstalled && autoOpen)
				{
					if(launchIntent!=null){
						try {
					           context.startActivity(launchIntent);
					           cancel();
					       } catch (final Exception e) {
					           Toast.makeText(context, AppResources.getString(R.string.open_app_failed),Toast.LENGTH_LONG).show();
					       }
					}else{
						if(!StringUtils.isEmpty(downloadUrl)){
							Intent intent = new Intent("android.intent.action.VIEW");
							// The dialog closes only if startActivity succeeds; on failure, a
							// toast is shown and the dialog stays open.
							intent.setData(Uri.parse(URLDecoder.decode(downloadUrl)));
							try {
					           context.startActivity(intent);
					           cancel();
					       } catch (final Exception e) {
					           Toast.makeText(context, AppResources.getString(R.string.open_app_failed),Toast.LENGTH_LONG).show();
					       }
						}else{
							openApp();
						}
					}
				}
				break;
			}
			default:
				installProgressBar.stopProgress();
				break;
		}
	}
	
	private void showActionView(AppUiStatus status)
	{
		// Views change only when the state differs, so repeated progress events in one state do
		// not restart the installing animation.
		if (lastActionStatus != status) 
		{
			lastActionStatus = status;			
			// The animation is stopped on every change and started again only for
			// STATUS_INSTALLING.
			installingAnim.stop();
			
			switch (status)
			{
				case STATUS_DOWNLOAD_WAITING:
				case STATUS_DOWNLOAD_PROGRESS:
					actionText.setText(context.getString(R.string.detail_cancel));
					break;
				case STATUS_INSTALLING:
					installingAnim.start();
					actionText.setText(context.getString(R.string.detail_installing));
					break;
				case STATUS_INSTALLED:
					actionText.setText(context.getString(R.string.detail_open));
					break;
				case STATUS_UPDATE:
					actionText.setText(context.getString(R.string.detail_update_free));
					break;
				case STATUS_DOWNLOAD_PAUSE:
					actionText.setText(context.getString(R.string.detail_continue));
					break;
				default:
					actionText.setText(context.getString(R.string.detail_add_free));
					break;
			}
		}
	}

	
	final void openApp()
	{
		// If the package cannot be launched, a damaged-app toast is shown and the dialog stays
		// open.
		if (PackageUtil.canLaunch(appInfo.getUniqIdentity())) 
		{
			Properties properties = new Properties();
			properties.setProperty("packageName", appInfo.getUniqIdentity());
			properties.setProperty("appName", appInfo.getAppName());
			properties.setProperty("from", "AppDetail");
			PageStatistics.trackOpenEvent(properties);
			
			PackageUtil.launchApp(appInfo.getUniqIdentity());
			cancel();
		}
		else 
		{
			Toast.makeText(context, context.getString(R.string.app_damaged), Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * 统计详情页打开
     */
    public final void reportAppDetail()
    {
        // Does nothing before the details arrive.
        if (appInfo != null)
        {
            Properties properties = new Properties();
            properties.setProperty("appName", appInfo.getAppName());
            properties.setProperty("appId", appInfo.getAppId());
            properties.setProperty("appType", appInfo.getAppType());
            ActionTracker.trackEventProperties("AppDetail", properties);
        }
    }
    
	/**
	 * Ignores events that arrive before appInfo is loaded, events with a null package name, and
	 * events for any other package.
	 */
	@Override
	public final void onStatusChanged(StatusEvent event)
	{
		String key = event.getApp().getPkName();
		if (appInfo == null) 
		{
			return;
		}

		final String currentKey = appInfo.getUniqIdentity();
		if (key != null) 
		{
			if (currentKey.equals(key)) 
			{
				updateAction(event.getStatus(), event.getProgress());
			}
		}
	}
	
	@Override
    public final void cancel() 
	{
		super.cancel();
		AppStatusHandler.getInstance().removeListener(this);
    }
	
	@Override
	public final void dismiss()
	{
		// Unregistering on close stops status events from reaching a closed dialog.
		AppStatusHandler.getInstance().removeListener(this);
		super.dismiss();
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_dialog);
		
		//设置属性
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width and height come from dimension resources and are applied after setContentView.
		params.width = context.getResources().getDimensionPixelSize(
								R.dimen.detail_dialog_width);
		params.height = context.getResources().getDimensionPixelSize(
								R.dimen.detail_dialog_height);
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);

		progressBar = (ProgressBar) findViewById(R.id.detail_progress_request);
		infoLayout = (ViewGroup)findViewById(R.id.detail_infor);
		installProgressBar = (InstallProgressBar) findViewById(R.id.detail_action);
		
		//安装按钮字体关联
		actionText = (TextView) findViewById(R.id.detail_action_textView);
		actionText.setTypeface(AppResources.fontTypeface);
		//正在安装动画
		installingAnim = new InstallAnimator((TextView) findViewById(R.id.detail_action_installing_anim));
		//无数据页面
		noDataView = findViewById(R.id.detail_no_data);
		
		//数据加载器
		loader = new AppDetailLoader();
	}
	
	@Override
	public final void show()
	{
		super.show();
		
		// Registered before the request, but events are dropped until appInfo is set.
		AppStatusHandler.getInstance().addListener(this);
		
		// 请求详情数据
		DetailLoadListener listener = new DetailLoadListener(DetailDialog.this);
		CrackedAppDetailRequest request = new CrackedAppDetailRequest();
		request.setAppId(appKey);
		// The response passes through AppDetailLoader's callback to the DetailLoadListener created
		// above.
		RequestLoader.request(request, new AppDetailLoader.DetailRequestCallback(loader, listener), true);
	}
}
