/*
 * Holds one verse position as book, chapter and section numbers.
 */
package net.alsavex.biblegrammar;

public class bibleObject {
	public int book;
	public int chapter;
	public int section;

    public bibleObject(int book, int chapter, int section) {
        this.book = book;
        this.chapter = chapter;
        this.section = section;
    }

}
