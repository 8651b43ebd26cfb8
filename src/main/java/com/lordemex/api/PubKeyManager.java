/*
 * Checks TLS server certificates by pinning the leaf certificate's key. checkServerTrusted rejects
 * a null or empty chain, any key exchange type other than ECDHE_RSA, and any leaf whose encoded
 * public key differs from PUB_KEY.
 */
package com.lordemex.api;

import android.util.Base64;
import android.util.Log;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.X509TrustManager;

/**
 *
 * This class is used as the TrustManager when using an SSL/TLS Connection. It permits only certificates with the
 * expected public key.
 *
 */
public final class PubKeyManager implements X509TrustManager
{
    /**
     * Base64 of the expected key in the form that checkServerTrusted builds: the key's encoded
     * bytes with line breaks removed.
     */
    private static String PUB_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8xwxIiJGWzeUBYRnod9nQhspagPZ4oDQDhOGFnt7ZmZMRV0lkLPSqxDleTdrbu8gVaVTTxW0GKgB3N3O8l8m6htfqxbIPCH+6tbCE4Lbgd2YkUewQGGuT8ZiJYhxV+gajYp3RSce/4kI6B74a8eAqv0hGRnKhmzSFzxtUJtGJuZBsE90K6qCbDyHt+2X0ikvwvbkGsO4E2h764XEz7PCVcWvRJVzHPBMxZ0KGKUOEKZxb5bftZkxv2PBaEtnEb9DhLZ8J+3yeVu5T/1FhVzmRJ8OQMSmPZj9fNrplOfXRQqYLG6qlpL8OJD6vqfBvRER2wazmclixrs/QLAaYmTbMQIDAQAB";

    private static final String TAG = "PubKeyManager";

    public PubKeyManager()
    {
    }

    @Override
    public void checkServerTrusted( java.security.cert.X509Certificate[] chain, String authType )
        throws CertificateException
    {

        // Null or empty input raises IllegalArgumentException rather than CertificateException.
        if ( chain == null )
        {
            throw new IllegalArgumentException( "checkServerTrusted: X509Certificate array is null" );
        }

        if ( chain.length <= 0 )
        {
            throw new IllegalArgumentException( "checkServerTrusted: X509Certificate is empty" );
        }

        if ( !( null != authType && authType.equalsIgnoreCase( "ECDHE_RSA" ) ) )
        {
            throw new CertificateException( "checkServerTrusted: AuthType is not ECDHE_RSA" );
        }

        // check if the public key matches
        final RSAPublicKey publicKey = (RSAPublicKey) chain[ 0 ].getPublicKey();

        // Only chain[0], the server's own certificate, is checked, and a non-RSA key makes the
        // cast fail with ClassCastException. Base64.DEFAULT wraps its output every 76 characters,
        // so newlines are stripped before the comparison.
        final String encoded = Base64.encodeToString( publicKey.getEncoded(), Base64.DEFAULT ).replace( "\n", "" );
        final boolean expected = PUB_KEY.equalsIgnoreCase( encoded );

        Log.v( TAG, "got encoded key as " + encoded );

        if ( !expected )
        {
            throw new CertificateException( "checkServerTrusted: Expected public key: " + PUB_KEY
                + ", got public key:" + encoded );
        }
    }

    @Override
    public void checkClientTrusted( java.security.cert.X509Certificate[] xcs, String string )
    {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return null;
    }
}
