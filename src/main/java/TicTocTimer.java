/*
 * Measures elapsed wall-clock time: the constructor or tic() stores a start, toc() stores an end,
 * and getMinutesString() reports their difference in minutes.
 */
import java.text.DecimalFormat;

/*
 * Timer function similar to tic() and toc() in Matlab.
 */
public class TicTocTimer
{

    private long tic;
    private long toc;
    private DecimalFormat minutesFormat = new DecimalFormat("#.##");

    public TicTocTimer()
    {
        tic = System.currentTimeMillis();
        // Starting toc equal to tic makes getMinutesString() report 0 until toc() is called.
        toc = tic;
    }

    public void tic()
    {
        tic = System.currentTimeMillis();
    }

    public void toc()
    {
        toc = System.currentTimeMillis();
    }

    public String getMinutesString()
    {
        // Milliseconds become minutes with at most two decimals, so 90000 ms gives "1.5".
        return minutesFormat.format(((toc - tic) / 1000.0) / 60.0);
    }

}
