/*
 * Generates DAO implementations at runtime: build subclasses the given type with ByteBuddy and
 * routes every public method to its own DaoBuilder. Methods with @Query run a SELECT and map rows
 * onto an @Entity class through its @Column fields. Other methods write each argument entity with
 * an INSERT, UPDATE or DELETE built from its annotations, with values bound through prepare.
 */
package com.github.solvevan.sqldbmanager.builder;

import com.github.solvevan.sqldbmanager.annotations.*;
import com.github.solvevan.sqldbmanager.exceptions.IllegalReturnTypeException;
import java.lang.reflect.*;
import java.sql.*;
import java.util.*;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.implementation.MethodDelegation;

public class DaoBuilder implements QueryInterceptor {
    /**
     * The DAO method this interceptor serves; there is one instance per method, so its annotations
     * pick the SQL path.
     */
    private final Method method;

    private DaoBuilder(Method method) {
        this.method = method;
    }

    public static <T> T build(Class<T> daoClass) {
        DynamicType.Builder<T> builder = new ByteBuddy().subclass(daoClass);
        for (Method method : daoClass.getMethods())
            builder = builder.define(method).intercept(MethodDelegation.to(new DaoBuilder(method), QueryInterceptor.class));
        try {
            // Reflective failures while loading or instantiating are rethrown unchecked.
            return builder.make().load(daoClass.getClassLoader()).getLoaded().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object intercept(Connection conn, Object... args) throws InstantiationException, SQLException,
            IllegalAccessException {
        Query query = method.getAnnotation(Query.class);
        // Without @Query each element of args is written as an entity and the update counts are
        // summed, e.g. two inserted entities give 2.
        if (query == null) {
            int rows = 0;
            for (Object entity : args)
                rows += write(conn, entity);
            return rows;
        }
        boolean list = method.getReturnType() == List.class;
        // For List<User> the element type comes from the generic argument, otherwise the raw
        // return type is used, so an int method fails the @Entity check below.
        Class<?> type = list ? (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]
                : method.getReturnType();
        if (!type.isAnnotationPresent(Entity.class))
            throw new IllegalReturnTypeException(method.toString());
        List<Object> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(conn, query.value(), args)) {
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                Object row = type.newInstance();
                for (Field field : columns(type))
                    field.set(row, resultSet.getObject(field.getAnnotation(Column.class).name()));
                rows.add(row);
            }
        }
        // Single-valued methods return the first row, or null when nothing matched.
        return list ? rows : rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Single-argument variant that turns reflective failures into SQLException.
     */
    public Object interceptSingle(Connection conn, Object object) throws SQLException {
        try {
            return intercept(conn, object);
        } catch (ReflectiveOperationException e) {
            throw new SQLException(e);
        }
    }

    private int write(Connection conn, Object entity) throws SQLException, IllegalAccessException {
        Entity table = entity.getClass().getAnnotation(Entity.class);
        Update update = method.getAnnotation(Update.class);
        Delete delete = method.getAnnotation(Delete.class);
        // Key columns come from updateBy or deleteBy when set, else from the entity's primary key.
        String[] by = update != null ? update.updateBy() : delete != null ? delete.deleteBy() : new String[0];
        List<String> keys = Arrays.asList(by.length > 0 ? by : table.primaryKey());
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field field : columns(entity.getClass()))
            values.put(field.getAnnotation(Column.class).name(), field.get(entity));
        List<Object> args = new ArrayList<>();
        for (String key : keys)
            args.add(update != null || table.isAutoIncrement() ? values.remove(key) : values.get(key));
        String sql = " WHERE " + String.join(" = ? AND ", keys) + " = ?";
        if (update != null) {
            sql = "UPDATE " + table.name() + " SET " + String.join(" = ?, ", values.keySet()) + " = ?" + sql;
            // SET values bind first, then WHERE keys: UPDATE users SET name = ? WHERE id = ? binds
            // [name, id].
            args.addAll(0, values.values());
        } else if (delete != null) {
            sql = "DELETE FROM " + table.name() + sql;
        } else {
            sql = "INSERT INTO " + table.name() + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
            // Inserts bind only the remaining column values; the key arguments gathered above are
            // dropped.
            args = new ArrayList<>(values.values());
        }
        try (PreparedStatement statement = prepare(conn, sql, args.toArray())) {
            return statement.executeUpdate();
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Only fields declared directly on the class count; setAccessible lets private fields be
        // read and written.
        for (Field field : type.getDeclaredFields())
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        return fields;
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement statement = conn.prepareStatement(sql);
        // JDBC indices start at 1; the statement is returned open, so callers must close it.
        for (int i = 0; i < args.length; i++)
            statement.setObject(i + 1, args[i]);
        return statement;
    }
}
