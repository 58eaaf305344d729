/*
 * Builds an SFTP FileTransfer from connection settings plus applet-wide values read from
 * TransferFactory. createTransfer first builds SshParameters: credentials, an optional private
 * key, a host key verifier, window and packet sizes, and a timeout. It then builds an
 * SftpConfiguration that reuses that same verifier, so the order of the two steps matters. Finally
 * it wraps both in SftpTransfer and applies the wire encoding and the transfer option and setting
 * from the applet. The steps are protected, so a subclass can replace any one stage.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.FingerprintVerifier;
import com.elrorio.ftpapplet.FtpApplet;
import com.elrorio.ftpapplet.input.ConnectionSettings;
import com.elrorio.inet.a.a.b.o;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshParameters;

import java.awt.Container;
import java.io.File;

public class SftpTransferFactory implements TransferFactory2 {

    public FileTransfer createTransfer(ConnectionSettings settings) {
        SshParameters sshParams = createSshParameters(settings);
        SftpConfiguration sftpConfig = createSftpConfiguration(sshParams, settings);
        SftpTransfer transfer = new SftpTransfer(sshParams, sftpConfig);
        // TransferFactory.applet must be set before createTransfer is called, because every stage
        // reads it.
        transfer.setWireEncoding(TransferFactory.applet.getWireEncoding());
        ((Sftp) transfer.getImplementation()).disableFileAccessLogging();
        configureTransfer(transfer);
        return transfer;
    }

    protected SshParameters createSshParameters(ConnectionSettings settings) {
        boolean enabled = TransferFactory.debugMode;
        SshParameters sshParams = new SshParameters(settings.getHost(), settings.getPort(), settings.getUsername(), settings.getPassword());
        // A null key path leaves password-only parameters, even when isUsePrivateKey returns true.
        if (enabled || settings.isUsePrivateKey()) {
            if (settings.getPrivateKeyFile() != null) {
                sshParams.setPrivateKey(new File(settings.getPrivateKeyFile()), settings.getPrivateKeyPassword());
            }
        }
        sshParams.setHostKeyVerifier(createHostKeyVerifier(settings));
        // 4194304 bytes, which is 4 MiB, is used for both the SSH channel window and the maximum
        // packet size.
        sshParams.getConnectionParameters().setWindowSize(4194304);
        sshParams.getConnectionParameters().setMaxPacketSize(4194304);
        sshParams.setReadingTimeout(0L);
        if (enabled) {
            o.a++;
        }
        return sshParams;
    }

    protected HostKeyVerifier createHostKeyVerifier(ConnectionSettings settings) {
        // A new verifier is created for each connection and bound to these settings.
        return new FingerprintVerifier(TransferFactory.applet, settings);
    }

    protected SftpConfiguration createSftpConfiguration(SshParameters sshParams, ConnectionSettings settings) {
        SftpConfiguration configuration = new SftpConfiguration();
        // Applied first, so the values set below take precedence over anything configureCommon
        // sets.
        TransferFactory.configureCommon(configuration);
        // Reads the verifier that createSshParameters stored, so both layers check host keys with
        // the same object.
        configuration.getSshConfiguration().getTransportConfiguration().setHostKeyVerifier(sshParams.getHostKeyVerifier());
        configuration.setUseAdaptiveConnection(false);
        boolean enabled = TransferFactory.debugMode;
        Container parent = TransferFactory.applet.getParentContainer();
        // The value comes from the applet when its parent container is an FtpApplet, and from the
        // settings otherwise. With debugMode, the applet's value is always used.
        if (!enabled) {
            if (parent != null && parent instanceof FtpApplet) {
                configuration.setStartSubsystemReplyNeeded(TransferFactory.applet.isStartSubsystemReplyNeeded());
            } else {
                configuration.setStartSubsystemReplyNeeded(settings.isStartSubsystemReplyNeeded());
            }
        }
        if (enabled) {
            configuration.setStartSubsystemReplyNeeded(TransferFactory.applet.isStartSubsystemReplyNeeded());
        }
        return configuration;
    }

    protected void configureTransfer(SftpTransfer transfer) {
        // Both values come from the applet, not from the per-connection settings.
        transfer.setTransferOption(TransferFactory.applet.getSftpTransferOption());
        transfer.setTransferSetting(TransferFactory.applet.getSftpTransferSetting());
    }
}
