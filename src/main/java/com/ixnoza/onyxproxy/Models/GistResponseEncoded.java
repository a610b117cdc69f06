/*
 * Wraps a response whose only field is the string payload.
 */
package com.ixnoza.onyxproxy.Models;

public class GistResponseEncoded {
    public String payload;
}
