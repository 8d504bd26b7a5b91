/*
 * Receives the detail request result and fills the dialog with it. On success it stores the
 * response as the dialog's appInfo and writes each info field; a download level of "0" is shown as
 * it is, and any other level gets a "+", so "1000" shows as "1000+". It then sets the initial
 * button state, focuses that button and attaches the click listeners. On failure it hides the
 * spinner and shows the no-data view.
 */
package com.yz.tv.appstore.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.assets.DisplayOptions;
import com.yz.tv.appstore.assets.ImageLoaderHelper;
import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.net.detail.CrackedAppDetailResponse;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.util.StringUtils;

/**
 * 详情页数据加载监听器
 */
final class DetailLoadListener
implements LoadCallback
{
	/**
	 * 详情对话框实例
	 */
	final DetailDialog dialog;
	
	/**
	 * @param dialog 详情页
	 */
	DetailLoadListener(DetailDialog dialog)
	{
		this.dialog = dialog;
	}
	
	/**
	 * isSuccess true fills in the details, false shows the error page. errorCode 1030 only swaps
	 * the error image.
	 */
	@Override
	public final void onResult(boolean isSuccess, Object result, int errorCode)
	{
		// These two views are toggled oppositely: on failure the error background is shown and the
		// icon mask hidden, and on success the reverse.
		View errorLayout = dialog.findViewById(R.id.detail_error_bg);
		View iconMask = dialog.findViewById(R.id.detail_icon_mask);

		// 有数据
		if(isSuccess)
		{
			errorLayout.setVisibility(View.GONE);
			iconMask.setVisibility(View.VISIBLE);
			// appInfo is assigned before the null check, so a null result leaves appInfo null. In
			// that case only reportAppDetail runs, and it does nothing, while the spinner stays as
			// it was.
			dialog.appInfo = (CrackedAppDetailResponse)result;
			CrackedAppDetailResponse appVo = dialog.appInfo;

			if(appVo != null)
			{
				// notInstalled is true when the package is absent from InstalledAppCache now; it gates
				// auto-open in updateAction.
				dialog.notInstalled = !InstalledAppCache.containsPackage(appVo
						.getUniqIdentity());
				dialog.progressBar.setVisibility(View.GONE);
				dialog.infoLayout.setVisibility(View.VISIBLE);
				// apk应用图标在本地且没更新的时候不用去网络加载
				// 应用图标
				ImageView appIconIV = (ImageView) dialog.findViewById(R.id.detail_app_icon);
				// The default icon is set first, so it shows while the network icon loads and
				// stays if there is a local apk or no icon URL.
				appIconIV.setImageResource(R.drawable.detail_app_default_icon);
				
				
				if (!dialog.hasLocalApk)
				{
					// 图标请求
					String url = StringUtils.normalizeUrl(appVo.getAppDetailIcon());
					// A null or empty normalized URL skips the image request.
					if (url != null && !StringUtils.isEmpty(url))
					{
						ImageLoaderHelper.displayImage(url, appIconIV,
							DisplayOptions.optionsWithStubs(
								R.drawable.detail_app_default_icon,
								R.drawable.detail_app_default_icon));
					}
				}
				
				// 应用名称
				((TextView) dialog.findViewById(R.id.detail_app_name)).setText(appVo
						.getAppName());
				// 作者
				((TextView) dialog.findViewById(R.id.detail_app_anthor)).setText(dialog
						.appendResString(R.string.detail_dialog_author, appVo.getDeveloper()));
				// 下载量
				((TextView) dialog.findViewById(R.id.detail_app_downLoad_times))
					.setText(dialog.appendResString(R.string.detail_dialog_download_time, 
						appVo.getDownloadTimesLevel().equals("0") ? appVo.getDownloadTimesLevel() : appVo.getDownloadTimesLevel()+"+"));
				// 版本号
				((TextView) dialog.findViewById(R.id.detail_app_version)).setText(dialog
						.appendResString(R.string.detail_dialog_version, appVo.getAppVer()));
				// 发布时间
				((TextView) dialog.findViewById(R.id.detail_app_release_time))
					.setText(dialog.appendResString(R.string.detail_dialog_published_time, appVo.getAppVerTime()));
				// 应用大小
				((TextView) dialog.findViewById(R.id.detail_app_size)).setText(dialog
						.appendResString(R.string.detail_dialog_size, appVo.getSize()));
				//使用描述
				TextView descriptionTV = (TextView) dialog.findViewById(R.id.detail_app_description);
				descriptionTV.setMaxLines(3);
				final String appIntroString = appVo.getAppIntro();
				// Null intro text shows as empty. Runs of CR and LF collapse to a single newline,
				// so "a\r\n\r\nb" becomes "a\nb".
				descriptionTV.setText(new StringBuilder().append(appIntroString != null 
						? appIntroString.replaceAll("[\r\n]+", "\n") : "").toString());//合并连续换行
				
				//显示初始状态
				dialog.installProgressBar.requestFocus();
				// The download status value from DownloadHelper is passed as the progress argument
				// of the initial updateAction call.
				dialog.updateAction(
						AppStatusHandler.getStatus(appVo.getUniqIdentity()),
						DownloadHelper.getDownloadStatus(appVo.getUniqIdentity()));
				
				// Attached after updateAction has set actionStatus, which the listener switches
				// on.
				dialog.installProgressBar.setOnClickListener(new ActionClickListener(dialog));
				
				//购买配件
				dialog.buyDeviceView = dialog.findViewById(R.id.detail_buy_equipment);
				TextView buyDeviceText = (TextView) dialog.findViewById(R.id.detail_buy_equipment_textView);
				buyDeviceText.setTypeface(AppResources.fontTypeface);
				final String buyDeviceUrl = appVo.getBuyKey();
				// The button is shown only for a non-empty URL. INVISIBLE rather than GONE keeps
				// its space in the layout.
				if (!StringUtils.isEmpty(buyDeviceUrl)) 
				{
					dialog.buyDeviceView.setVisibility(View.VISIBLE);
					dialog.buyDeviceView.setOnClickListener(new BuyDeviceClickListener(dialog, buyDeviceUrl));
					dialog.buyDeviceView.setOnFocusChangeListener(new FocusChangeListener(dialog));
				}
				else 
				{
					dialog.buyDeviceView.setVisibility(View.INVISIBLE);
				}
			}
			dialog.reportAppDetail();
		}
		else
		{
			if (errorCode == 1030) 
			{
				// wrong_tips sits inside noDataView, which is made visible below in every failure
				// case.
				ImageView wrongTips = (ImageView) dialog.noDataView.findViewById(R.id.wrong_tips);
				wrongTips.setImageResource(R.drawable.no_content);
			}
			errorLayout.setVisibility(View.VISIBLE);
			iconMask.setVisibility(View.GONE);
			dialog.progressBar.setVisibility(View.GONE);
			dialog.noDataView.setVisibility(View.VISIBLE);
		}
	}
}
