/*
 * Builds paged SQL by string concatenation. getLimitString nests the query under ROWNUM filters,
 * and getMySqlLimitString appends a LIMIT offset,count clause.
 */
package com.talroria.idas.alice.os.ibatis.page;

public class OracleDialect {

    public String getLimitString(String sql, int offset, int limit) {
        StringBuilder paging = new StringBuilder(sql.length() + 100);
        if (offset > 0) {
            paging.append("SELECT * FROM ( SELECT ROW_.*, ROWNUM RN FROM ( ");
        } else {
            paging.append("SELECT ROW_.*, ROWNUM RN FROM ( ");
        }
        paging.append(sql);
        if (offset > 0) {
            // Example: offset 20 and limit 10 keep ROWNUM <= 30 inside, then RN > 20 outside,
            // giving rows 21 to 30.
            paging.append(" ) ROW_  WHERE ROWNUM <= " + (offset + limit) + ") WHERE RN > " + offset);
        } else {
            // With offset 0 a single level with ROWNUM <= limit is enough.
            paging.append(" ) ROW_ WHERE ROWNUM <= " + limit);
        }
        return paging.toString();
    }

    public String getMySqlLimitString(String sql, int offset, int limit) {
        StringBuilder paging = new StringBuilder(sql.length() + 100);
        paging.append(sql);
        paging.append(" LIMIT " + offset + "," + limit);
        System.out.println("pagingSelect.toString()----" + paging.toString());
        return paging.toString();
    }

}
