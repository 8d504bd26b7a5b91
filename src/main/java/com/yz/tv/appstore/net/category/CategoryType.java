/*
 * Maps numeric category codes to named categories with a display title. A static table, built once
 * from all constants, gives lookup by code.
 */
package com.yz.tv.appstore.net.category;

import java.util.HashMap;
import java.util.Map;

public enum CategoryType {
	APPSTORE(1, "应用商店"), GAMECENTER(2, "游戏中心"), CLASS(3, "专题"), APP(4, "应用"), TBSDK(5, "淘宝SDK购买"), OTHER(6, "其他"), CAT_ENTRANCE(10, "类目");
	private Integer type;
	private String name;
	/**
	 * Filled in the static block after every constant exists; codes 7 to 9 have no entry.
	 */
	private static Map<Integer, CategoryType> pool;

	private CategoryType(Integer type, String name) {
		this.type = type;
		this.name = name;
	}

	static {
		pool = new HashMap<Integer, CategoryType>();
		for(CategoryType ct : values()) {
			pool.put(ct.type, ct);
		}
	}

	/**
	 * 获取CategoryType实例对象
	 * 
	 * @param type
	 *            分类type
	 * @return CategoryType
	 */
	public static CategoryType getByType(Integer type) {
		// Returns null for a code with no constant, such as 7, and for a null argument.
		return pool.get(type);
	}

	/**
	 * 根据分类type获取title
	 * @param type 分类type
	 * @return String
	 * */
	public static String getNameByType(int type) {
		CategoryType t = getByType(type);
		// Unknown codes fall back to "未知"; for example, 10 gives "类目".
		return t == null ? "未知" : t.name;
	}

	@Override
	public final String toString() {
		return name;
	}
}
