/*
 * Rejects requests whose URI, query string or parameter names match the configured blacklist,
 * answering each with a redirect to a configured URL instead of passing them on. Checks run in a
 * fixed order: URL first, then parameter names, and the first hit ends the request. Requests that
 * pass both checks continue down the chain inside a CrossSiteWrapper. The wrapper does not reject
 * anything; it cleans headers and parameter values whenever later code reads them. The patterns
 * themselves live in CrossSiteUtils.
 */
package com.talroria.idas.alice.web.xss;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.web.filter.DynamicFilter;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@DynamicFilter(sort = 10)
public class CrossSiteFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;

        // The target is read from configuration on every request, before any check runs, even when
        // no redirect follows.
        String dirtyUrl = ConfigMgrFactory.getSimpleConfigMgr().getString("FilterRedirectUrl", "http://www.portal.example");
        //判断请求的URL是否存在非法字符
        if (isDirtyUrl(req)) {
            //重定向至指定网址
            resp.sendRedirect(dirtyUrl);
            // Returning here keeps the chain from running after the redirect has been sent.
            return;
        }

        //判断请求参数中是否存在非法字符
        if (isDirtyParameters(req)) {
            //重定向至指定网址
            resp.sendRedirect(dirtyUrl);
            return;
        }

        // Only the request is wrapped; the response goes on unchanged.
        filterChain.doFilter(new CrossSiteWrapper(req), resp);
    }

    private boolean isDirtyUrl(HttpServletRequest req) {
        String url = req.getRequestURI();
        String queryString = req.getQueryString();
        // A missing query string is passed as an empty string, which matchString reports as no
        // match.
        return CrossSiteUtils.hasDirtyString(url, queryString == null ? "" : queryString);
    }

    private boolean isDirtyParameters(HttpServletRequest req) {
        Map<String, String[]> parameterMap = req.getParameterMap();
        Set<Map.Entry<String, String[]>> entries = parameterMap.entrySet();
        // Only parameter names can cause rejection here; dirty values are blanked later by the
        // wrapper rather than rejected.
        for (Map.Entry<String, String[]> entry : entries) {
            String key = entry.getKey();
            if (CrossSiteUtils.hasDirtyString(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }
}
