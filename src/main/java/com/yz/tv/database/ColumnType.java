/*
 * Enumerates the column kinds, each with a one-byte code and a Java class; ColumnValue keeps the
 * code, and Column maps the kind to SQL.
 */
package com.yz.tv.database;

/**
 * 列类型。字段类型
 * 
 */
public enum ColumnType {
	// 整数类型
	COL_INT(1, int.class),
	// 字符串类型/超文本
	COL_STRING(2,String.class),
	// 二进制类型
	COL_BLOB(3, byte[].class),
	// 带格式的超文本类型
	COL_TEXT(4, String.class),
	COL_NUMERIC(5, double.class),
	COL_REAL(6, float.class);
	

	private byte code;

	private Class<?> dataType;

	/**
	 * type code是字段类型的标识。
	 * 
	 * @param typeCode
	 */
	ColumnType(int typeCode, Class<?> dataType) {
		code = (byte) typeCode;
		this.dataType = dataType;
	}

	public final byte getCode() {
		return code;
	}
}
