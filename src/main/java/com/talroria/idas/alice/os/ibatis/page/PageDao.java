/*
 * Runs paged queries through an IBaseEao and works out total row counts. selectPageImpl reads a
 * Pager under PAGERKEY from the condition map. It returns a map holding the rows under PAGERVALUE
 * and, when the pager has no total yet, a count under TOTALSIZE. The count comes from the page
 * itself, from a statement with the _pager_totalsize suffix, or from a count statement.
 * prepareCountQuery builds that count statement and registers it on the client's delegate the
 * first time it is needed.
 */
package com.talroria.idas.alice.os.ibatis.page;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.os.ibatis.base.IBaseEao;
import com.ibatis.sqlmap.client.SqlMapException;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageDao {
	private final IBaseEao baseDao;

	public PageDao(IBaseEao baseEao) {
		this.baseDao = baseEao;
	}

	public long getCount(String statementName, Object param) {
		prepareCountQuery(statementName);
		String countStmtId = CountStatements.getCountStmtId(statementName);
		try {
			// The cast to Long holds because CountStatement's result map uses Long.
			return ((Long) this.baseDao.queryForObject(countStmtId, param)).longValue();
		} catch (SQLException e) {
			throw new AppException(e);
		}
	}

	public long getCount(String statementName) {
		prepareCountQuery(statementName);
		String countStmtId = CountStatements.getCountStmtId(statementName);
		try {
			return ((Long) this.baseDao.queryForObject(countStmtId, null)).longValue();
		} catch (SQLException e) {
			throw new AppException(e);
		}
	}

	public Map selectPage(String statementName, Map condition) {
		try {
			return selectPageImpl(statementName, condition);
		} catch (SQLException e) {
			throw new AppException(e);
		}
	}

	protected boolean existsMappedStatement(String statementName) {
		SqlMapExecutorDelegate delegate = ((SqlMapClientImpl) this.baseDao.getSqlMapClient()).getDelegate();
		try {
			delegate.getMappedStatement(statementName);
			return true;
		} catch (SqlMapException e) {
		}
		return false;
	}

	protected void prepareCountQuery(String statementName) {
		String countStmtId = CountStatements.getCountStmtId(statementName);
		SqlMapExecutorDelegate delegate = ((SqlMapClientImpl) this.baseDao.getSqlMapClient()).getDelegate();
		// The count statement is registered once per client's delegate; later calls find it and
		// skip the build.
		if (!existsMappedStatement(countStmtId)) {
			MappedStatement stmt = delegate.getMappedStatement(statementName);
			delegate.addMappedStatement(CountStatements.createCountStatement(stmt));
		}
	}

	private Map selectPageImpl(String statementName, Map condition) throws SQLException {
		System.out.println("*****************");
		Map map = new HashMap(2);
		Pager pager = (Pager) condition.get("PAGERKEY");
		// Without a pager the whole list is returned with no TOTALSIZE; the pager_head and
		// pager_foot entries are written into the caller's condition map for the statement's SQL
		// to use.
		if (pager == null) {
			condition.put("pager_head", "SELECT A.*, ROWNUM RN FROM (");
			condition.put("pager_foot", ") A");
			map.put("PAGERVALUE", this.baseDao.queryForList(statementName, condition));
			return map;
		}
		List list = this.baseDao.queryForList(statementName, condition, pager.getStartIndex(), pager.getPageSize());
		map.put("PAGERVALUE", list);
		System.out.println("pager.getTotalSize()---" + pager.getTotalSize());
		if (pager.getTotalSize() == 0) {
			// Example: page size 10 on the first page returning 7 rows means 7 is the total, so no
			// count query runs.
			if (list != null && pager.getStartIndex() == 0 && list.size() < pager.getPageSize()) {
				map.put("TOTALSIZE", Integer.valueOf(list.size()));
			} else if (existsMappedStatement(statementName + "_pager_totalsize")) {
				map.put("TOTALSIZE",
						this.baseDao.queryForObject(statementName + "_pager_totalsize", condition));
			} else {
				// The long count is narrowed to int before it is stored.
				map.put("TOTALSIZE",
						Integer.valueOf((int) getCount(statementName, condition)));
			}
		}
		return map;
	}
}
