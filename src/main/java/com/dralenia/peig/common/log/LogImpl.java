package com.dralenia.peig.common.log;

import com.dralenia.common.log.ILog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Log sink of the PC: every line goes to the file peig.log in the log directory and, when the
 * console log is on, to the standard output as well. Nothing is written while logging is off.
 * The answers of the --uri and interprocess modes go to the standard output by writeStdOut.
 */
public class LogImpl extends ILog {

	private static final String FILE_NAME = "peig.log";

	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private static boolean consoleLog = false;

	private static boolean logging = false;

	/**
	 * Directory of the open log file; null while no file is open.
	 */
	private static String path = null;

	private static Writer writer = null;

	public static synchronized void setConsoleLog(boolean state) {
		consoleLog = state;
	}

	public static synchronized void setLogging(boolean state) {
		logging = state;
	}

	/**
	 * Opens dir/peig.log for appending. Setting the directory of the open file again keeps it
	 * open; a null directory only closes the current file.
	 */
	public static synchronized void setPath(String dir) {
		if (dir != null && dir.equals(path)) {
			return;
		}
		closeWriter();
		if (dir == null) {
			return;
		}
		try {
			File file = new File(dir, FILE_NAME);
			file.getAbsoluteFile().getParentFile().mkdirs();
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
			path = dir;
		} catch (IOException ex) {
			System.err.println("Log file not opened in " + dir + ": " + ex.getMessage());
		}
	}

	/**
	 * The answer channel: the text goes to the standard output whatever the log settings are.
	 */
	public static synchronized void writeStdOut(String text) {
		System.out.println(text);
		System.out.flush();
	}

	/**
	 * Closes the log file; later lines go to the console only.
	 */
	public static synchronized void finallyClose() throws IOException {
		Writer w = writer;
		writer = null;
		path = null;
		if (w != null) {
			w.close();
		}
	}

	private static void closeWriter() {
		try {
			finallyClose();
		} catch (IOException ex) {
			System.err.println("Log file not closed: " + ex.getMessage());
		}
	}

	private static synchronized int write(String level, String tag, String msg, Throwable tr) {
		if (!logging) {
			return 0;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(LocalDateTime.now().format(TIME_FORMAT)).append(' ');
		sb.append(level).append(" [").append(Thread.currentThread().getName()).append("] ");
		if (tag != null) {
			sb.append(tag).append(": ");
		}
		sb.append(msg);
		if (tr != null) {
			StringWriter trace = new StringWriter();
			tr.printStackTrace(new PrintWriter(trace));
			sb.append(System.lineSeparator()).append(trace.toString().trim());
		}
		String line = sb.toString();
		if (consoleLog) {
			System.out.println(line);
		}
		if (writer != null) {
			try {
				writer.write(line);
				writer.write(System.lineSeparator());
				writer.flush();
			} catch (IOException ex) {
				System.err.println("Log not written: " + ex.getMessage());
			}
		}
		return line.length();
	}

	@Override
	protected int v(String tag, String msg) {
		return write("V", tag, msg, null);
	}

	@Override
	protected int v(String tag, String msg, Throwable tr) {
		return write("V", tag, msg, tr);
	}

	@Override
	protected int d(String tag, String msg) {
		return write("D", tag, msg, null);
	}

	@Override
	protected int d(String tag, String msg, Throwable tr) {
		return write("D", tag, msg, tr);
	}

	@Override
	protected int i(String tag, String msg) {
		return write("I", tag, msg, null);
	}

	@Override
	protected int i(String tag, String msg, Throwable tr) {
		return write("I", tag, msg, tr);
	}

	@Override
	protected int w(String tag, String msg) {
		return write("W", tag, msg, null);
	}

	@Override
	protected int w(String tag, String msg, Throwable tr) {
		return write("W", tag, msg, tr);
	}

	@Override
	protected int e(String tag, String msg) {
		return write("E", tag, msg, null);
	}

	@Override
	protected int e(String tag, String msg, Throwable tr) {
		return write("E", tag, msg, tr);
	}

	@Override
	protected int v(String msg) {
		return write("V", null, msg, null);
	}

	@Override
	protected int v(String msg, Throwable tr) {
		return write("V", null, msg, tr);
	}

	@Override
	protected int d(String msg) {
		return write("D", null, msg, null);
	}

	@Override
	protected int d(String msg, Throwable tr) {
		return write("D", null, msg, tr);
	}

	@Override
	protected int i(String msg) {
		return write("I", null, msg, null);
	}

	@Override
	protected int i(String msg, Throwable tr) {
		return write("I", null, msg, tr);
	}

	@Override
	protected int w(String msg) {
		return write("W", null, msg, null);
	}

	@Override
	protected int w(String msg, Throwable tr) {
		return write("W", null, msg, tr);
	}

	@Override
	protected int e(String msg) {
		return write("E", null, msg, null);
	}

	@Override
	protected int e(String msg, Throwable tr) {
		return write("E", null, msg, tr);
	}
}
