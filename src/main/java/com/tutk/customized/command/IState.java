/*
 * Callback contract: an implementer receives an int state and a parameterless refresh call.
 */
package com.tutk.customized.command;

public interface IState {
	 void getState(int state);
	 void refresh();
}
