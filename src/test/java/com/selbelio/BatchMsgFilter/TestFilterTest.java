package com.selbelio.BatchMsgFilter;

import static org.junit.Assert.assertEquals;

import com.syvovan.TestBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import net.sf.ehcache.CacheManager;

import org.junit.Test;

/** TestFilter.main shows the count of one message climb to batch_number (10, gateConfig.properties). */
public class TestFilterTest extends TestBase {

	@Test
	public void showsTheCountClimb() throws Exception {
		// the context's mass check holds the one CacheManager's cache "0", which the filter adds anew
		CacheManager.getInstance().removeCache("0");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TestFilter.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		List<String> lines = Arrays.asList(printed.toString("UTF-8").split("\\R"));
		assertEquals(Arrays.asList("null", "null", "null", "null", "null", "null", "null", "null", "null"), lines.subList(0, 9));
		assertEquals(Arrays.asList("content1", "10", "10", "99", "0", "null", "null", "null"), lines.subList(10, 18));
	}
}
