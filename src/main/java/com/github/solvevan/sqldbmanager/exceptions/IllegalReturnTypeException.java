/*
 * Unchecked exception carrying only a message, so methods need not declare it.
 */
package com.github.solvevan.sqldbmanager.exceptions;

public class IllegalReturnTypeException extends RuntimeException {
    public IllegalReturnTypeException(String errorMessage){
        super(errorMessage);
    }
}
