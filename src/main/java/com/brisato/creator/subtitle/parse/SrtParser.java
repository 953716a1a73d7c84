/*
 * Turns SRT-style subtitle text into Srt entries, read either from a stream or from a byte buffer
 * decoded with the given charset. Both parse methods buffer non-empty lines joined by "@" and
 * treat an empty line as the end of a block. Blocks of three or more lines go to doParse, which
 * takes the times from the second line and the body from the rest. parseSubtitleTime converts one
 * time stamp to milliseconds.
 */
package com.brisato.creator.subtitle.parse;

import com.brisato.creator.subtitle.format.Srt;
import com.brisato.creator.subtitle.format.SubtitleFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SrtParser implements IParser
{
    /**
     * Precondition: lines has at least three elements, and the first one is never read. The new
     * entry is appended to subs.
     */
    private void doParse(String[] lines, ArrayList<SubtitleFormat> subs)
    {
        SubtitleFormat sub = new Srt();

        // times line
        String timeline = lines[1].replace(" ", "");
        int op = 0;
        int ep = 0;

        // Spaces were stripped above, so "01 : 02 : 03,450" still matches. The first match sets
        // the begin time and the second sets the end time; with no match, neither is set.
        Pattern pattern = Pattern.compile("\\d+:\\d+:\\d+,\\d+");
        Matcher matcher = pattern.matcher(timeline);

        if (matcher.find())
        {
            op = matcher.start();
            ep = matcher.end();

            sub.setBeginTime(parseSubtitleTime(timeline.substring(op, ep)));

            if (matcher.find())
            {
                op = matcher.start();
                ep = matcher.end();

                sub.setEndTime(parseSubtitleTime(timeline.substring(op, ep)));
            }
        }

        StringBuilder sb = new StringBuilder();
        // Body lines are joined with "\n" and get no trailing newline, so "Hello" and "World" give
        // "Hello\nWorld".
        for (int i = 2, len = lines.length; i < len; i++) 
        {
            if (i < len - 1)
            {
                sb.append( lines[i] ).append( "\n" );
            } 
            else 
            {
                sb.append( lines[i] );
            }
        }

        sub.setBody( sb.toString() );
        subs.add(sub);
    }

    /**
     * Swaps the comma for a colon and splits the stamp into hours, minutes, seconds and fraction.
     * For example, "01:02:03,45" gives 3600000 + 120000 + 3000 + 450 = 3723450 ms. Fewer than four
     * fields or a non-number is printed, and 0 is returned.
     */
    private int parseSubtitleTime(String timelinestr)
    {
        int time = 0;
        String[] times = timelinestr.replace(",", ":").split(":");
        try
        {
            int millis;
            // A two-digit fraction counts as hundredths, so "45" becomes 450 ms; a fraction of any
            // other length is taken as milliseconds.
            if ( times[3].length() == 2)
            {
                millis = 10 * Integer.parseInt( times[3]);
            }
            else 
            {
                millis = Integer.parseInt( times[3]);
            }

            int hours = Integer.parseInt(times[0]) * 3600 * 1000;
            int minutes = Integer.parseInt(times[1]) * 60 * 1000 + hours;
            // only assigned once every part has parsed
            time = Integer.parseInt(times[2]) * 1000 + minutes + millis;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * A charset the platform does not support, or a read error, is printed, and the entries
     * gathered so far are returned. Closing the reader in finally also closes the given stream.
     */
    @Override
    public ArrayList<SubtitleFormat> parse(String charset, InputStream is)
    {
        BufferedReader br = null;
        ArrayList<SubtitleFormat> subs = new ArrayList<SubtitleFormat>();

        try
        {
            StringBuffer sb = new StringBuffer();
            br = new BufferedReader(new InputStreamReader(is, charset));

            String temp = "";

            while ( (temp = br.readLine() ) != null)
            {
                // An exception from one block is printed, and reading continues.
                try
                {
                    if (!temp.equals(""))
                    {
                        sb.append(temp);
                        sb.append("@");
                    }
                    else 
                    {
                        String[] lines = sb.toString().split("@");

                        // A block with fewer than three lines is dropped. This covers a block
                        // holding only an index and a time, and the empty buffer left by repeated
                        // blank lines.
                        if (lines.length < 3)
                        {
                            sb.delete(0, sb.length());
                            continue;
                        }
                        doParse(lines, subs);

                        sb.delete(0, sb.length());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Covers a final block that is not followed by a blank line.
            String[] line = sb.toString().split("@");
            if (line.length >= 3) 
            {
                doParse(line, subs);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();    
        }
        finally 
        {
            if (br != null) 
            {
                try 
                {
                    br.close();
                } 
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return subs;
    }

    /**
     * Decodes the whole buffer, then groups lines the same way the stream overload does. Here an
     * exception from doParse is not caught and reaches the caller, and an unsupported charset
     * yields an empty list.
     */
    @Override
    public ArrayList<SubtitleFormat> parse(String charset, byte[] subtitleBuf)
    {
        ArrayList<SubtitleFormat> subs = new ArrayList<SubtitleFormat>();

        try
        {
            StringBuffer sb = new StringBuffer();

            String subtitleInfo = new String(subtitleBuf, 0, subtitleBuf.length, charset);
            // CRLF, LF and CR each separate lines here. split drops trailing empty strings, so the
            // last block is handled after the loop.
            String lines2[] = subtitleInfo.split("\r\n|\r|\n");

            for (String line : lines2)
            {
                if (!line.equals("")) 
                {
                    sb.append(line);
                    sb.append("@");
                }
                else 
                {
                    String lines[] = sb.toString().split("@");
                    if (lines.length < 3)
                    {
                        sb.delete(0, sb.length());
                        continue;
                    }
                    doParse(lines, subs);
                    sb.delete(0, sb.length());
                }
            }

            String[] line = sb.toString().split("@");
            if (line.length >= 3)
            {
                doParse(line, subs);
            }
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        } 

        return subs;
    }

}
