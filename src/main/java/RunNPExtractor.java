import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Splits the titles and abstracts into a given number of row ranges and extracts the noun phrases
 * of every range in a separate task.
 */
public class RunNPExtractor
{

    public static final String VERSION = "1.2.0";

    public static void main(String[] args) throws Exception
    {

        System.out.println("Noun Phrase Extractor DB version " + VERSION + " by Alex Sample");
        System.out.println();

        if (args.length != 3)
        {
            System.out.println("Invalid number of arguments.");
            System.exit(0);
        }

        // Read the server name.

        String serverName = args[0];

        // Read the database name.

        String databaseName = args[1];

        // Read and check the number of threads.

        int numberOfThreads = 1;

        try
        {
            numberOfThreads = Integer.parseInt(args[2]);
            // Zero and negative values are rejected here because the row split divides by
            // numberOfThreads.
            if (numberOfThreads <= 0) throw new NumberFormatException();
        }
        catch (NumberFormatException e)
        {
            System.out.println("Invalid argument: " + args[2] + ".");
            System.exit(0);
        }

        // Extract noun phrases.

        extractNPs(serverName, databaseName, numberOfThreads, true);
        // Abstracts start only after every title task has finished, because extractNPs blocks
        // until its pool terminates.
        extractNPs(serverName, databaseName, numberOfThreads, false);

    }

    /*
     * Connects to the database on the given SQL Server.
     */
    public static Connection connect(String serverName, String databaseName) throws ClassNotFoundException, SQLException
    {
        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        return DriverManager.getConnection(
                "jdbc:sqlserver://" + serverName + ":1433;" +
                "databaseName=" + databaseName + ";" +
                "integratedSecurity=true;");
    }

    /*
     * Applies natural language processing on titles or abstracts.
     * The number of titles or abstracts depends on the number of rows in the table tmp_title or tmp_abstract.
     */
    public static void extractNPs(String serverName, String databaseName, int numberOfThreads, boolean areTitles)
    {

        TicTocTimer timer = new TicTocTimer();

        try
        {

            ResultSet result;
            int count = 0;

            try (Connection connection = connect(serverName, databaseName);
                 Statement statement = connection.createStatement())
            {
                if (areTitles)
                {
                    result = statement.executeQuery("select row_count = count(*) from tmp_title");
                    // count(*) always returns exactly one row, so next() is not checked.
                    result.next();
                    count = result.getInt("row_count");
                    System.out.println("Extracting noun phrases from " + count + " titles...");
                    System.out.println();
                }
                else
                {
                    result = statement.executeQuery("select row_count = count(*) from tmp_abstract");
                    result.next();
                    count = result.getInt("row_count");
                    System.out.println("Extracting noun phrases from " + count + " abstracts...");
                    System.out.println();
                }
            }

            // The pool size follows the processor count, not numberOfThreads, so extra tasks wait
            // in the queue.
            ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

            int start;
            int end;

            // Every task gets its own range of rows (1-based, inclusive).
            for (int index = 0; index < numberOfThreads; index++)
            {
                // Ranges are contiguous and cover rows 1 to count once each, e.g. count 10 and 3
                // tasks give 1-3, 4-6, 7-10. With more tasks than rows, some ranges are empty
                // (start > end). The product index * count must fit in an int.
                start = index * count / numberOfThreads + 1;
                end = (index + 1) * count / numberOfThreads;
                executorService.execute(new NPExtractorThread(serverName, databaseName, areTitles, index + 1, start, end));
            }

            // Without shutdown, isTerminated never becomes true and the wait below never ends.
            executorService.shutdown();

            // Wait until all tasks have finished.
            while (!executorService.isTerminated())
            {
            }

            // The measured time includes the count query as well as all tasks.
            timer.toc();
            System.out.println();
            System.out.println(timer.getMinutesString() + " minutes");
            System.out.println();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

    }

}
