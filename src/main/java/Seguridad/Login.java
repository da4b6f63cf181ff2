package Seguridad;

import org.jasypt.util.password.BasicPasswordEncryptor;
import org.jasypt.util.password.StrongPasswordEncryptor;

public class Login {

    /**
     * Jasypt adds a random salt, so one password gives a different digest on each call. The digest
     * is SHA-256 with 100000 iterations. Returns "" on failure.
     */
    public String EncriptaClave(String pass) {
        try {
            StrongPasswordEncryptor textEncryptor = new StrongPasswordEncryptor();
            pass=textEncryptor.encryptPassword(pass);
        } catch (Exception ex) {
            System.out.println("Acme:error EncriptaClave:" + ex.getMessage());
            pass = "";
        }
        return pass;
    }

    /**
     * Any error counts as a mismatch. Digests stored before with MD5 (BasicPasswordEncryptor) still
     * compare.
     */
    public Boolean ComparaClave(String pass, String encpass) {
        boolean resp = false;
        try {
            BasicPasswordEncryptor textEncryptor = new BasicPasswordEncryptor();
            // An MD5 digest is 32 characters long; a SHA-256 one, 64.
            if (encpass.length() == 32) {
                resp=textEncryptor.checkPassword(pass, encpass);
            } else {
                resp=new StrongPasswordEncryptor().checkPassword(pass, encpass);
            }
        } catch (Exception ex) {
            System.out.println("Acme:error ComparaClave:" + ex.getMessage());
            resp = false;
        }
        return resp;
    }    
}
