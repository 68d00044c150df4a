/*
 * A callback pair through which an implementer learns whether an operation succeeded or failed.
 */
package com.daldevia.basic;

public interface OnUpdateListener {

	public abstract void OnSuccess();

	public abstract void OnFail();

}
