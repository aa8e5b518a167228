package com.talroria.idas.alice.eface.base;

/**
 * 接收类名后括号中的参数, 如 pkg.Cls(a,b).
 */
public interface ExtraInfoSetter {

    /**
     * info holds the parameters in order, for example two elements for pkg.Cls(a,b).
     */
    void setExtraInfo(String[] info);
}
