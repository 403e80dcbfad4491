/*
 * Callback contract for permission checks: a per-permission result and a request trigger.
 */
package com.teltalio.customer.permission;

public interface NeedCheckPermistionInterface {
    public void onCheckResult(int code, String permission);

    public void onRequest();
}
