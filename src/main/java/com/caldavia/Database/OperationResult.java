/*
 * Holds a value and the status code that the store's methods return with it.
 */
package com.caldavia.Database;

public class OperationResult {
    public String value;
    public String code;
}
