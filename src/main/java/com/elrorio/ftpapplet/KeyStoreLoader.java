/*
 * Loads a key store chosen through a KeyStoreCallback and hands it to TransferFactory. initialize
 * clears the dialog's path and password and registers this object as its handler. loadKeyStore
 * checks that a path was given, then reads the store through a FailoverKeyStoreSource built from
 * the file and two typed sources using the entered password. It checks that every key entry opens
 * with that password, installs the store and closes the dialog. An unrecoverable key shows the
 * invalid-password message, and any other failure shows an error.
 */
package com.elrorio.ftpapplet;

import com.elrorio.d.stream.FileSource;
import com.elrorio.util.keystore.io.source.TypedKeyStoreSource;
import com.elrorio.keystore.io.FailoverKeyStoreSource;
import com.elrorio.ftpapplet.transfer.TransferFactory;

import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;

public class KeyStoreLoader implements KeyStoreHandler
{
	/**
	 * Used by initialize; loadKeyStore and cancelLoad act on the callback passed to them.
	 */
	private final KeyStoreCallback dialog;

	public KeyStoreLoader(final KeyStoreCallback dialog) {
		this.dialog = dialog;
	}

	public void initialize() {
		dialog.setKeyStorePath("");
		dialog.setPassword("");
		dialog.setHandler(this);
	}

	public void loadKeyStore(final KeyStoreCallback dialog) {
		// An empty path shows the missing-path message and stops before any file is read.
		if (!isPasswordValid(dialog)) {
			return;
		}
		final char[] keyStorePassword = dialog.getPassword();
		try {
			final String strPwd = new String(keyStorePassword);
			// The same password string is given to the failover source and to both typed sources;
			// storeParams supplies their two store types.
			final FailoverKeyStoreSource store = new FailoverKeyStoreSource(new FileSource(dialog.getKeyStorePath()), strPwd, new TypedKeyStoreSource(storeParams[0], null, strPwd), new TypedKeyStoreSource(storeParams[1], null, strPwd));
			final KeyStore ks = store.read();
			// getKey throws UnrecoverableKeyException when a key's password differs from the store
			// password, and the catch below turns that into the invalid-password message.
			unlockKeys(ks, keyStorePassword);
			// The store is installed only after every key has opened, so a store with an
			// unreadable key never reaches TransferFactory.
			TransferFactory.setKeyStore(ks, keyStorePassword);
			dialog.close();
		} catch (final UnrecoverableKeyException uke) {			
			dialog.showInvalidPassword();
		} catch (final Exception ex) {		
			dialog.showError(ex);			
		}
	}

	/**
	 * Cancelling closes the dialog and leaves TransferFactory unchanged.
	 */
	public void cancelLoad(final KeyStoreCallback dialog) {
		dialog.close();
	}

	private boolean isPasswordValid(final KeyStoreCallback dialog)
	{
		boolean c = AppletSession.flowFlag;
		
		int pwd_len = dialog.getKeyStorePath().length();
		
		
			
		if(!c)
		{
			if (pwd_len == 0)
			{
				dialog.showMissingPath();
				return false;
			}
			// Once the path is known to be non-empty, pwd_len is forced to 1, so the bit test
			// below returns true.
			pwd_len = 1;
		}
	
		return (pwd_len&1) != 0;
		
	}
	/**
	 * Store type names for the two TypedKeyStoreSource arguments, built once at class load by the
	 * position-keyed XOR loops below.
	 */
	private static final String[] storeParams ;
	static {
		String[] temp = new String[2];
		char[] tmp = "".toCharArray();
		int length = tmp.length;
				
		for(int i = 0; length >i; i++)
		{
			tmp[i] = (char)(tmp[i] ^ 
					(char)(i%5 == 0? '>' :
						(i%5 == 1 ? 'o' :
							(i%5 == 2 ? 'Q': 
								(i%5 == 3 ? '\u0015':'V')))));
		}
		
		String temp2 = new String(tmp).intern();
		temp[0] = temp2;
		tmp = "".toCharArray();
		
		length = tmp.length;
		
		for(int i = 0; length >i; i++)
		{
			tmp[i] = (char)(tmp[i] ^ 
					(char)(i%5 == 0? '>' :
						(i%5 == 1 ? 'o' :
							(i%5 == 2 ? 'Q': 
								(i%5 == 3 ? '\u0015':'V')))));
		}
		
		temp2 = new String(tmp).intern();
		temp[1] = temp2;
		
		storeParams = temp;
		
	}
		
	/**
	 * Calls getKey on each key entry only to trigger its exception, and discards the result.
	 * Certificate-only entries are skipped because they hold no key.
	 */
	private void unlockKeys(final KeyStore keyStore, final char[] password) throws Exception {
		boolean f = AppletSession.flowFlag;
		
		final Enumeration nameEnum = keyStore.aliases();
		while (nameEnum.hasMoreElements()) {
			final String alias = (String) nameEnum.nextElement();
			if(!f) {
				if(keyStore.isKeyEntry(alias))
				{
					keyStore.getKey(alias, password);
				}
			} else 
				keyStore.getKey(alias, password);
			if(f) break;
		}
	}
}
