package com.talroria.idas.alice.core.lang;

import com.talroria.idas.alice.core.util.InOutUtils;

/**
 * 类路径资源读取，即 InOutUtils。
 */
public abstract class Ios2 extends InOutUtils {
}
