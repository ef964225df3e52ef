/*
 * Hashes a password with SHA-256 after a fixed salt and compares candidate passwords against a
 * stored hash. The constructor's string plays two roles: createHashedCode treats it as plain text
 * and returns its Base64 hash, while verifyCodes treats it as such a Base64 hash and hashes its
 * argument to match against it. So one instance built from a plain password produces the hash, and
 * a second instance built from that output verifies later input.
 */
package gr.mivilin.extras;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Provides security for sensitive data like Passwords. Provides a way of creating hashed codes and checking
 * them against input codes.
 *
 */
public class SecureRSAHashing {


    /** String used to create a simple salt.*/
    private static String SALT_STRING  = "salt-placeholder";

    /**Password / Code to create hashed code from.*/
    private String password;

    /**
     * SecureRSAHashing Constructor. To be used with hashed codes verification.
     * @param password: The plain password / code which will be used to check against a hashed password / code.
     */
    public SecureRSAHashing(String password){
        this.password = password;
    }

    /**
     * Provides a Hashed code (byte[]) from an input password and salt.
     *
     * @param password: The plain text password / code to be used in hashed code creation (SHA-256)
     * @param salt: The salt to be used in hashed code creation.
     * @return A byte[] with the hashed code.
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.io.UnsupportedEncodingException
     */
    private byte[] getHash(String password, byte[] salt)  throws NoSuchAlgorithmException,
            UnsupportedEncodingException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        digest.update(salt);//update digest with salt
        return digest.digest(password.getBytes("UTF-8"));//return hash of salt + password
    }


    /**
     * Provides a Hashed code (SHA-256) from predefined password and salt.
     * @return A base64 encoded string with the hashed password / code.
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.io.UnsupportedEncodingException
     */
    public String createHashedCode()  throws NoSuchAlgorithmException,
            UnsupportedEncodingException
    {
        // The salt bytes are the Base64 text of SALT_STRING, not its raw UTF-8 bytes; verifyCodes
        // derives it the same way, and any change to one side alone makes every comparison fail.
        byte[] salt = Base64.encode(SALT_STRING.getBytes("UTF-8"), Base64.DEFAULT);
        byte[] hashed = getHash(this.password , salt);
        return Base64.encodeToString(hashed, Base64.DEFAULT);
    }


    /**
     * Creates a Hashed code from the input password and compares it to the input hashed code of
     * the SecureRSAHashing class.
     *
     * @param password: The plain text password / code to be used to create hashed code.
     *
     * @return TRUE if the created hashed code is the same with the predefined code.
     * @throws java.io.UnsupportedEncodingException
     * @throws java.security.NoSuchAlgorithmException
     */
    public boolean verifyCodes(String password) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        byte[] salt = Base64.encode(SALT_STRING.getBytes("UTF-8"), Base64.DEFAULT);
        byte[] hashed = getHash(password , salt);

        // Decodes the stored hash back to its SHA-256 bytes and compares them byte by byte with
        // the fresh hash; lengths must match too.
        return Arrays.equals(hashed, Base64.decode(this.password, Base64.DEFAULT));
    }

}
