/*
 * Splits one "||"-separated log line into 38 string fields. Only lines that split into 37 or 38
 * entries produce a record. With 37 entries, the entries fill segment2 to segment38 and segment1
 * stays null, so in both cases the final entry lands in segment38 and the fields line up from the
 * end of the line.
 */
package com.taobao.statistic;

/**
 * 日志记录的结构化解析
 */
public final class LogRecord {
    /**
     * Set only for a line with 37 or more separators; for a line with exactly 36 it stays null.
     */
    private String segment1;
    /**
     * segment2 to segment38 are filled for every record that parse returns.
     */
    private String segment2;
    private String segment3;
    private String segment4;
    private String segment5;
    private String segment6;
    private String segment7;
    private String segment8;
    private String segment9;
    private String segment10;
    private String segment11;
    private String segment12;
    private String segment13;
    private String segment14;
    private String segment15;
    private String segment16;
    private String segment17;
    private String segment18;
    private String segment19;
    private String segment20;
    private String segment21;
    private String segment22;
    private String segment23;
    private String segment24;
    private String segment25;
    private String segment26;
    private String segment27;
    private String segment28;
    private String segment29;
    private String segment30;
    private String segment31;
    private String segment32;
    private String segment33;
    private String segment34;
    private String segment35;
    private String segment36;
    private String segment37;
    private String segment38;

    /**
     * 解析以"||"分隔的日志记录
     *
     * @param line 日志行
     * @return 日志记录，字段数不符时为null
     */
    public static LogRecord parse(String line) {
        // The limit caps the array at 38 entries: the last holds the rest of the line, including
        // any further "||". Empty fields, trailing ones too, are kept because the limit is
        // positive. A null line throws.
        String[] segments = line.split("\\|\\|", 38);

        // Stays null for 35 or fewer separators; 35 separators give 36 entries, which neither
        // branch accepts.
        LogRecord instance = null;
        // A line needs at least 36 separators; 36 separators give 37 entries and 37 or more give
        // 38. Fewer make parse return null.
        if (segments.length == 37) {
            // With 36 separators the line is taken to lack its first field, so every entry moves
            // up one field: segments[0] goes to segment2 and segments[36] goes to segment38.
            instance = new LogRecord();
            instance.segment2 = segments[0];
            instance.segment3 = segments[1];
            instance.segment4 = segments[2];
            instance.segment5 = segments[3];
            instance.segment6 = segments[4];
            instance.segment7 = segments[5];
            instance.segment8 = segments[6];
            instance.segment9 = segments[7];
            instance.segment10 = segments[8];
            instance.segment11 = segments[9];
            instance.segment12 = segments[10];
            instance.segment13 = segments[11];
            instance.segment14 = segments[12];
            instance.segment15 = segments[13];
            instance.segment16 = segments[14];
            instance.segment17 = segments[15];
            instance.segment18 = segments[16];
            instance.segment19 = segments[17];
            instance.segment20 = segments[18];
            instance.segment21 = segments[19];
            instance.segment22 = segments[20];
            instance.segment23 = segments[21];
            instance.segment24 = segments[22];
            instance.segment25 = segments[23];
            instance.segment26 = segments[24];
            instance.segment27 = segments[25];
            instance.segment28 = segments[26];
            instance.segment29 = segments[27];
            instance.segment30 = segments[28];
            instance.segment31 = segments[29];
            instance.segment32 = segments[30];
            instance.segment33 = segments[31];
            instance.segment34 = segments[32];
            instance.segment35 = segments[33];
            instance.segment36 = segments[34];
            instance.segment37 = segments[35];
            instance.segment38 = segments[36];
        } else if (segments.length == 38) {
            // With 37 or more separators the entries map one to one. With 40 separators, segment38
            // holds the last four fields joined by their three "||".
            instance = new LogRecord();
            instance.segment1 = segments[0];
            instance.segment2 = segments[1];
            instance.segment3 = segments[2];
            instance.segment4 = segments[3];
            instance.segment5 = segments[4];
            instance.segment6 = segments[5];
            instance.segment7 = segments[6];
            instance.segment8 = segments[7];
            instance.segment9 = segments[8];
            instance.segment10 = segments[9];
            instance.segment11 = segments[10];
            instance.segment12 = segments[11];
            instance.segment13 = segments[12];
            instance.segment14 = segments[13];
            instance.segment15 = segments[14];
            instance.segment16 = segments[15];
            instance.segment17 = segments[16];
            instance.segment18 = segments[17];
            instance.segment19 = segments[18];
            instance.segment20 = segments[19];
            instance.segment21 = segments[20];
            instance.segment22 = segments[21];
            instance.segment23 = segments[22];
            instance.segment24 = segments[23];
            instance.segment25 = segments[24];
            instance.segment26 = segments[25];
            instance.segment27 = segments[26];
            instance.segment28 = segments[27];
            instance.segment29 = segments[28];
            instance.segment30 = segments[29];
            instance.segment31 = segments[30];
            instance.segment32 = segments[31];
            instance.segment33 = segments[32];
            instance.segment34 = segments[33];
            instance.segment35 = segments[34];
            instance.segment36 = segments[35];
            instance.segment37 = segments[36];
            instance.segment38 = segments[37];
        }
        // Callers get null for any other entry count and must check for it before use.
        return instance;
    }
}
