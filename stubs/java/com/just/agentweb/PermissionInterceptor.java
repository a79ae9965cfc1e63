// Stand-in for AgentWeb's PermissionInterceptor: true keeps a page's permission request from AgentWeb.
package com.just.agentweb;

public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}
