/*
 * Declares an interface with no methods, so implementing it adds no obligations.
 */
package com.dalravel.interfaces;

public interface OnItemActionListener {
}
