/*
 * Empty marker interface; implementing it adds no methods to a class.
 */
package com.qihoo360.launcher;

public interface ConfigurationChangeable {
}
