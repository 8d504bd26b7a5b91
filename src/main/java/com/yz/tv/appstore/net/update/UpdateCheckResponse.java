/*
 * Update check reply; only the download URL is exposed, and reading it stores the normalized form
 * back into the field.
 */
package com.yz.tv.appstore.net.update;

import com.yz.tv.appstore.net.BaseResponse;
import com.yz.tv.util.StringUtils;

public final class UpdateCheckResponse extends BaseResponse {
	private static final long serialVersionUID = 7571726184733501330L;

	private String version;
	private String url;
	private String packageName;
	private String os;
	
	public UpdateCheckResponse() {
	}
	public String getUrl() {
		url = StringUtils.normalizeUrl(url);
		return url;
	}
}
