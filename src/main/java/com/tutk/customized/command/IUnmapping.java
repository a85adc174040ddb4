/*
 * Single-method callback through which an implementer receives a result as a String.
 */
package com.tutk.customized.command;

public interface IUnmapping {
    void getResult(String result);
}
