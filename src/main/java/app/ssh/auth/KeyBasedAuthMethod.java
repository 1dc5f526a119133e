/*
 * Base for authentication methods that keep a key provider next to the method name given to
 * BaseAuthMethod.
 */
package app.ssh.auth;

public abstract class KeyBasedAuthMethod
        extends BaseAuthMethod
{

    public final net.schmizz.sshj.userauth.keyprovider.c_2 keyProvider;

    public KeyBasedAuthMethod(final String name, final net.schmizz.sshj.userauth.keyprovider.c_2 keyProvider)
    {
        super(name);
        this.keyProvider = keyProvider;
    }

}
