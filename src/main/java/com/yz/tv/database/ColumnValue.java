/*
 * Holds one record field's value, its bound column and a state byte. The state is 0 when created
 * and 1 once markDirty runs, and Record uses it to tell Table.updateRecord which fields changed.
 */
package com.yz.tv.database;

final class ColumnValue
{
    private String columnName;
    private byte typeCode;
    private byte state = 0;
    private Object value = null;
    private Column column;
    
    public ColumnValue()
    {
        value = null;
    }
    
    protected byte getState()
    {
        return state;
    }
    
    protected void bindColumn(Column col)
    {
        columnName = col.getName();
        typeCode = col.getType().getCode();
        column = col;
    }
    
    protected void setValue(Object obj)
    {
        value = obj;
    }
    
    protected void markDirty()
    {
        state = 1;
    }
    
    protected Object getValue()
    {
        return value;
    }
}
