/*
 * A Robolectric shadow of ActivityManager that backs two calls with this machine's real processes.
 * getProcessMemoryInfo fills each MemoryInfo with the dirty-page totals read from
 * /proc/<pid>/smaps_rollup. killBackgroundProcesses records the package name, ends any host
 * process whose argument list is exactly that name, and then lets the base shadow do its own
 * bookkeeping. Both calls go through read, which turns a missing /proc entry into an empty string.
 */
package us.renmeto.materialtaskiller;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part that Robolectric lacks: per-process memory read from this machine's
 * /proc/<pid> (its process table stands in for the device's), and every kill recorded and
 * carried out on the process whose whole command line is the package name.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {
    /**
     * Static, so it outlives one test and must be cleared between tests, as StandInDevice's
     * constructor does; it holds the request order and keeps duplicates.
     */
    public static final List<String> killed = new ArrayList<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Only the "other" fields are set; all other MemoryInfo fields stay zero.
            infos[i].otherSharedDirty = dirtyKb(pids[i], "Shared_Dirty:");
            infos[i].otherPrivateDirty = dirtyKb(pids[i], "Private_Dirty:");
        }
        return infos;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        killed.add(packageName);
        // The process stream is collected into an array before any process is destroyed.
        for (ProcessHandle process : ProcessHandle.allProcesses().toArray(ProcessHandle[]::new)) {
            // /proc cmdline holds NUL-terminated arguments, so equality with name+"\0" matches a
            // single argument equal to the package name, and never a longer command line that
            // merely starts with it.
            if (read(process.pid(), "cmdline").equals(packageName + "\0") && process.destroy()) {
                // Waits for the exit so a reload run right after the kill no longer finds the
                // process.
                process.onExit().join();
            }
        }
        super.killBackgroundProcesses(packageName);
    }

    private static int dirtyKb(int pid, String field) {
        for (String line : read(pid, "smaps_rollup").split("\n")) {
            if (line.startsWith(field)) {
                // Keeps only the digits, so "Private_Dirty:   124 kB" gives 124.
                return Integer.parseInt(line.replaceAll("[^0-9]", ""));
            }
        }
        // Gives 0 when the field is absent, which includes the empty text of a process that has
        // ended.
        return 0;
    }

    /** The text of /proc/<pid>/<file>, or "" once the process has ended. */
    static String read(long pid, String file) {
        try {
            return new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/" + file)));
        } catch (IOException e) {
            return ""; // the process ended
        }
    }
}
