/*
 * Keeps what answering a password prompt needs: the password provider, a logger and the prompt
 * pattern.
 */
package app.ssh.auth;

import java.util.regex.Pattern;

import app.logging.Channel;
import app.logging.ChannelFactory;
import app.ssh.password.PasswordProvider;
import app.ssh.password.PasswordResource;

public class PasswordPromptHandler
        implements ChallengeResponder
{
    // Matches prompts ending in "password:" or "Password:", optionally followed by one whitespace.
    public static final Pattern PASSWORD_PROMPT_PATTERN = Pattern.compile(".*[pP]assword:\\s?\\z", Pattern.DOTALL);
    public static final char[] EMPTY_PASSWORD = new char[0];
    public final PasswordProvider connection;
    public final Channel logger;
    /**
     * Not set by the constructor, so it starts null.
     */
    public PasswordResource channel;
    public final Pattern promptPattern;

    public PasswordPromptHandler(final PasswordProvider connection)
    {
        // For example "Enter password: " matches, since one trailing whitespace is allowed before
        // the end anchor, but "password: x" does not.
        this.promptPattern = PASSWORD_PROMPT_PATTERN;
        this.connection = connection;
        logger = ChannelFactory.getChannel(PasswordPromptHandler.class);

    }
}
