// Raspberry Pi stand-in (test support): an SSH server on 127.0.0.1 playing the Pi that the app's SSH jobs talk to.
package pi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.PublicKey;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.apache.sshd.common.file.FileSystemFactory;
import org.apache.sshd.common.file.root.RootedFileSystem;
import org.apache.sshd.common.file.root.RootedFileSystemProvider;
import org.apache.sshd.common.file.root.RootedPath;
import org.apache.sshd.common.session.SessionContext;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * A Raspberry Pi over SSH (Apache MINA SSHD): password and public-key login, exec, shell (pty accepted) and SFTP.
 *
 * <p>Start: {@code PiStandIn pi = new PiStandIn("raspberrypw")} (fresh temp state folder, deleted by stop()) or
 * {@code new PiStandIn(folder, "raspberrypw")}; users root and pi get that password. Then {@code pi.port},
 * {@code pi.state}, {@link #fingerprint()} (as sshj shows it), {@link #password}, {@link #authorize},
 * {@link #file} and {@link #stop()}.
 *
 * <p>The state folder is the Pi's "/": SFTP serves it as the root, starting in the user's home. Device state
 * lives there as plain files: home/pi and root (the homes, from etc/passwd), etc/passwd, etc/group,
 * etc/passwords (user:password, for login and sudo), etc/os-release, etc/hostname, etc/ssh/ssh_host_key
 * (made once per folder), tmp, dev, sys/..., power (bin/shutdown's requests), and whatever tools and tests put.
 * A new folder gets a board: sys/class/gpio/export and unexport (bin/tee exports), sys/class/thermal/thermal_zone0/
 * temp, sys/devices/system/cpu/cpu0/cpufreq/scaling_{cur,min,max}_freq and hw/volts. hw/ holds the parts a Pi has
 * no file for, each described where it is read: hw/camera (bin/vcgencmd), hw/dht/PIN (python/RPi/GPIO.py), hw/i2c-1/ADDR
 * (python/smbus.py), hw/sense-hat/ (python/sense_hat.py), hw/wol-port (bin/wakeonlan).
 *
 * <p>exec and shell run this machine's bash in the user's home with PATH = stubs/pi/bin (or the property
 * pi.bin) then /usr/local/bin:/usr/bin:/bin (no sbin), HOME, USER, LOGNAME, PI_STATE = the state folder and
 * PYTHONPATH = stubs/pi/python (or pi.python), BASH_ENV = stubs/pi/bash_env (also run by the shell). Before bash
 * sees a command (or a typed shell line) every absolute path in it is mapped by {@link #map}:
 * <ul>
 * <li>/bin, /sbin, /usr/bin, /usr/sbin, /usr/local/bin, /usr/local/sbin, /opt/vc/bin + a tool in bin/ → that tool;
 * <li>/sys/class/gpio, /sys/class/thermal, /sys/bus/w1, /proc/device-tree, /dev/video*, /dev/i2c-*,
 *     /etc/os-release, /etc/hostname, /etc/passwd, /etc/group, /etc/passwords, /etc/sudoers, /etc/ssh, /opt/vc,
 *     /proc/cpuinfo when the state folder holds one (the Pi's Model, Serial ...),
 *     any other /sbin or /usr/sbin path, and every path outside /bin /usr /lib* /etc /var /proc /sys /dev /run
 *     /srv /opt (so /home, /root, /tmp, /boot, the app's own folder ...) → the same path in the state folder;
 * <li>the rest (/usr/bin/python3, /dev/null, /proc/meminfo ...) stays this machine's.
 * </ul>
 * In the output the state folder's path is cut back to the Pi path (echo $HOME gives /home/pi) and bin/ shows
 * as /usr/bin. A lone "/" is not mapped. After a shutdown or reboot "now" the sessions drop; the server stays up.
 */
public class PiStandIn {
    static final File BIN = new File(System.getProperty("pi.bin", "stubs/pi/bin")).getAbsoluteFile();
    static final File PYTHON = new File(System.getProperty("pi.python", "stubs/pi/python")).getAbsoluteFile();
    static final Pattern TOKEN = Pattern.compile("(?<![^\\s'\"=<>(;|&`:])/[\\w.+@-][^\\s'\"<>;|&()`$\\\\]*");
    static final Pattern TOOL_DIR = Pattern.compile("/(usr/)?(local/)?s?bin|/opt/vc/bin");
    static final Pattern SBIN = Pattern.compile("/(usr/)?(local/)?sbin/.*");
    static final Pattern HOST = Pattern.compile("/(bin|usr|lib\\w*|etc|var|proc|sys|dev|run|srv|opt)(/.*)?");
    static final Pattern PI = Pattern.compile("/(sys/class/gpio|sys/class/thermal|sys/bus/w1|proc/device-tree|opt/vc"
            + "|etc/(os-release|hostname|passwd|group|passwords|sudoers|ssh))([/*].*)?|/dev/(video|i2c-).*");

    /** What the shell's bash says after a Ctrl-C, having no terminal to restore: not shown. */
    static final Pattern TCSETATTR = Pattern.compile("bash: \\[\\d+: \\d+ \\(\\d+\\)\\] tcsetattr: Inappropriate ioctl for device\n");

    public final File state;
    public final int port;
    private final boolean temp;
    private final SshServer sshd = SshServer.setUpDefaultServer();
    private long powerSeen;

    public PiStandIn(String password) throws IOException {
        this(null, password);
    }

    public PiStandIn(File folder, String password) throws IOException {
        temp = folder == null;
        state = (temp ? Files.createTempDirectory("pi-state").toFile() : folder).getAbsoluteFile();
        if (!new File(state, "etc/passwd").exists()) {
            write("etc/passwd", "root:x:0:0:root:/root:/bin/bash\npi:x:1000:1000:,,,:/home/pi:/bin/bash\n", false);
            write("etc/group", "root:x:0:\nadm:x:4:pi\nsudo:x:27:pi\nvideo:x:44:pi\npi:x:1000:\n"
                    + "gpio:x:997:pi\ni2c:x:998:pi\nspi:x:999:pi\n", false);
            write("etc/hostname", "raspberrypi\n", false);
            write("etc/os-release", "PRETTY_NAME=\"Raspbian GNU/Linux 11 (bullseye)\"\nNAME=\"Raspbian GNU/Linux\"\n"
                    + "VERSION_ID=\"11\"\nVERSION=\"11 (bullseye)\"\nVERSION_CODENAME=bullseye\nID=raspbian\nID_LIKE=debian\n", false);
            for (String dir : new String[]{"home/pi", "root", "tmp", "dev"}) new File(state, dir).mkdirs();
            write("sys/class/gpio/export", "", false);
            write("sys/class/gpio/unexport", "", false);
            write("sys/class/thermal/thermal_zone0/temp", "45000\n", false);
            write("sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "600000\n", false);
            write("sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq", "600000\n", false);
            write("sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq", "1500000\n", false);
            write("hw/volts", "1.2000\n", false);
        }
        new File(state, "power").createNewFile();
        powerSeen = new File(state, "power").length();
        if (password != null) {
            password("root", password);
            password("pi", password);
        }
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(state, "etc/ssh/ssh_host_key").toPath()));
        sshd.setPasswordAuthenticator((user, pw, session) -> pw.equals(passwords().get(user)));
        sshd.setPublickeyAuthenticator(this::keyAllowed);
        sshd.setCommandFactory((channel, command) -> new Run(command));
        sshd.setShellFactory(channel -> new Run(null));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new FileSystemFactory() {
            public Path getUserHomeDir(SessionContext session) {
                return null;
            }

            public FileSystem createFileSystem(SessionContext session) throws IOException {
                String home = piHome(session.getUsername());
                return new RootedFileSystem(new RootedFileSystemProvider(), state.toPath(), Map.of()) {
                    @Override
                    public RootedPath getDefaultDir() {
                        return getPath(home);
                    }
                };
            }
        });
        sshd.start();
        port = sshd.getPort();
    }

    public void stop() throws IOException {
        sshd.stop(true);
        if (temp) try (Stream<Path> all = Files.walk(state.toPath())) {
            all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Sets a user's password; a new user gets a passwd line, its own group and a home. */
    public void password(String user, String password) throws IOException {
        if (piHome(user) == null) {
            int id = 1000 + Files.readAllLines(new File(state, "etc/passwd").toPath()).size();
            write("etc/passwd", user + ":x:" + id + ":" + id + ":,,,:/home/" + user + ":/bin/bash\n", true);
            write("etc/group", user + ":x:" + id + ":\n", true);
            new File(state, "home/" + user).mkdirs();
        }
        StringBuilder lines = new StringBuilder();
        passwords().forEach((u, p) -> { if (!u.equals(user)) lines.append(u).append(':').append(p).append('\n'); });
        write("etc/passwords", lines + user + ":" + password + "\n", false);
    }

    /** Adds an OpenSSH public key line ("ssh-ed25519 AAAA... comment") to the user's ~/.ssh/authorized_keys. */
    public void authorize(String user, String publicKeyLine) throws IOException {
        write(piHome(user).substring(1) + "/.ssh/authorized_keys", publicKeyLine.trim() + "\n", true);
    }

    /** The host key's fingerprint as sshj gives it (MD5, "xx:xx:..."). */
    public String fingerprint() throws Exception {
        PublicKey key = sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
        return KeyUtils.getFingerPrint(BuiltinDigests.md5, key).substring("MD5:".length());
    }

    /** The state file behind a Pi path, e.g. file("/home/pi/a.txt") or file("/power"). */
    public File file(String piPath) {
        return new File(state, piPath);
    }

    /** Maps the Pi's absolute paths in a command to the stand-in's (see the table above). */
    public String map(String command) {
        Matcher m = TOKEN.matcher(command);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String p = m.group(), dir = p.substring(0, p.lastIndexOf('/')), name = p.substring(p.lastIndexOf('/') + 1);
            if (p.equals(state.getPath()) || p.startsWith(state.getPath() + "/") || p.startsWith(BIN.getPath() + "/")) continue;
            if (TOOL_DIR.matcher(dir).matches() && new File(BIN, name).isFile()) p = BIN.getPath() + "/" + name;
            else if (!HOST.matcher(p).matches() || PI.matcher(p).matches() || SBIN.matcher(p).matches()
                    || p.equals("/proc/cpuinfo") && new File(state, p).exists()) p = state.getPath() + p;
            m.appendReplacement(out, Matcher.quoteReplacement(p));
        }
        return m.appendTail(out).toString();
    }

    private Map<String, String> passwords() {
        Map<String, String> map = new java.util.LinkedHashMap<>();
        try {
            for (String l : Files.readAllLines(new File(state, "etc/passwords").toPath())) {
                int i = l.indexOf(':');
                if (i > 0) map.put(l.substring(0, i), l.substring(i + 1));
            }
        } catch (IOException ignored) {
        }
        return map;
    }

    /** The user's home as a Pi path, from etc/passwd (null for an unknown user). */
    private String piHome(String user) {
        try {
            for (String l : Files.readAllLines(new File(state, "etc/passwd").toPath())) {
                String[] f = l.split(":");
                if (f.length > 5 && f[0].equals(user)) return f[5];
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    private boolean keyAllowed(String user, PublicKey key, ServerSession session) {
        String home = piHome(user);
        File keys = new File(state, (home == null ? "-" : home) + "/.ssh/authorized_keys");
        try {
            if (keys.exists()) for (AuthorizedKeyEntry e : AuthorizedKeyEntry.readAuthorizedKeys(keys.toPath())) {
                if (KeyUtils.compareKeys(e.resolvePublicKey(session, PublicKeyEntryResolver.IGNORING), key)) return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private void write(String path, String text, boolean append) throws IOException {
        File f = new File(state, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text, StandardOpenOption.CREATE,
                append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    }

    /** True once per new shutdown/reboot request for "now" in the power file. */
    private synchronized boolean goingDown() throws IOException {
        File f = new File(state, "power");
        if (f.length() == powerSeen) return false;
        powerSeen = f.length();
        List<String> lines = Files.readAllLines(f.toPath());
        return !lines.isEmpty() && lines.get(lines.size() - 1).endsWith(" now");
    }

    private void dropSessionsSoon() {
        start(() -> {
            Thread.sleep(200);
            sshd.getActiveSessions().forEach(s -> s.close(true));
        });
    }

    interface Job {
        void run() throws Exception;
    }

    static Thread start(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** One exec command (command != null) or an interactive shell, run by bash. */
    class Run implements Command {
        final String command;
        InputStream in;
        OutputStream out, err;
        ExitCallback exit;
        Process process;

        Run(String command) {
            this.command = command;
        }

        public void setInputStream(InputStream in) {
            this.in = in;
        }

        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        public void start(ChannelSession channel, Environment env) throws IOException {
            String user = channel.getSession().getUsername(), home = piHome(user);
            boolean shell = command == null;
            ProcessBuilder pb = new ProcessBuilder("bash", "-c", shell ? "exec bash --norc --noediting -i 2>/dev/null" : map(command));
            pb.directory(new File(state, home));
            Map<String, String> e = pb.environment();
            e.clear();
            e.put("LANG", "C.UTF-8");
            e.put("PATH", BIN + ":/usr/local/bin:/usr/bin:/bin");
            e.put("HOME", state + home);
            e.put("USER", user);
            e.put("LOGNAME", user);
            e.put("SHELL", "/bin/bash");
            e.put("PI_STATE", state.getPath());
            e.put("PYTHONPATH", PYTHON.getPath());
            e.put("PYTHONDONTWRITEBYTECODE", "1");
            e.put("BASH_ENV", new File(BIN.getParentFile(), "bash_env").getPath());
            if (shell) {
                String host = Files.readString(new File(state, "etc/hostname").toPath()).trim();
                e.put("TERM", env.getEnv().getOrDefault("TERM", "dumb"));
                e.put("PI_TTY", "1");
                e.put("PI_PS1", user + "@" + host + ":\\w" + (user.equals("root") ? "# " : " $ "));
                e.put("PROMPT_COMMAND", "exec 2>&1; . \"$BASH_ENV\"; PS1=$PI_PS1; unset PROMPT_COMMAND PI_PS1");
                pb.redirectErrorStream(true);
            }
            process = pb.start();
            Thread o = pump(process.getInputStream(), out, shell), r = pump(process.getErrorStream(), err, shell);
            PiStandIn.start(shell ? this::keys : () -> {
                try (OutputStream stdin = process.getOutputStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; stdin.flush()) stdin.write(buf, 0, n);
                }
            });
            PiStandIn.start(() -> {
                int code = process.waitFor();
                o.join();
                r.join();
                exit.onExit(code);
                if (goingDown()) dropSessionsSoon();
            });
        }

        public void destroy(ChannelSession channel) {
            if (process != null) {
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly();
            }
        }

        /** Copies bash's output to the client, with state and bin paths shown as the Pi's (and CR LF for a shell). */
        Thread pump(InputStream from, OutputStream to, boolean shell) {
            return PiStandIn.start(() -> {
                String[][] back = {{state.getPath(), ""}, {BIN.getPath(), "/usr/bin"}};
                byte[] buf = new byte[8192];
                String held = "";
                int n;
                while ((n = from.read(buf)) != -1 || !held.isEmpty()) {
                    String s = held + (n > 0 ? new String(buf, 0, n, StandardCharsets.ISO_8859_1) : "");
                    for (String[] b : back) s = s.replace(b[0], b[1]);
                    held = "";
                    for (int k = Math.min(s.length(), state.getPath().length() + BIN.getPath().length()); n != -1 && k > 0 && held.isEmpty(); k--) {
                        String tail = s.substring(s.length() - k);
                        if (back[0][0].startsWith(tail) || back[1][0].startsWith(tail)) held = tail;
                    }
                    s = s.substring(0, s.length() - held.length());
                    if (shell) s = TCSETATTR.matcher(s).replaceAll("").replace("\n", "\r\n");
                    to.write(s.getBytes(StandardCharsets.ISO_8859_1));
                    to.flush();
                    if (shell && goingDown()) dropSessionsSoon();
                    if (n == -1) break;
                }
            });
        }

        /** A small line discipline for the shell: echoes keys, edits the line, maps it, and hands it to bash on Enter. */
        void keys() throws IOException {
            OutputStream sh = process.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b, esc = 0;
            boolean cr = false;
            while ((b = in.read()) != -1) {
                boolean afterCr = cr;
                cr = b == '\r';
                if (esc == 1) esc = b == '[' || b == 'O' ? 2 : 0;
                else if (esc == 2) esc = b >= 0x40 && b <= 0x7e ? 0 : 2;
                else if (b == 27) esc = 1;
                else if (b == '\n' && afterCr) continue;
                else if (b == '\r' || b == '\n') {
                    echo("\r\n");
                    sh.write((map(line.toString(StandardCharsets.UTF_8)) + "\n").getBytes(StandardCharsets.UTF_8));
                    sh.flush();
                    line.reset();
                } else if (b == 127 || b == 8) {
                    byte[] l = line.toByteArray();
                    int i = l.length - 1;
                    while (i > 0 && (l[i] & 0xc0) == 0x80) i--;
                    if (i < 0) continue;
                    line.reset();
                    line.write(l, 0, i);
                    echo("\b \b");
                } else if (b == 3) {
                    echo("^C\r\n");
                    line.reset();
                    for (ProcessHandle child : process.children().toArray(ProcessHandle[]::new))
                        new ProcessBuilder("kill", "-INT", String.valueOf(child.pid())).start();
                } else if (b == 4) {
                    if (line.size() == 0) sh.close();
                } else if (b >= 32 || b == '\t') {
                    line.write(b);
                    out.write(b);
                    out.flush();
                }
            }
            sh.close();
        }

        void echo(String s) throws IOException {
            out.write(s.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
