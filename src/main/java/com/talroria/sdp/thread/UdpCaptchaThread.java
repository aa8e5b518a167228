/*
 * Reuses UdpAuthThread's send-and-wait flow for the captcha request, changing only the success
 * test and the value returned. The UdpCaptchaListener is wrapped in a UdpAuthListener adapter so
 * the parent can call it unchanged.
 */
package com.talroria.sdp.thread;

import com.talroria.sdp.listener.UdpAuthListener;
import com.talroria.sdp.listener.UdpCaptchaListener;
import com.talroria.sdp.vo.CommonResult;
import com.alibaba.fastjson.JSONObject;

/**
 * 获取验证码（UdpAuth.captcha）：结果交给调用方的 UdpCaptchaListener，"110" 为成功（content.captcha），否则为失败（comment）
 */
public class UdpCaptchaThread extends UdpAuthThread {

    public UdpCaptchaThread(String host, int port, byte[] bytes, final UdpCaptchaListener listener) {
        // The adapter forwards both callbacks one to one; "验证码处理" becomes the label in fault
        // messages.
        super(host, port, bytes, new UdpAuthListener() {
            @Override
            public void onSuccess(String captcha) {
                listener.onSuccess(captcha);
            }

            @Override
            public void onFault(String msg) {
                listener.onFault(msg);
            }
        }, "验证码处理");
    }

    @Override
    protected boolean succeeded(CommonResult result) {
        return "110".equals(result.getResult());
    }

    @Override
    protected String successValue(CommonResult result, String resp) {
        // If content is missing or not a JSON object, this throws inside the parent's handler, and
        // the caller receives the parse-error fault.
        return JSONObject.parseObject(result.getContent()).getString("captcha");
    }
}
