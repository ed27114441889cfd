/*
 * Runs BiFileWriteThread.main and checks that the last line it prints is 1000.
 */
package com.syvovan.threads.out;

import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;

import org.junit.Test;

/** BiFileWriteThread.main prints bi.timeInterval from the program's context. */
public class BiFileWriteThreadMainTest {

	@Test
	public void printsTheInterval() {
		String printed = TestBase.printedBy(() -> BiFileWriteThread.main(new String[0]));
		// Drops everything up to the last newline, so only the final printed line is compared.
		assertEquals("1000", printed.trim().replaceAll("(?s).*\n", ""));
	}
}
