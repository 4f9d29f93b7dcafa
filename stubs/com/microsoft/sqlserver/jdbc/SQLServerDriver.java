/*
 * Stand-in for SQL Server and its driver, built with -Pstubs: hands
 * jdbc:sqlserver://HOST:PORT;databaseName=NAME;... on to the H2 server at HOST:PORT, database NAME,
 * and rewrites "select alias = expression from", which H2 does not parse, to
 * "select expression as alias from".
 */
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class SQLServerDriver extends org.h2.Driver
{

    static
    {
        try
        {
            DriverManager.registerDriver(new SQLServerDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!url.startsWith("jdbc:sqlserver:")) return null;
        // Settings that follow the database name are dropped and the login is always sa, whereas
        // the real SQL Server driver honours the URL's other properties and credentials.
        url = url.replaceFirst("jdbc:sqlserver://([^;]*);databaseName=([^;]*).*", "jdbc:h2:tcp://$1/$2;MODE=MSSQLServer;USER=sa");
        return (Connection) wrap(super.connect(url, info), Connection.class);
    }

    private static Object wrap(Object target, Class<?> type)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) ->
        {
            if (args != null && args[0] instanceof String)
            {
                args[0] = ((String) args[0]).replaceAll("select (\\w+) = (.+?) from", "select $2 as $1 from");
            }
            try
            {
                Object result = method.invoke(target, args);
                return result instanceof Statement ? wrap(result, method.getReturnType()) : result;
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
        });
    }

}
