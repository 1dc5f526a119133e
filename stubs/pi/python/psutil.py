# Raspberry Pi stand-in (test support): psutil, the calls monitoring_v11.py makes. CPU load, memory and disks are
# this machine's (/proc, statvfs); the CPU temperature and clock are the Pi's state: $PI_STATE/sys/class/thermal/
# thermal_zone0/temp (m°C) and $PI_STATE/sys/devices/system/cpu/cpu0/cpufreq/scaling_{cur,min,max}_freq (kHz).
import collections
import os
import time

_STATE = os.environ.get("PI_STATE", "")
shwtemp = collections.namedtuple("shwtemp", "label current high critical")
scpufreq = collections.namedtuple("scpufreq", "current min max")
svmem = collections.namedtuple("svmem", "total available percent used free buffers cached")
sdiskpart = collections.namedtuple("sdiskpart", "device mountpoint fstype opts")
sdiskusage = collections.namedtuple("sdiskusage", "total used free percent")


def _read(path):
    with open(_STATE + path) as f:
        return f.read().strip()


def sensors_temperatures():
    try:
        return {"cpu_thermal": [shwtemp("", int(_read("/sys/class/thermal/thermal_zone0/temp")) / 1000.0, None, None)]}
    except OSError:
        return {}


def cpu_freq():
    try:
        f = [int(_read("/sys/devices/system/cpu/cpu0/cpufreq/scaling_%s_freq" % k)) / 1000.0 for k in ("cur", "min", "max")]
    except OSError:
        return None
    return scpufreq(*f)


def _cpu_times():
    with open("/proc/stat") as f:
        t = [int(v) for v in f.readline().split()[1:9]]
    return sum(t), t[3] + t[4]


def cpu_percent(interval=None):
    total, idle = _cpu_times()
    time.sleep(interval or 0)
    total2, idle2 = _cpu_times()
    return round(100.0 * (1 - (idle2 - idle) / float(total2 - total)), 1) if total2 > total else 0.0


def virtual_memory():
    with open("/proc/meminfo") as f:
        m = dict((l.split(":")[0], int(l.split()[1]) * 1024) for l in f)
    total, free, buffers = m["MemTotal"], m["MemFree"], m.get("Buffers", 0)
    cached, avail = m.get("Cached", 0) + m.get("SReclaimable", 0), m.get("MemAvailable", free)
    used = total - free - buffers - cached
    return svmem(total, avail, round(100.0 * (total - avail) / total, 1), used if used >= 0 else total - free,
                 free, buffers, cached)


def disk_partitions(all=False):
    with open("/proc/filesystems") as f:
        real = set(l.split()[0] for l in f if not l.startswith("nodev"))
    with open("/proc/self/mounts") as f:
        mounts = [l.split()[:4] for l in f]
    return [sdiskpart(*m) for m in mounts if all or (m[0] != "none" and m[2] in real)]


def disk_usage(path):
    st = os.statvfs(path)
    total, free = st.f_blocks * st.f_frsize, st.f_bavail * st.f_frsize
    used = (st.f_blocks - st.f_bfree) * st.f_frsize
    return sdiskusage(total, used, free, round(100.0 * used / (used + free), 1) if used + free else 0.0)
