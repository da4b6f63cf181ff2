package Seguridad;

import org.jasypt.util.password.BasicPasswordEncryptor;

public class Login {

    /**
     * Jasypt adds a random salt, so one password gives a different digest on each call. Returns ""
     * on failure.
     */
    public String EncriptaClave(String pass) {
        try {
            BasicPasswordEncryptor textEncryptor = new BasicPasswordEncryptor();
            pass=textEncryptor.encryptPassword(pass);
        } catch (Exception ex) {
            System.out.println("Acme:error EncriptaClave:" + ex.getMessage());
            pass = "";
        }
        return pass;
    }

    /**
     * Any error counts as a mismatch.
     */
    public Boolean ComparaClave(String pass, String encpass) {
        boolean resp = false;
        try {
            BasicPasswordEncryptor textEncryptor = new BasicPasswordEncryptor();
            resp=textEncryptor.checkPassword(pass, encpass);
        } catch (Exception ex) {
            System.out.println("Acme:error ComparaClave:" + ex.getMessage());
            resp = false;
        }
        return resp;
    }    
}
