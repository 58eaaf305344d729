/*
 * Listens for completed SSL handshakes and drives the server-certificate decision kept in
 * AppletSession: a first handshake stores the peer chain and either auto-accepts a certificate
 * matching the given CertificateInfo or shows a certificate window for the user. isAccepted then
 * reports readiness. Both methods are synchronized on this handler.
 */
package com.elrorio.ftpapplet;


import javax.net.ssl.SSLSession;

class SslSessionHandler implements com.elrorio.inet.f.SslSessionListener
{
    final CertificateInfo handler;
    final AppletSession   applet;

    SslSessionHandler( AppletSession applet, CertificateInfo handler )
    {
        this.applet = applet;
        this.handler = handler;
    }

    // Ready once the handshake is done and the certificate was accepted (state 1)
    // or a pending decision (state 3) has been applied.
    public synchronized boolean isAccepted()
    {
        if( AppletSession.isHandshakeDone( applet ) && AppletSession.getCertificateState( applet ) == 1 )
            return true;
        if( AppletSession.isHandshakeDone( applet ) && AppletSession.getCertificateState( applet ) == 3 )
        {
            AppletSession.applyCertificateDecision( applet );
            return true;
        }
        return false;
    }

    public synchronized void handshakeCompleted( SSLSession session )
    {
        try
        {
            AppletSession.setHandshakeDone( applet, true );
            // A non-zero state means a decision already exists, so later handshakes do not prompt
            // again.
            if( AppletSession.getCertificateState( applet ) != 0 )
                return;

            // getPeerCertificates lists the peer's own certificate first, so index 0 is the server
            // certificate; it throws if the peer was not verified, which lands in the catch and
            // disconnects.
            AppletSession.setPeerCertificates( applet, session.getPeerCertificates() );
            if( handler != null && checkHandler( handler ) )
                return;

            ProgressModel model = new ProgressModel();
            AppletSession.setCertificateWindow( applet, new FileTableModel( applet, AppletSession.getPeerCertificates( applet )[0], model ) );

            AppletSession.centerWindow( AppletSession.getCertificateWindow( applet ) );
            AppletSession.getCertificateWindow( applet ).setVisible( true );
        }
        catch( Exception e )
        {
            // Any failure above closes the transfer connection; a failing disconnect is only
            // printed.
            try
            {
                AppletSession.getFileTransfer( applet ).disconnect();
            }
            catch( com.elrorio.filetransfer.FileTransferException e1 )
            {
                e1.printStackTrace();
            }
        }
    }

    private boolean checkHandler( CertificateInfo handler )
    {
        if( handler.matches( new CertificateInfo( AppletSession.getPeerCertificates( applet )[0] ) ) )
        {
            AppletSession.setCertificateState( applet, 1 );
            return true;
        }
        return false;
    }
}
