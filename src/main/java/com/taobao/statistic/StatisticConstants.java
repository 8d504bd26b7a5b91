package com.taobao.statistic;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** 统计引擎静态常量类 */
public final class StatisticConstants {
    /** 应用配置目录路径 */
    public static final String configPath = ".UTSystemConfig" + File.separator + "Global";
    /** 补发请求参数 */
    public static final String[] requestHeaders = new String[] { "reissue=true" };
    /** 网址列表 */
    public static final List<String> trustedUrls = Arrays.asList(new String[] { "http://m.shop-one.example",
            "http://m.shop-two.example", "http://m.shop-three.example" });
}
