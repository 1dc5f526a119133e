#!/usr/bin/env python3
# Monitoring script: prints CPU, RAM and disk values as "Key = value unit" lines and the disks in an "FS = [...]" block.
import subprocess
import psutil

NAN = float("nan")


def cpu_temp():
    try:
        for entries in psutil.sensors_temperatures().values():
            if entries:
                return entries[0].current
    except Exception:
        pass
    try:
        with open("/sys/class/thermal/thermal_zone0/temp") as f:
            return int(f.read().strip()) / 1000.0
    except Exception:
        pass
    try:
        out = subprocess.check_output(["vcgencmd", "measure_temp"], stderr=subprocess.DEVNULL).decode()
        return float(out.split("=")[1].split("'")[0])
    except Exception:
        return NAN


freq = psutil.cpu_freq()
mem = psutil.virtual_memory()
mb = 1024.0 * 1024.0
gb = mb * 1024.0

print("CpuTemp = %.1f C" % cpu_temp())
print("CpuUsage = %.1f %%" % psutil.cpu_percent(interval=0.5))
print("CpuFreqCurrent = %.0f MHz" % (freq.current if freq else NAN))
print("CpuFreqMin = %.0f MHz" % (freq.min if freq else NAN))
print("CpuFreqMax = %.0f MHz" % (freq.max if freq else NAN))
print("RamTotal = %.1f MB" % (mem.total / mb))
print("RamUsed = %.1f MB" % (mem.used / mb))
print("RamFree = %.1f MB" % (mem.free / mb))
print("RamAvailable = %.1f MB" % (mem.available / mb))
print("RamPercent = %.1f %%" % mem.percent)

disks = []
for part in psutil.disk_partitions():
    try:
        usage = psutil.disk_usage(part.mountpoint)
    except Exception:
        continue
    disks.append("Mountpoint = %s\nDiskTotal = %.1f GB\nDiskUsed = %.1f GB\nDiskFree = %.1f GB\nDiskPercent = %.1f %%"
                 % (part.mountpoint, usage.total / gb, usage.used / gb, usage.free / gb, usage.percent))
print("FS = [" + ", ".join(disks) + "]")
