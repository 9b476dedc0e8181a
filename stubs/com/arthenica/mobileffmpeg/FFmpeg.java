// Stand-in for mobile-ffmpeg's FFmpeg (not served here): runs the machine's ffmpeg program for real; where a command
// names no codec (no -c or -c:v), it encodes the video with mpeg4, as the library's own builds (no libx264) do.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final AtomicLong EXECUTION_ID = new AtomicLong(3000);
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    /** One string; single-quoted parts stay one argument each. */
    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(parseArguments(command), callback);
    }

    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long id = EXECUTION_ID.incrementAndGet();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int rc = run(arguments);
            main.post(() -> callback.apply(id, rc));
        }, "ffmpeg-" + id).start();
        return id;
    }

    /**
     * Only single quotes group words here, and empty quotes still give an empty argument; the
     * library's parser also groups on double quotes.
     */
    static String[] parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false, any = false;
        for (char c : command.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) args.add(current.toString());
                current.setLength(0);
                any = false;
            } else {
                current.append(c);
                any = true;
            }
        }
        if (any) args.add(current.toString());
        return args.toArray(new String[0]);
    }

    private static int run(String[] arguments) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-hide_banner");
        cmd.add("-nostdin");
        for (String a : arguments) cmd.add(a);
        if (!cmd.contains("-c") && !cmd.contains("-c:v")) cmd.addAll(cmd.size() - 1, List.of("-c:v", "mpeg4"));
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Progress lines end in \r; each may hold one "time=" value.
                for (String part : line.split("\r")) {
                    Matcher m = TIME.matcher(part);
                    StatisticsCallback callback = Config.statisticsCallbackFunction;
                    if (m.find() && callback != null) {
                        // Time comes from printed text, not from the library's native statistics:
                        // time=00:01:02.5 pads its fraction to 500, giving 62500 ms.
                        long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                                + Long.parseLong(m.group(3))) * 1000 + Long.parseLong((m.group(4) + "00").substring(0, 3));
                        callback.apply(new Statistics(ms));
                    }
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            return 1;
        }
    }
}
