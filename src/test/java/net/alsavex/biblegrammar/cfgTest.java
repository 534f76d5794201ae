/*
 * Checks cfg's number-to-Chinese text for units, tens, hundreds and the gap case 105, and that
 * bookStruct holds 66 books whose per-chapter verse counts add up to 1189 chapters and 31102
 * verses.
 */
package net.alsavex.biblegrammar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class cfgTest {
	@Test
	public void chineseNumbers() {
		int[] numbers = {1, 10, 11, 20, 21, 100, 105, 110, 119, 176};
		String[] texts = {"一", "十", "十一", "二十", "二十一", "一百", "一百零五", "一百一十", "一百一十九", "一百七十六"};
		for (int i = 0; i < numbers.length; i++) assertEquals(texts[i], cfg.chinese_number(numbers[i]));
	}

	@Test
	public void bookStructCountsEveryChapterAndVerse() {
		int chapters = 0, verses = 0;
		for (int[] book : cfg.bookStruct) {
			chapters += book.length;
			for (int count : book) verses += count;
		}
		assertEquals(66, cfg.bookStruct.length);
		assertEquals(1189, chapters);
		assertEquals(31102, verses);
		assertEquals(176, cfg.bookStruct[18][118]);
	}
}
