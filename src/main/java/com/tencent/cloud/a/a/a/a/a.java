/*
 * Declares a single-method interface whose one method takes no arguments and returns nothing.
 */
package com.tencent.cloud.a.a.a.a;

public interface a {
    void a();
}
