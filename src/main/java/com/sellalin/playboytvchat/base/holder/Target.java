/*
 * Empty interface with no methods; TargetHolder stores a value of this type.
 */
package com.sellalin.playboytvchat.base.holder;

public interface Target {

}
