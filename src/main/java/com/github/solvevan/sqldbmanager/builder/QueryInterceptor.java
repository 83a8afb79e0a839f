/*
 * Declares two callbacks that each take a JDBC Connection, one over a variable argument list and
 * one over a single object.
 */
package com.github.solvevan.sqldbmanager.builder;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import net.bytebuddy.implementation.bind.annotation.RuntimeType;

public interface QueryInterceptor {

    @RuntimeType
    Object intercept( Connection conn , Object... args) throws NoSuchMethodException, InstantiationException,
            SQLException, IllegalAccessException, InvocationTargetException, ClassNotFoundException;
    @RuntimeType
    Object interceptSingle( Connection conn , Object object) throws SQLException;
}
