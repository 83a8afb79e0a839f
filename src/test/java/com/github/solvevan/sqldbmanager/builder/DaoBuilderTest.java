/*
 * Exercises a DAO generated by DaoBuilder against an unnamed in-memory H2 database. JUnit makes a
 * new instance per test, so each test starts from a fresh database holding the two users the
 * constructor inserts.
 */
package com.github.solvevan.sqldbmanager.builder;

import static org.junit.Assert.*;

import com.github.solvevan.sqldbmanager.annotations.*;
import com.github.solvevan.sqldbmanager.exceptions.IllegalReturnTypeException;
import java.sql.*;
import java.util.List;
import org.junit.Test;

public class DaoBuilderTest {
    @Entity(name = "users", primaryKey = "id", isAutoIncrement = true)
    public static class User {
        @Column(name = "id") long id;
        @Column(name = "name") private String name;
    }

    @Dao
    public interface UserDao {
        @Insert int insert(Connection conn, User... users);
        @Update void update(Connection conn, User user);
        @Delete(deleteBy = "name") int delete(Connection conn, User user);
        @Query("SELECT * FROM users") List<User> all(Connection conn, Object... args);
        @Query("SELECT * FROM users WHERE name = ?") User byName(Connection conn, String name);
        @Query("SELECT 1 FROM missing") int count(Connection conn, Object... args);
    }

    private final UserDao dao = DaoBuilder.build(UserDao.class);
    private final Connection conn =
            DriverManager.getConnection("jdbc:h2:mem:;INIT=CREATE TABLE users (id IDENTITY, name VARCHAR)");
    private final User a = new User(), b = new User();

    public DaoBuilderTest() throws SQLException {
        b.name = "b";
        // Ids are generated as 1 and 2, since auto-increment keeps id out of the INSERT; a keeps a
        // null name.
        assertEquals(2, dao.insert(conn, a, b));
    }

    @Test
    public void queriesEntities() {
        assertEquals(2, dao.all(conn).get(1).id);
        assertNull(dao.byName(conn, "x"));
        // int is not an @Entity type, so the call fails before any SQL runs.
        assertThrows(IllegalReturnTypeException.class, () -> dao.count(conn));
    }

    @Test
    public void writesEntities() {
        // Id 1 matches a's generated row, so WHERE id = ? hits it.
        a.id = 1;
        a.name = "c";
        dao.update(conn, a);
        assertEquals(1, dao.delete(conn, b));
        assertEquals(1, dao.byName(conn, "c").id);
    }
}
