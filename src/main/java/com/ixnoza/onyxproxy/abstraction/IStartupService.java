/*
 * Contract for a service that is started by a single no-argument start() call.
 */
package com.ixnoza.onyxproxy.abstraction;

public interface IStartupService {
    public void start();
}
