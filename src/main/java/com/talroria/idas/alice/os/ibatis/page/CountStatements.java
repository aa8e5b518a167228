/*
 * Names and builds the count statements that PageDao registers next to a query.
 */
package com.talroria.idas.alice.os.ibatis.page;

import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;

public abstract class CountStatements {
    public static MappedStatement createCountStatement(MappedStatement mappedStatement) {
        return new CountStatement(mappedStatement);
    }

    public static String getCountStmtId(String target) {
        // Example: "orders.list" gives "__orders.listCount__".
        return "__" + target + "Count__";
    }
}
