package com.syvovan.threads.out;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Job 28: BiFileWriteThread.main prints bi.timeInterval from the program's context. */
public class BiFileWriteThreadMainTest {

	@Test
	public void printsTheInterval() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			BiFileWriteThread.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("1000", printed.toString().trim().replaceAll("(?s).*\n", ""));
	}
}
