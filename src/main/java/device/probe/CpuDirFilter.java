/*
 * Used with File.listFiles to count CPU cores; the probe argument is not used.
 */
package device.probe;

import java.io.File;
import java.io.FileFilter;

/** Accepts the cpuN folders under /sys/devices/system/cpu. */
public class CpuDirFilter implements FileFilter {

    public CpuDirFilter(DeviceProbe probe) {
    }

    @Override
    public boolean accept(File file) {
        // Matches "cpu0" or "cpu12" but not "cpufreq" or "cpuidle".
        return file.isDirectory() && file.getName().matches("cpu[0-9]+");
    }
}
