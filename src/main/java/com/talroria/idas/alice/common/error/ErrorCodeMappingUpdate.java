/*
 * Loads the error code table for the cache. update() opens the named classpath file as UTF-8 and
 * reads it row by row through CSVReader. It turns each usable row into an ErrorCodeBean, keeping
 * file order, and returns a new ErrorCodeMapping over that list. The file name can be replaced
 * through setStaticSimpleParams before update runs, and every update call rereads the file from
 * scratch.
 */
package com.talroria.idas.alice.common.error;

import com.talroria.idas.alice.cache.base.CacheUpdatable;
import com.talroria.idas.alice.cache.base.StaticSimpleParamsSetter;
import com.talroria.idas.alice.cache.exception.CacheException;
import com.talroria.idas.alice.core.lang.CSVReader;
import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.core.lang.Ios2;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 错误码缓存(ErrorCodeCache)的更新类：按文件中的顺序读取"错误码,消息模板"行(类路径文件，
 * 缺省errorcode.csv)，生成ErrorCodeMapping。
 */
public class ErrorCodeMappingUpdate implements CacheUpdatable<ErrorCodeMapping>, StaticSimpleParamsSetter {
    private String fileName = "errorcode.csv";

    public void setStaticSimpleParams(String[] params) {
        // Only the first parameter is used; an empty array keeps the current name.
        if (params.length > 0) {
            fileName = params[0];
        }
    }

    public ErrorCodeMapping update() throws CacheException {
        List<ErrorCodeBean> list = new ArrayList<ErrorCodeBean>();
        InputStreamReader in = new InputStreamReader(Ios2.readFileToStream(fileName), StandardCharsets.UTF_8);
        try {
            CSVReader reader = new CSVReader(in);
            for (String[] row = reader.readNext(); row != null; row = reader.readNext()) {
                // Rows with fewer than two columns are skipped and columns past the second are
                // ignored, so the row "E01, Bad {0} ,x" yields code "E01" and template "Bad {0}".
                if (row.length > 1) {
                    list.add(new ErrorCodeBean(row[0].trim(), row[1].trim()));
                }
            }
        } catch (IOException e) {
            // Read failures reach the cache as CacheException, with the IOException as cause.
            throw new CacheException(e);
        } finally {
            // Closing the reader here releases the underlying stream whether reading succeeded or
            // failed.
            Ios.closeQuietly(in);
        }
        return new ErrorCodeMapping(list);
    }
}
