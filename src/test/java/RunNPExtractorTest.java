/*
 * Starts an H2 TCP server on port 1433 in a fresh temporary directory and builds the tables from
 * schema.sql. It fills tmp_title and tmp_abstract, calls RunNPExtractor.main, and compares each np
 * table with an expected string.
 */
import static org.junit.Assert.assertEquals;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.Test;

/*
 * Runs the program as a user does, against an H2 server on the code's fixed port 1433.
 */
public class RunNPExtractorTest
{

    @Test
    public void extractsAndStoresNounPhrases() throws Exception
    {
        // With -ifNotExists, the first connection creates database np, and the temporary base
        // directory keeps every run's data apart.
        Server server = Server.createTcpServer("-tcpPort", "1433", "-ifNotExists", "-baseDir", Files.createTempDirectory("np").toString()).start();
        try (Connection connection = DriverManager.getConnection("jdbc:h2:tcp://localhost:1433/np;MODE=MSSQLServer", "sa", ""))
        {
            RunScript.execute(connection, new InputStreamReader(getClass().getResourceAsStream("/schema.sql")));
            Statement statement = connection.createStatement();
            statement.execute("insert into tmp_title (id, title) values (1, 'Noun phrase extraction from scientific titles'), (2, 'A fast parallel algorithm for sorting large arrays')");
            // One abstract and two tasks, so that one range is empty.
            statement.execute("insert into tmp_abstract (id, abstract) values (7, 'We present a new method. The method finds noun phrases in long texts.')");

            RunNPExtractor.main(new String[] { "localhost", "np", "2" });

            // Each entry is id then phrase, sorted by id and then phrase, so the order in which
            // tasks inserted rows does not matter; this ordering puts "The method" and "We" before
            // "a new method".
            assertEquals("1 Noun phrase extraction, 1 scientific titles, 2 A fast parallel algorithm, 2 large arrays", read(statement, "np_title"));
            assertEquals("7 The method, 7 We, 7 a new method, 7 long texts, 7 noun phrases", read(statement, "np_abstract"));
        }
        finally
        {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    private static String read(Statement statement, String table) throws Exception
    {
        // listagg returns one row holding one string, which is null if the table is empty.
        ResultSet result = statement.executeQuery("select listagg(concat(id, ' ', np), ', ') within group (order by id, np) from " + table);
        result.next();
        return result.getString(1);
    }

}
