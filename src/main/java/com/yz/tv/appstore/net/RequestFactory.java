/*
 * Builds requests. createRequest builds a category page request for any method name, and
 * createListRequest builds a category app list.
 */
package com.yz.tv.appstore.net;

import com.yz.tv.appstore.net.catapp.CatAppListRequest;
import com.yz.tv.appstore.net.category.SecCatPageRequest;

public final class RequestFactory {
    
    public static BaseRequest createRequest(String paramMethod) {
        return new SecCatPageRequest(paramMethod);
    }
    
    public static CatAppListRequest createListRequest(String catCode, int page) {
        CatAppListRequest req = new CatAppListRequest();
        req.setCatCode(catCode);
        // Page size is fixed at 100 items.
        req.setItemsPerPage(100);
        req.setPage(page);
        return req;
    }
}
