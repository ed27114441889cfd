package com.syvovan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import com.syvovan.TestBase;

import org.junit.Test;

/** The program started as the README says, with `start`, a mistyped word and `stop` typed. */
public class MainServerTest {

	@Test(timeout = 120000)
	public void startsEveryThreadAndStopsWithExitCodeZero() throws Exception {
		// what other tests left in the tables would be taken up by the started program
		for (String[] table : TestBase.rows("show full tables where table_type = 'BASE TABLE'")) {
			if (!table[0].equals("gate_config") && !table[0].equals("err_code")) {
				TestBase.truncate(table[0]);
			}
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-Djdbc.url=" + System.getProperty("jdbc.url"), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), MainServer.class.getName())
				.redirectErrorStream(true).start();
		try {
			startAndStop(p);
		} finally {
			p.destroyForcibly();
		}
	}

	private void startAndStop(Process p) throws Exception {
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		Writer in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
		in.write("start\n");
		in.flush();
		int monitored = 0;
		String line;
		// every thread of MainServer.start is registered; the monitor logs each once it starts
		while (monitored < 19 && (line = out.readLine()) != null) {
			assertFalse(line, line.contains("Exception"));
			if (line.contains("线程监控")) {
				monitored++;
				// repairTablesThread only schedules its daily timer and ends
				assertTrue(line, line.contains("alive = true") || line.contains("repairTablesThread alive = false"));
			}
		}
		assertEquals(19, monitored);
		in.write("help\nstop\n");
		in.flush();
		StringBuilder rest = new StringBuilder();
		while ((line = out.readLine()) != null) {
			rest.append(line).append('\n');
		}
		assertTrue(rest.toString(), rest.toString().contains("可用命令: start | stop"));
		assertTrue(rest.toString(), rest.toString().contains("-----> 程序关闭 <------"));
		assertEquals(0, p.waitFor());
	}
}
