/*
 * Checks Seguridad.Login's password handling. EncriptaClave produces a salted digest that
 * StrongPasswordEncryptor also accepts. ComparaClave accepts the right password against such a
 * digest or a BasicPasswordEncryptor digest, and rejects a wrong password or a stored text that is
 * not a digest.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.jasypt.util.password.BasicPasswordEncryptor;
import org.jasypt.util.password.StrongPasswordEncryptor;
import org.junit.Test;

import Seguridad.Login;

public class LoginTest {

    @Test
    public void EncriptaYComparaLaClave() {
        Login login = new Login();
        String digesto = login.EncriptaClave("s3creta");
        assertNotEquals("s3creta", digesto);
        // The random salt makes two digests of one password differ, so stored digests can only be
        // checked through ComparaClave, never compared as strings.
        assertNotEquals(digesto, login.EncriptaClave("s3creta"));
        assertTrue(login.ComparaClave("s3creta", digesto));
        // el digesto es SHA-256, y los MD5 guardados antes siguen sirviendo
        assertTrue(new StrongPasswordEncryptor().checkPassword("s3creta", digesto));
        assertTrue(login.ComparaClave("s3creta", new BasicPasswordEncryptor().encryptPassword("s3creta")));
        assertFalse(login.ComparaClave("otra", new BasicPasswordEncryptor().encryptPassword("s3creta")));
    }

    @Test
    public void RechazaOtraClaveYUnDigestoQueNoLoEs() {
        Login login = new Login();
        assertFalse(login.ComparaClave("otra", login.EncriptaClave("s3creta")));
        // A malformed stored value yields false rather than an exception.
        assertFalse(login.ComparaClave("s3creta", "no es un digesto"));
    }
}
