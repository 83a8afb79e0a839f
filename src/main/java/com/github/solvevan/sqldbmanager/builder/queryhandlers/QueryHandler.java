/*
 * Deprecated generic contract that takes a connection, a query string, an expected return class
 * and arguments, and returns a T.
 */
package com.github.solvevan.sqldbmanager.builder.queryhandlers;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

@Deprecated
public interface QueryHandler <T>{
    /**
     * Declares reflective and SQL checked exceptions, so callers must handle or rethrow them.
     */
    T handleQuery( Connection conn , String query , Class<?> returnType , Object... args) throws SQLException, InvocationTargetException, NoSuchMethodException,
            InstantiationException, IllegalAccessException, ClassNotFoundException;
}
