/*
 * Handles the periodic version-check response for UpdateInfoManager. It rebuilds the waiting rows
 * of CouldUpdateTable from the server's list, records app names in AppNameHolderTable, then calls
 * notifyCanUpdateAndCount. Both success and error end in that call, which clears the manager's
 * checking flag so the next timer run can send a request.
 */
package com.yz.tv.appstore.status;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.db.AppNameHolderTable;
import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.version.AppVersion;
import com.yz.tv.appstore.net.version.VersionCheckResponse;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.http.ResponseCallback;

import java.lang.reflect.Type;
import java.util.List;

final class UpdateCheckCallback implements ResponseCallback {
	final UpdateInfoManager manager;

	UpdateCheckCallback(UpdateInfoManager manager) { 
		this.manager = manager;
	}

	@Override
	public final void onError(Object token, int errorType) {
		Log.d("appstore.update","got updateapp error : errorCode = "+errorType);
		// Even on error the flag must be cleared, or every later check would return early.
		manager.notifyCanUpdateAndCount(); 
	}

	@Override
	public final void onSuccess(Object token, Object response) {
		Type returnType = new TypeToken<ResponseWrapper<VersionCheckResponse>>(){}.getType();
		ResponseWrapper<VersionCheckResponse> wrapper = RequestLoader.parseResponse((String)response, returnType);
		if (wrapper != null && wrapper.getResult() != null && 
				wrapper.getResult().getResultCode() <= 1000) {
			VersionCheckResponse content = wrapper.getResult();
			List<AppVersion> appVerList = content.getAppVerList();
			Log.d("appstore.update","got updateapp list : count "+appVerList.size());
			// Waiting rows are cleared first, so apps the server no longer lists stop showing as
			// updatable.
			CouldUpdateTable.removeAllWaiting();
			for(AppVersion appVer : appVerList) {				
				Log.i("appstore.update"," app can update "+appVer.getAppName()+","+appVer.getUniqIdentity()+","+appVer.getVerCode());
				boolean shouldAdd = true;
				// A version code such as "12" passes; "1.2" or null fails the parse, and the whole
				// entry is skipped.
				try{
					/**int 类型 更新的才要*/
					Integer.parseInt(appVer.getVerCode());
				}catch (Exception e) {
					shouldAdd = false;
				}
				if(shouldAdd){
					// Existing records are left as they are, so a duplicate entry in the list adds
					// only one row; the name is saved either way.
					if(!CouldUpdateTable.exists(appVer.getUniqIdentity())){
						CouldUpdateTable.addRecord(appVer.getUniqIdentity(), appVer.getResAddr(), appVer.getLogoAddr(), appVer.getAppName(), appVer.getVerCode(),appVer.getSize());
					}
	

					AppNameHolderTable.saveAppName(appVer.getUniqIdentity(), appVer.getAppName(), 
							appVer.isAppTypeNormal(), appVer.getCatCode(), appVer.getCatName(), appVer.getLogoAddr(), String.valueOf(appVer.getAppType()));
				}
			}
		}
	    manager.notifyCanUpdateAndCount();
	}
	
}
