/*
 * Each title or abstract passes through an OpenNLP pipeline: the tokenizer splits it into words,
 * the tagger gives every word a Penn part-of-speech tag, and the chunker groups the tagged words
 * into typed spans. Only NP spans reach the database. Each task loads its own models and opens its
 * own connection, so tasks share no objects. Any failure is printed and ends only this run call.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagFormat;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.Span;

/*
 * Extracts the noun phrases of the titles or abstracts whose row_id lies between start and end
 * and stores each of them with the id of its row in np_title or np_abstract.
 */
public class NPExtractorThread implements Runnable
{

    private String serverName;
    private String databaseName;
    private boolean areTitles;
    private int threadNumber;
    /**
     * start and end are both inclusive, because SQL between includes both bounds; a range that
     * matches no row inserts nothing and reports 0 phrases.
     */
    private int start;
    private int end;

    public NPExtractorThread(String serverName, String databaseName, boolean areTitles, int threadNumber, int start, int end)
    {
        this.serverName = serverName;
        this.databaseName = databaseName;
        this.areTitles = areTitles;
        this.threadNumber = threadNumber;
        this.start = start;
        this.end = end;
    }

    public void run()
    {

        // column picks the text column and also the suffix of both tables, so tmp_title.title
        // feeds np_title and tmp_abstract.abstract feeds np_abstract.
        String column = areTitles ? "title" : "abstract";
        int count = 0;

        try
        {

            // These three are not thread-safe, so every task builds its own.
            TokenizerME tokenizer = new TokenizerME(new TokenizerModel(getClass().getResourceAsStream("/en-token.bin")));
            POSTaggerME tagger = new POSTaggerME(new POSModel(getClass().getResourceAsStream("/en-pos-maxent.bin")), POSTagFormat.PENN);
            ChunkerME chunker = new ChunkerME(new ChunkerModel(getClass().getResourceAsStream("/en-chunker.bin")));

            try (Connection connection = RunNPExtractor.connect(serverName, databaseName))
            {
                PreparedStatement select = connection.prepareStatement("select id, " + column + " from tmp_" + column + " where row_id between ? and ?");
                select.setInt(1, start);
                select.setInt(2, end);
                // Prepared once and reused for every phrase of every row in the range.
                PreparedStatement insert = connection.prepareStatement("insert into np_" + column + " (id, np) values (?, ?)");
                ResultSet result = select.executeQuery();

                while (result.next())
                {
                    String[] tokens = tokenizer.tokenize(result.getString(2));
                    // The tagger gives one tag per token, which is the pairing the chunker needs;
                    // each span holds token indexes, with the end exclusive.
                    for (Span span : chunker.chunkAsSpans(tokens, tagger.tag(tokens)))
                    {
                        // Other chunk types, such as VP or PP, are skipped.
                        if (span.getType().equals("NP"))
                        {
                            insert.setInt(1, result.getInt(1));
                            // For "We present a new method." the tokens are We, present, a, new,
                            // method and the full stop, so a span from 2 to 5 joins to "a new
                            // method".
                            insert.setString(2, String.join(" ", Arrays.copyOfRange(tokens, span.getStart(), span.getEnd())));
                            insert.executeUpdate();
                            count++;
                        }
                    }
                }
            }

            // Reached only if the whole range was processed without an exception.
            System.out.println("Task " + threadNumber + ": rows " + start + " to " + end + ", " + count + " noun phrases");
        }
        catch (Exception e)
        {
            // A SQL or model-loading error ends the task with the phrases already inserted still
            // in place, because this code issues no rollback.
            e.printStackTrace();
        }

    }

}
