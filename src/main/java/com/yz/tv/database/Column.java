/*
 * Describes one table column by name and type, and renders its fragment of a CREATE TABLE
 * statement.
 */
package com.yz.tv.database;

public final class Column
{
      private String name;
      private ColumnType type;
      private boolean nullable;
      private int length;

      /**
       * Every column is nullable and has length 0.
       */
      public Column(String name, ColumnType type)
      {
        this.name = name;
        this.type = type;
        length = 0;
        nullable = true;
      }

      public String getName()
      {
        return name;
      }

      public ColumnType getType()
      {
        return type;
      }

      /**
       * Gives the name, a type word and a trailing space for the next part. A COL_STRING column
       * named title becomes "title varchar(0) " because length stays 0, and COL_NUMERIC or
       * COL_REAL get no type word.
       */
      protected String toSqlDefinition()
      {
        StringBuilder sb = new StringBuilder();
        sb.append(this.name);
        switch (type)
        {
        case COL_BLOB:
          sb.append(" BLOB ");
          break;
        case COL_INT:
          sb.append(" INTEGER ");
          break;
        case COL_STRING:
          sb.append(" varchar(" + this.length + ") ");
          break;
        case COL_TEXT:
          sb.append(" TEXT ");
          break;
        default:
          break;
        }
        if (!nullable)
          sb.append("not null ");
        return sb.toString();
      }
}
