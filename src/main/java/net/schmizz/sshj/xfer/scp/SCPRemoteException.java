/*
 * SCP exception subtype that adds nothing to what it inherits.
 */
package net.schmizz.sshj.xfer.scp;

public class SCPRemoteException extends SCPException {}
