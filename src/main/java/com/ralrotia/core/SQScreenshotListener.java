/*
 * Declares no methods, so implementing it adds no behavior of its own.
 */
package com.ralrotia.core;

public interface SQScreenshotListener {
}
