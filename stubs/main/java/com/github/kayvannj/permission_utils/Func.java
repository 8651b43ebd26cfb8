/*
 * Stand-in for the PermissionUtil library's callback (com.github.kayvannj.permission_utils, not served here).
 */
package com.github.kayvannj.permission_utils;

public abstract class Func {

    protected abstract void call();
}
