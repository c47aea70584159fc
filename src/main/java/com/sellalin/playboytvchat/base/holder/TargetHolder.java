/*
 * Abstract base holding one public Target reference, which can be replaced or cleared to null.
 */
package com.sellalin.playboytvchat.base.holder;

public abstract class TargetHolder {

	public Target target;

	public void setTarget(Target target) {
		this.target = target;
	}

	public void clearTarget() {
		target = null;
	}

}
