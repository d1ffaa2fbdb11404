/*
 * Declares no members, so it adds neither constants nor methods to implementers.
 */
package com.ralrotia.core;

public interface IError {
}
