package com.yz.tv.database;

public final class Column
{
      private String name;
      private ColumnType type;
      private boolean nullable;
      private int length;

      private Column(String s, ColumnType coltype)
      {
        name = null;
        name = s;
        type = coltype;
        length = 0;
        nullable = true;
      }

      // The extra parameter only selects this overload
      private Column(String s, ColumnType coltype, byte reserved)
      {
        this(s, coltype);
      }

      /**
       * The reserved argument is ignored. Every column is nullable and has length 0.
       */
      public Column(String s, ColumnType coltype, char reserved)
      {
        this(s, coltype, (byte) 0);
      }

      public String getName()
      {
        return name;
      }

      public ColumnType getType()
      {
        return type;
      }

      protected String toSqlDefinition()
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(this.name);
        switch (type)
        {
        case COL_BLOB:
          localStringBuilder.append(" BLOB ");
          break;
        case COL_INT:
          localStringBuilder.append(" INTEGER ");
          break;
        case COL_STRING:
          // Length is always 0, so a COL_STRING column named title renders as "title varchar(0) ".
          localStringBuilder.append(" varchar(" + this.length + ") ");
          break;
        case COL_TEXT:
          localStringBuilder.append(" TEXT ");
          break;
        // COL_NUMERIC and COL_REAL get no SQL type, only the name.
        default:
          break;
        }
        // nullable is always true here, so this is never appended.
        if (!nullable)
          localStringBuilder.append("not null ");
        return localStringBuilder.toString();
      }
}
