/*
 * Wraps package operations in intents sent from the application singleton: install, uninstall and
 * launch. It also sizes a reserve of data-partition space. Install and uninstall only start the
 * system screens for those actions. Launch also starts an OpenAppBroadcaster for the package.
 */
package com.yz.tv.appstore.system;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StatFs;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.broadcast.OpenAppBroadcaster;

public final class PackageUtil
{
  /**
   * The reserve is 30 MiB plus a tenth of the data partition. Example: 1,000,000 blocks of 4096
   * bytes is 4,096,000,000 bytes; a tenth is 409,600,000, plus 31,457,280 gives 441,057,280. The
   * block values are longs, so the product does not overflow int.
   */
  public static long getDataReserveSize() {
    StatFs stat = new StatFs("data/");
    long blockSize = stat.getBlockSize();
    long totalBlocks = stat.getBlockCount();
    return 1024 * 1024 * 30 + totalBlocks * blockSize / 10;
  }

  /**
   * 安装APK
   * 
   * @param apkPath
   *          APK路径
   */
  public static synchronized void installApk(String apkPath)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse("file://" + apkPath),
        "application/vnd.android.package-archive");
    // The intent is started from the application context rather than an Activity, which requires
    // FLAG_ACTIVITY_NEW_TASK.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ASApplication.getInstance().startActivity(intent);
  }
  
  /**
   * 卸载APK
   * 
   * @param packageName
   *          包名   
   */
  public static synchronized void uninstallApp(String packageName)
  {
    Uri uri = Uri.parse("package:" + packageName);
    Intent intent = new Intent(Intent.ACTION_DELETE, uri);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ASApplication.getInstance().startActivity(intent);
  }
  
  /**
   * 启动app
   * 
   * @param packageName
   *            包名
   */
  public static void launchApp(String packageName) {
    // 获得包管理器
    PackageManager pm = ASApplication.getInstance().getApplicationContext()
        .getPackageManager();
    // 获得包下面的应用
    Intent intent = pm.getLaunchIntentForPackage(packageName);
    // 启动界面
    ASApplication.getInstance().getApplicationContext().startActivity(intent);
    new OpenAppBroadcaster(packageName).start();
  }
  
  /**
   * 是否可以启动
   */
  public static boolean canLaunch(String packageName){
    PackageManager pm = ASApplication.getInstance().getApplicationContext().getPackageManager();

    Intent intent = pm.getLaunchIntentForPackage(packageName);
    return intent != null;
  }
}
