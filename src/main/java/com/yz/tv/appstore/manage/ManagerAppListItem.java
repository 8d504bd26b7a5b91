/*
 * Renders one row of an app-management list on a focus-driven screen: either a header row with an
 * update-all button, or an app row with icon, name, size, a state label and up to two action
 * buttons. setData loads an AppDisplayInfo and resolves uiStatus, and updateProgress moves that
 * status into the download-progress state. Both then redraw through updateSelectedView or
 * updateUnselectedView, which choose the state text and which actions show, and which set the
 * shared selected flag. Focus and click listeners wired in the constructor read uiStatus and
 * appInfo to decide what each button does, handing download, update, tracking and uninstall work
 * to helper classes, often on a new thread. dispatchDraw paints a nine-patch frame around
 * whichever child is focused, and onLayout only lays children out after one of these methods has
 * set needsLayout.
 */
package com.yz.tv.appstore.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.taobao.statistic.ControlType;
import com.taobao.statistic.ActionTracker;
import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.assets.ImageLoaderHelper;
import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.data.InstallManager;
import com.yz.tv.appstore.status2.AppUiStatus;
import com.yz.tv.appstore.status2.InstallStatusResolver;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.system.PackageUtil;
import com.yz.tv.appstore.vo.AppDisplayInfo;
import com.yz.tv.network.NetworkManager;
import com.yz.tv.util.StringUtils;

import java.util.Properties;

public class ManagerAppListItem extends LinearLayout {
	private final String TAG = "ManagerAppListItem";

	Context context;

	private ImageView icon;
	private TextView appName;
	private TextView appSize;
	// the states icons for install or update, not show if not install.
	private TextView stateText;
	/**
	 * action1 and action2 are the clickable containers; the Text fields below are their labels,
	 * and the Bg fields are their backgrounds, swapped on focus.
	 */
	private View action1;
	private View action2;
	TextView action1Text;
	TextView action2Text;

	View infoBg;
	View action1Bg;
	View action2Bg;

	private ViewGroup infoView;
	private NinePatchDrawable focusDrawable;
	private int focusPadding;
	/**
	 * Current install or download state of appInfo; set by setData, promoted by updateProgress,
	 * and read by every click handler and both redraw methods to pick labels and actions.
	 */
	AppUiStatus uiStatus = AppUiStatus.STATUS_UNKNOWN;

	/**
	 * Last download percentage shown; kept so setSelectedStyle and setUnselectedStyle can redraw
	 * the label without being given a new value.
	 */
	private int progress;
	/**
	 * Pixel gap between an action label and its left icon, read once from resources.
	 */
	private int textPadding;
	/**
	 * True after updateSelectedView runs and false after updateUnselectedView; it decides which of
	 * the two updateProgress redraws with, and whether infoView focus posts setSelectedStyle.
	 */
	boolean selected;
	/**
	 * When true the row acts as a header: updateSelectedView returns at once and dispatchDraw
	 * always allows the focus frame.
	 */
	private boolean headShown = false;
	ViewGroup headView;
	/**
	 * Starts true so the first layout pass runs; see onLayout.
	 */
	private boolean needsLayout = true;
	AppDisplayInfo appInfo;
	/**
	 * Created with no looper argument, so runnables posted to it run on the thread that
	 * constructed this view.
	 */
	Handler handler;

	public ManagerAppListItem(Context context) {
		super(context);
		this.context = context;
		// Inflates the row layout with this LinearLayout as parent and attaches it, so the
		// findViewById calls below find the children.
		LayoutInflater.from(context).inflate(R.layout.manage_list_item, this, true);
		handler = new Handler();
		textPadding = this.context.getResources().getDimensionPixelSize(R.dimen.manage_dialog_item_text_drawable_padding);
		icon = (ImageView) findViewById(R.id.manager_icon);
		appName = (TextView) findViewById(R.id.mananger_app_name);
		appSize = (TextView) findViewById(R.id.mananger_app_size);
		action1 = findViewById(R.id.manager_app_action1);
		// The focused action shows at full opacity on the focus background, an unfocused one at
		// half; invalidate makes dispatchDraw move the focus frame. action1Bg is assigned only at
		// the end of this constructor, so this relies on focus arriving after construction.
		action1.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					action1Bg.setBackgroundResource(R.drawable.manage_item_bg_focus);
					action1Text.setAlpha(1.0f);
				} else {
					action1Text.setAlpha(0.5f);
					action1Bg.setBackgroundResource(R.drawable.manage_item_bg);
				}
				invalidate();
			}
		});
		action1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// What the first button does depends on uiStatus, matching the label
				// updateSelectedView gave it: update, cancel, continue or remove; states without a
				// button do nothing.
				switch (uiStatus) {
				case STATUS_NOT_INSTALL:
					break;
				case STATUS_UPDATE:
					// With no connection the update is not started and the application's network
					// check runs instead.
					if (!NetworkManager.getInstance().isConnected()) {
						ASApplication.getInstance().checkNetwork(false, false);
					} else {
						// Tracking and the update request run on a new thread; appInfo is read
						// when that thread runs, not when the button was pressed.
						new Thread(new Runnable() {
							@Override
							public void run() {
								PageStatistics.trackEventWithFrom(ControlType.Button, "UPDATE", "packageName=" + appInfo.getPkName() + ",name="
										+ StringUtils.encode(appInfo.getName(), "UTF-8"));
								DownloadHelper.updateApp(appInfo.getPkName());
							}
						}).start();
					}

					break;
				case STATUS_INSTALLED:
					// Uninstalls only once data has been set, using the package name from appInfo.
					if (appInfo != null) {
						InstallManager.uninstallApp(appInfo.getPkName());
					}
					break;
				// Waiting and in-progress downloads both record a CANCEL event and cancel this
				// package's download on a new thread.
				case STATUS_DOWNLOAD_WAITING:
					new Thread() {
						@Override
						public void run() {
							PageStatistics.trackEventWithFrom(ControlType.Button, "CANCEL", "packageName=" + appInfo.getPkName() + ",name="
									+ StringUtils.encode(appInfo.getName(), "UTF-8"));
							DownloadHelper.cancelDownload(appInfo.getPkName());
						}
					}.start();
					break;
				case STATUS_DOWNLOAD_PROGRESS:
					new Thread() {
						@Override
						public void run() {
							PageStatistics.trackEventWithFrom(ControlType.Button, "CANCEL", "packageName=" + appInfo.getPkName() + ",name="
									+ StringUtils.encode(appInfo.getName(), "UTF-8"));
							DownloadHelper.cancelDownload(appInfo.getPkName());
						}
					}.start();
					break;
				// A paused row's first button reads continue; it calls resumeAll, which takes no
				// package name.
				case STATUS_DOWNLOAD_PAUSE:
					new Thread() {
						@Override
						public void run() {
							DownloadHelper.resumeAll();
						}
					}.start();
					break;
				case STATUS_INSTALLING:
					break;
				case STATUS_UNINSTALLING:
					break;
				case STATUS_UNKNOWN:
					break;
				default:
					break;
				}
			}
		});
		action1Text = (TextView) findViewById(R.id.manager_app_action1_text);
		action2 = findViewById(R.id.manager_app_action2);
		action2.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					action2Bg.setBackgroundResource(R.drawable.manage_item_bg_focus);
					action2Text.setAlpha(1.0f);
				} else {
					action2Text.setAlpha(0.5f);
					action2Bg.setBackgroundResource(R.drawable.manage_item_bg);
				}
				invalidate();
			}
		});
		// The second button is cancel while paused, and remove in every other state where
		// updateSelectedView shows it.
		action2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uiStatus == AppUiStatus.STATUS_DOWNLOAD_PAUSE) {
					new Thread() {
						@Override
						public void run() {
							PageStatistics.trackEventWithFrom(ControlType.Button, "CANCEL", "packageName=" + appInfo.getPkName() + ",name="
									+ StringUtils.encode(appInfo.getName(), "UTF-8"));
							DownloadHelper.cancelDownload(appInfo.getPkName());
						}
					}.start();
				} else {
					if (appInfo != null) {
						InstallManager.uninstallApp(appInfo.getPkName());
					}
				}
			}
		});
		action2Text = (TextView) findViewById(R.id.manager_app_action2_text);
		infoView = (ViewGroup) findViewById(R.id.manager_info);
		// Gaining focus on an unselected row posts setSelectedStyle to the handler so it runs
		// after this callback returns rather than inside it. On an already selected row only the
		// info background follows focus.
		infoView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !selected) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							setSelectedStyle();
						}
					});
				}
				if (selected) {
					if (hasFocus) {
						infoBg.setBackgroundResource(R.drawable.manage_item_bg_focus);
					} else {
						infoBg.setBackgroundResource(R.drawable.manage_item_bg);
					}
				}
				invalidate();
			}
		});
		infoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the info area acts only in these five states; there canLaunch decides
				// between launching with an open event tagged from Manage and a short app_damaged
				// toast.
				if (uiStatus == AppUiStatus.STATUS_INSTALLED || uiStatus == AppUiStatus.STATUS_DOWNLOAD_PAUSE || uiStatus == AppUiStatus.STATUS_DOWNLOAD_PROGRESS
						|| uiStatus == AppUiStatus.STATUS_DOWNLOAD_WAITING || uiStatus == AppUiStatus.STATUS_UPDATE) {
					if (PackageUtil.canLaunch(appInfo.getPkName())) {
						Properties p = new Properties();
						p.setProperty("packageName", appInfo.getPkName());
						p.setProperty("appName", appInfo.getName());
						p.setProperty("from", "Manage");
						PageStatistics.trackOpenEvent(p);
						PackageUtil.launchApp(appInfo.getPkName());
					} else {
						Toast.makeText(context, context.getString(R.string.app_damaged), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		stateText = (TextView) findViewById(R.id.mananger_app_state);

		headView = (ViewGroup) findViewById(R.id.manager_app_head);
		// Header click starts an update of all apps on a new thread, after the same connectivity
		// check as the single-app update.
		headView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkManager.getInstance().isConnected()) {
					ASApplication.getInstance().checkNetwork(false, false);
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ActionTracker.trackClick("UPDATE_ALL");
							DownloadHelper.updateAll();
						}
					}).start();
				}
			}
		});
		// Dims the header's label to 0.3 and its update-all button to 0.5 opacity when focus
		// leaves, and restores both to full when it is focused.
		headView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				View headInfo = headView.findViewById(R.id.manager_app_head_info);
				View updateAll = headView.findViewById(R.id.mamager_update_all);
				if (hasFocus) {
					updateAll.setAlpha(1.0f);
					headInfo.setAlpha(1.0f);
				} else {
					updateAll.setAlpha(0.5f);
					headInfo.setAlpha(0.3f);
				}
			}
		});

		// Frame drawn by dispatchDraw; focusPadding is how far it extends past the focused child
		// on each side.
		focusDrawable = (NinePatchDrawable) AppResources.getDrawable(R.drawable.manage_item_focused);
		focusPadding = this.context.getResources().getDimensionPixelSize(R.dimen.manage_list_item_focused_padding);
		infoBg = findViewById(R.id.manager_info_bg);
		action1Bg = findViewById(R.id.manager_app_action1_bg);
		action2Bg = findViewById(R.id.manager_app_action2_bg);
	}

	/**
	 * Applies a new download percentage. Waiting, update and pause states are first promoted to
	 * in-progress; any other non-progress state ignores the call and keeps the old progress value.
	 * Example: uiStatus STATUS_UPDATE, progressNum 40 gives status STATUS_DOWNLOAD_PROGRESS,
	 * progress 40, and a selected row then shows 40 plus the progress sign with a cancel button.
	 */
	public final void updateProgress(int progressNum) {
		if (uiStatus == AppUiStatus.STATUS_DOWNLOAD_WAITING || uiStatus == AppUiStatus.STATUS_UPDATE || uiStatus == AppUiStatus.STATUS_DOWNLOAD_PAUSE) {
			uiStatus = AppUiStatus.STATUS_DOWNLOAD_PROGRESS;
		}
		if (uiStatus != AppUiStatus.STATUS_DOWNLOAD_PROGRESS) {
			return;
		}

		progress = progressNum;
		if (selected) {
			updateSelectedView(progress);
		} else {
			updateUnselectedView(progress);
		}
	}

	/**
	 * Binds a package to the row; pkg must not be null. The icon comes from appInfo's bitmap if
	 * present and not recycled, otherwise from the local APK icon or the default drawable, and
	 * then, if an icon URL exists, the image loader replaces it, showing the default on failure.
	 * The status is resolved from the stored status and package name, and the row is drawn
	 * unselected, which also clears selected.
	 */
	public final void setData(AppDisplayInfo pkg) {
		appInfo = pkg;
		if (appInfo.getIcon() == null || appInfo.getIcon().isRecycled()) {
			Bitmap bm = AppResources.getApkIcon(appInfo.getPkName());
			if (bm != null) {
				icon.setImageBitmap(bm);
			} else {
				icon.setImageResource(R.drawable.manage_item_default_icon);
			}
			if (!StringUtils.isEmpty(appInfo.getIconUrl())) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).showImageOnFail(R.drawable.manage_item_default_icon).build();
				ImageLoaderHelper.displayImage(appInfo.getIconUrl(), icon, options);
			}
		} else {
			icon.setImageBitmap(appInfo.getIcon());
		}
		appName.setText(appInfo.getName());
		appSize.setText(appInfo.getSizeString());
		uiStatus = InstallStatusResolver.resolveStatus(appInfo.getStatus(), appInfo.getPkName());
		// updateUnselectedView takes the progress as an argument, so it can run before the field
		// is stored.
		updateUnselectedView(pkg.getDownloadProgress());
		progress = pkg.getDownloadProgress();
	}

	/**
	 * Skips the update when the label already equals this text; otherwise writes both appInfo and
	 * the label, so setData must have run first.
	 */
	public final void updateSize(String size) {
		if (!appSize.getText().equals(size)) {
			appInfo.setSizeString(size);
			appSize.setText(size);
		}
	}

	/**
	 * Turns the row into a header showing headInfo and hides the info area and both actions.
	 * Passing false only clears the flag and changes no views; showInfoView switches the visible
	 * parts back.
	 */
	public final void setHeadInfo(boolean shown, String headInfo) {
		headShown = shown;
		if (headShown) {
			headView.setVisibility(View.VISIBLE);

			TextView info = (TextView) headView.findViewById(R.id.manager_app_head_info);
			info.setText(headInfo);
			TextView update = (TextView) headView.findViewById(R.id.mamager_update_all);
			update.setTypeface(AppResources.fontTypeface);
			infoView.setVisibility(View.GONE);
			action1.setVisibility(View.GONE);
			action2.setVisibility(View.GONE);
			needsLayout = true;
		}
	}

	public final boolean isHeadShown() {
		return headShown;
	}

	/**
	 * Restyles the row as selected: brightens the texts, hides both actions, then lets
	 * updateSelectedView show the actions that match uiStatus and set selected.
	 */
	public final void setSelectedStyle() {
		infoBg.setBackgroundResource(R.drawable.manage_item_bg_focus);
		appName.setAlpha(1.0f);
		appSize.setAlpha(0.8f);
		stateText.setAlpha(0.8f);

		action1.setVisibility(View.GONE);
		action2.setVisibility(View.GONE);

		updateSelectedView(progress);
	}

	/**
	 * False before setData; otherwise compares the stored package name with pk.
	 */
	public final boolean isSamePackage(String pk) {
		return appInfo != null && appInfo.getPkName().equals(pk);

	}

	/**
	 * Dims the texts for the unselected state; the actions stay hidden, since updateUnselectedView
	 * hides them as well.
	 */
	public final void setUnselectedStyle() {
		infoBg.setBackgroundResource(R.drawable.manage_item_bg);
		appName.setAlpha(0.5f);
		appSize.setAlpha(0.3f);
		stateText.setAlpha(0.3f);
		action1.setVisibility(View.GONE);
		action2.setVisibility(View.GONE);

		updateUnselectedView(progress);
	}

	/**
	 * Shows the info area and hides the header; action visibility is left to the next redraw.
	 */
	public final void showInfoView() {
		headView.setVisibility(View.GONE);
		infoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the state label and the action buttons for a selected row from uiStatus and
	 * progressNum, and returns without setting selected on header rows. Every case sets the
	 * visibility of stateText, action1 and action2, so nothing from a previous state stays shown;
	 * STATUS_UNKNOWN reaches default and hides all three.
	 */
	private void updateSelectedView(int progressNum) {
		if (headShown) {
			return;
		}
		if (infoBg.isFocused()) {
			infoBg.setBackgroundResource(R.drawable.manage_item_bg_focus);
		}

		selected = true;

		switch (uiStatus) {
		case STATUS_DOWNLOAD_PROGRESS:
			stateText.setVisibility(View.VISIBLE);
			// Label is the number followed by the progress-sign string, so 40 gives 40 then that
			// sign.
			stateText.setText(progressNum + context.getString(R.string.manage_download_progress_sign));
			stateText.setCompoundDrawables(null, null, null, null);
			action1.setVisibility(View.VISIBLE);
			action1Text.setText(context.getString(R.string.cancel));
			action1Text.setCompoundDrawables(null, null, null, null);
			action2.setVisibility(View.GONE);
			break;
		case STATUS_DOWNLOAD_PAUSE:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(progressNum + context.getString(R.string.manage_download_progress_sign));
			stateText.setCompoundDrawables(null, null, null, null);
			action1.setVisibility(View.VISIBLE);
			action1Text.setText(context.getString(R.string.manage_download_continue));
			action1Text.setCompoundDrawables(null, null, null, null);
			action2.setVisibility(View.VISIBLE);
			action2Text.setText(context.getString(R.string.cancel));
			// setCompoundDrawables draws with the drawable's existing bounds, so each icon is
			// bounded to its minimum size before it is attached.
			Drawable removeIcon = context.getResources().getDrawable(R.drawable.manage_remove_icon);
			removeIcon.setBounds(0, 0, removeIcon.getMinimumWidth(), removeIcon.getMinimumHeight());
			action2Text.setCompoundDrawablePadding(textPadding);
			action2Text.setCompoundDrawables(removeIcon, null, null, null);
			break;
		case STATUS_DOWNLOAD_WAITING:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.manage_wait_download));
			stateText.setCompoundDrawables(null, null, null, null);
			action1.setVisibility(View.VISIBLE);
			action1Text.setText(context.getString(R.string.cancel));
			action1Text.setCompoundDrawables(null, null, null, null);
			action2.setVisibility(View.GONE);
			break;
		case STATUS_INSTALLING:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.manage_installing));
			stateText.setCompoundDrawables(null, null, null, null);
			action1.setVisibility(View.GONE);
			action2.setVisibility(View.GONE);
			break;
		case STATUS_NOT_INSTALL:
			stateText.setVisibility(View.GONE);
			stateText.setCompoundDrawables(null, null, null, null);
			action1.setVisibility(View.GONE);
			action2.setVisibility(View.GONE);
			break;
		case STATUS_UNINSTALLING:
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.manage_uninstalling));
			stateText.setCompoundDrawables(null, null, null, null);
			action1.setVisibility(View.GONE);
			action2.setVisibility(View.GONE);
			break;
		case STATUS_UPDATE:
			stateText.setVisibility(View.GONE);
			stateText.setCompoundDrawables(null, null, null, null);
			action1.setVisibility(View.VISIBLE);
			action1Text.setText(context.getString(R.string.update));
			Drawable icon = context.getResources().getDrawable(R.drawable.manage_item_update_icon);
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			action1Text.setCompoundDrawables(icon, null, null, null);
			action1Text.setCompoundDrawablePadding(textPadding);

			// System apps get an update button but no remove button.
			if (appInfo.isSystem()) {
				action2.setVisibility(View.GONE);
			} else {
				action2.setVisibility(View.VISIBLE);
				action2Text.setText(context.getString(R.string.remove));
				Drawable removeUpdateIcon = context.getResources().getDrawable(R.drawable.manage_remove_icon);
				removeUpdateIcon.setBounds(0, 0, removeUpdateIcon.getMinimumWidth(), removeUpdateIcon.getMinimumHeight());
				action2Text.setCompoundDrawablePadding(textPadding);
				action2Text.setCompoundDrawables(removeUpdateIcon, null, null, null);
			}
			break;
		case STATUS_INSTALLED:
			// remove
			stateText.setVisibility(View.GONE);
			stateText.setCompoundDrawables(null, null, null, null);
			// Installed system apps get no actions at all; break leaves the switch early so the
			// remove button below is not shown.
			if (appInfo.isSystem()) {
				action1.setVisibility(View.GONE);
				action2.setVisibility(View.GONE);
				break;
			}

			action1.setVisibility(View.VISIBLE);
			action1Text.setText(context.getString(R.string.remove));
			Drawable uninstallIcon = context.getResources().getDrawable(R.drawable.manage_remove_icon);
			uninstallIcon.setBounds(0, 0, uninstallIcon.getMinimumWidth(), uninstallIcon.getMinimumHeight());
			action1Text.setCompoundDrawables(uninstallIcon, null, null, null);
			action1Text.setCompoundDrawablePadding(textPadding);
			action2.setVisibility(View.GONE);
			break;
		default:
			hideActions();
			break;
		}
		// Marks content as changed so the requested layout pass actually places the children in
		// onLayout.
		needsLayout = true;
		requestLayout();
	}

	/**
	 * Draws the unselected look: default background, both actions hidden, and only the state label
	 * dimmed to 0.3, except the update state, which shows a refresh icon at full opacity with no
	 * text. Unlike updateSelectedView it also runs on header rows and always clears selected.
	 */
	private void updateUnselectedView(int progressNum) {

		infoBg.setBackgroundResource(R.drawable.manage_item_bg);
		selected = false;

		action1.setVisibility(View.GONE);
		action2.setVisibility(View.GONE);

		switch (uiStatus) {
		case STATUS_UNKNOWN:
			stateText.setAlpha(0.3f);
			stateText.setVisibility(View.GONE);
			stateText.setCompoundDrawables(null, null, null, null);
			break;
		case STATUS_NOT_INSTALL:
			stateText.setAlpha(0.3f);
			stateText.setVisibility(View.GONE);
			stateText.setCompoundDrawables(null, null, null, null);
			break;
		case STATUS_DOWNLOAD_PROGRESS:
			stateText.setAlpha(0.3f);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(progressNum + context.getString(R.string.manage_download_progress_sign));
			stateText.setCompoundDrawables(null, null, null, null);
			break;
		case STATUS_DOWNLOAD_PAUSE:
			stateText.setAlpha(0.3f);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(progressNum + context.getString(R.string.manage_download_progress_sign));
			stateText.setCompoundDrawables(null, null, null, null);
			break;
		case STATUS_DOWNLOAD_WAITING:
			stateText.setAlpha(0.3f);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.manage_wait_download));
			stateText.setCompoundDrawables(null, null, null, null);
			break;
		case STATUS_INSTALLING:
			stateText.setAlpha(0.3f);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.manage_installing));
			stateText.setCompoundDrawables(null, null, null, null);
			break;
		case STATUS_UNINSTALLING:
			stateText.setAlpha(0.3f);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(context.getString(R.string.manage_uninstalling));
			stateText.setCompoundDrawables(null, null, null, null);
			break;
		case STATUS_UPDATE:
			stateText.setAlpha(1.0f);
			stateText.setVisibility(View.VISIBLE);
			stateText.setText(null);
			Drawable refreshIcon = context.getResources().getDrawable(R.drawable.manage_item_update_icon_refresh);
			refreshIcon.setBounds(0, 0, refreshIcon.getMinimumWidth(), refreshIcon.getMinimumHeight());
			stateText.setCompoundDrawables(refreshIcon, null, null, null);
			break;
		case STATUS_INSTALLED:
			stateText.setAlpha(0.3f);
			stateText.setVisibility(View.GONE);
			stateText.setCompoundDrawables(null, null, null, null);
			break;
		default:
			stateText.setAlpha(0.3f);
			stateText.setVisibility(View.GONE);
			stateText.setCompoundDrawables(null, null, null, null);
			break;
		}
		needsLayout = true;
		requestLayout();
	}

	/**
	 * Hides the state label and both actions; used for statuses updateSelectedView has no case
	 * for.
	 */
	private void hideActions() {
		stateText.setVisibility(View.GONE);
		stateText.setCompoundDrawables(null, null, null, null);
		action1.setVisibility(View.GONE);
		action2.setVisibility(View.GONE);
	}

	/**
	 * Draws the children first, then the focus frame over them. The frame goes around the first
	 * focused view in the order infoView, action1, action2, headView, grown by focusPadding on
	 * each side; with focusPadding 10 and infoView at left 20, top 0, size 300 by 100, the frame
	 * is (10, -10, 330, 110). Nothing is drawn when none of these holds focus.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// draw the focus frame when the item has no actions of its own, or when an action button is showing
		boolean drawFocus = !(!headShown && (uiStatus != AppUiStatus.STATUS_UNKNOWN && uiStatus != AppUiStatus.STATUS_NOT_INSTALL && uiStatus != AppUiStatus.STATUS_INSTALLING && uiStatus != AppUiStatus.STATUS_UNINSTALLING) && !(uiStatus == AppUiStatus.STATUS_INSTALLED && appInfo
				.isSystem()));
		Rect rect = null;
		if (drawFocus || action1.getVisibility() == View.VISIBLE || action2.getVisibility() == View.VISIBLE) {
			if (infoView.isFocused()) {
				rect = new Rect(infoView.getLeft() - focusPadding, infoView.getTop() - focusPadding, infoView.getLeft() + infoView.getWidth() + focusPadding, infoView.getTop()
						+ infoView.getHeight() + focusPadding);
			} else if (action1.isFocused()) {
				rect = new Rect(action1.getLeft() - focusPadding, action1.getTop() - focusPadding, action1.getLeft() + action1.getWidth() + focusPadding, action1.getTop()
						+ action1.getHeight() + focusPadding);
			} else if (action2.isFocused()) {
				rect = new Rect(action2.getLeft() - focusPadding, action2.getTop() - focusPadding, action2.getLeft() + action2.getWidth() + focusPadding, action2.getTop()
						+ action2.getHeight() + focusPadding);
			} else if (headView.isFocused()) {
				rect = new Rect(headView.getLeft() - focusPadding, headView.getTop() - focusPadding, headView.getLeft() + headView.getWidth() + focusPadding, headView.getTop()
						+ headView.getHeight() + focusPadding);
			}
			if (rect != null) {
				focusDrawable.setBounds(rect);
				focusDrawable.draw(canvas);
			}
		}
	}

	/**
	 * Returns the flag left by the last updateSelectedView or updateUnselectedView run, not the
	 * current focus.
	 */
	public final boolean isItemSelected() {
		return selected;
	}

	public final AppDisplayInfo getAppInfo() {
		return appInfo;
	}

	// lay out only after the content has changed
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// When nothing has changed the children keep their previous positions, even if the parent
		// passes new bounds; the flag is cleared after each real pass.
		if (needsLayout) {
			super.onLayout(changed, l, t, r, b);
			needsLayout = false;
		}
	}
}
