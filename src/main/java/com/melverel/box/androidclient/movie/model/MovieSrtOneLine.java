/*
 * One subtitle cue holding start and end positions and its text, ordered by start position for
 * sorting.
 */
package com.melverel.box.androidclient.movie.model;

/**
 * 一行字幕文本
 */

public class MovieSrtOneLine implements Comparable {

    public int startPos;
    public int endPos;
    public String text;

    public MovieSrtOneLine(int startPos, int endPos, String text) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.text = text;
    }

    public void from(MovieSrtOneLine ano) {
        this.startPos = ano.startPos;
        this.endPos = ano.endPos;
        this.text = ano.text;
    }

    public MovieSrtOneLine(MovieSrtOneLine ano) {
        from(ano);
    }

    @Override
    public int compareTo(Object ano) {
        MovieSrtOneLine other = (MovieSrtOneLine) ano;
        if (this.startPos == other.startPos) {
            return 0;
        }
        if (this.startPos > other.startPos) {
            return 1;
        }
        return -1;
    }
}
