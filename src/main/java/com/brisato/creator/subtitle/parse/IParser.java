/*
 * Contract for turning subtitle text in a named charset, from a stream or a byte array, into a
 * list of entries.
 */
package com.brisato.creator.subtitle.parse;

import com.brisato.creator.subtitle.format.SubtitleFormat;

import java.io.InputStream;
import java.util.ArrayList;

public interface IParser
{
    public ArrayList<SubtitleFormat> parse(String charset, InputStream is);
    public ArrayList<SubtitleFormat> parse(String charset, byte[] subtitleBuf);
}
