/*
 * Plain mutable bean whose getter and setter pairs are filled by property name when the engine
 * reads a response. EfaceEngineTest and EfaceCallTest read their results from it, and
 * EfaceUtilsTest walks into it by nested property path.
 */
package com.talroria.idas.alice.eface;

import java.util.Date;
import java.util.List;

/** Caller bean of eface/order/Order_Rsp.xml; a repeated leaf Tag lands in "tags". */
public class PayResult {
    private String retCode;
    private String retText;
    /**
     * A Long, so a Total such as 12 is read as Long 12.
     */
    private Long total;
    /**
     * The engine fills this from a yyyyMMdd value such as 20240105.
     */
    private Date payDate;
    private List<String> tags;

    public String getRetCode() { return retCode; }
    public void setRetCode(String retCode) { this.retCode = retCode; }
    public String getRetText() { return retText; }
    public void setRetText(String retText) { this.retText = retText; }
    public Long getTotal() { return total; }
    public void setTotal(Long total) { this.total = total; }
    public Date getPayDate() { return payDate; }
    public void setPayDate(Date payDate) { this.payDate = payDate; }
    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags; }
}
