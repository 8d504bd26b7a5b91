/*
 * Opens the accessory purchase URL taken from the detail data with a VIEW intent, after logging a
 * BUY_DEVICE statistics event that includes that URL.
 */
package com.yz.tv.appstore.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.taobao.statistic.ControlType;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.util.StringUtils;

/**
 * 购买配件按钮事件监听器
 */
final class BuyDeviceClickListener
implements View.OnClickListener
{
	/**
	 * 详情页实例
	 */
	final DetailDialog dialog;
	
	/**
	 * 配件购买地址
	 */
	private final String buyDeviceUrl;

	/**
	 * @param dialog 详情页实例
	 */
	BuyDeviceClickListener(DetailDialog dialog, String url)
	{
		this.dialog = dialog;
		this.buyDeviceUrl = url;
	}
	
	@Override
	public final void onClick(View v)
	{
		PageStatistics.trackEventWithFrom(
				ControlType.Button, "BUY_DEVICE", 
				"packageName=" + dialog.appInfo.getUniqIdentity() + ",name=" + 
						StringUtils.encode(dialog.appInfo.getAppName(), "UTF-8") + 
						",url=" + buyDeviceUrl);
			// Any exception from parsing the URL or starting the activity, such as no app being
			// able to handle it, shows a toast and returns focus to the action button.
			try 
			{
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(buyDeviceUrl));
				dialog.context.startActivity(intent);
			} 
			catch (final Exception e) 
			{
				Toast.makeText(dialog.context, dialog.context.getString(R.string.detail_open_buy_device_error), Toast.LENGTH_SHORT).show();
				dialog.installProgressBar.requestFocus();
			}
	}
}
