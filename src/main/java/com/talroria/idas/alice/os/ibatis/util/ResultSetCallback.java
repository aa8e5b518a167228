/*
 * A two-step contract: processResultSet consumes the rows, then getResult returns what was built
 * from them.
 */
package com.talroria.idas.alice.os.ibatis.util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 处理整个结果集，并给出处理结果。
 */
public interface ResultSetCallback {

    void processResultSet(ResultSet rs) throws SQLException;

    Object getResult();
}
