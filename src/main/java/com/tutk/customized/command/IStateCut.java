/*
 * Single-method callback through which an implementer receives an integer state.
 */
package com.tutk.customized.command;

public interface IStateCut {
	public void getState(int state);
}
