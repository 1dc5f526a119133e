/*
 * Marker interface with no members, implemented by the password prompt handler.
 */
package app.ssh.auth;

public interface ChallengeResponder
{
}
