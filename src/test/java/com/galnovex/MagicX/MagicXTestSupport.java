package com.galnovex.MagicX;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the activity as Android does and reads what reached the engine stand-in and the
 * plug-in stand-in through their log lines.
 */
abstract class MagicXTestSupport {
	static MagicXActivity launch()
	{
		return Robolectric.buildActivity(MagicXActivity.class).setup().get();
	}

	static List<String> log(String tag)
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
		return lines;
	}

	/** What reached the engine, only the lines that start with one of the prefixes when given. */
	static List<String> engine(String... prefixes)
	{
		List<String> lines = new ArrayList<>();
		for (String line : log("MagicXEngine"))
		{
			boolean keep = prefixes.length == 0;
			for (String prefix : prefixes) keep |= line.startsWith(prefix);
			if (keep) lines.add(line);
		}
		return lines;
	}

	/** Waits for the GL thread to hand the engine count lines that start with one of the prefixes. */
	static List<String> awaitEngine(int count, String... prefixes) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		while (engine(prefixes).size() < count && System.currentTimeMillis() < end) Thread.sleep(5);
		return engine(prefixes);
	}
}
