/*
 * Exercises the two send paths against the stub host that Entorno starts: EnviarTrama for one
 * request, and the Operacion.Enviar methods that push one profile template to each card in a list.
 * The assertions fix the codes callers see: 00 when accepted, 01 when adding what the host already
 * holds, 02 when deleting what it lacks, TIMEOUT or 100 for an oversized request, and an exception
 * once the host process is gone. The stub keeps its state across tests, while Prepara only empties
 * the tables.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import Tandem.Reglas;

public class EnviosTest {

    Tandem.Enviar tandem = new Tandem.Enviar();
    Operacion.Enviar operacion = new Operacion.Enviar();
    Reglas reglas = new Reglas();

    @Before
    public void Prepara() throws Exception {
        // Runs before every test. It restarts the stub if a test stopped it, which
        // SinHostLasLlamadasFallan does.
        Entorno.Prepara();
    }

    @Test
    public void EnviaUnaSolicitudYDevuelveElCodigo() throws Exception {
        // The Add is followed by its Del so the giro does not stay in the stub, which outlives
        // this test.
        assertEquals("00", tandem.EnviarTrama(reglas.GeneraReglaGrupoGiro("E1", "5411", "user")));
        assertEquals("00", tandem.EnviarTrama(reglas.GeneraReglaEliminarGiro("E1", "5411", "user")));
    }

    @Test
    public void EnviaUnaPlantillaAVariasTarjetas() throws Exception {
        ArrayList tarjetas = new ArrayList(Arrays.asList("4111110000000011", "4111110000000012"));
        String pos = reglas.GeneraReglaPOSTarjetas("G1", "", "150", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "user");
        // One request is sent per card, so this single 00 covers both cards.
        assertEquals("00", operacion.EnviarReglaPos(pos, tarjetas));
        // el host rechaza el Del de un perfil que no tiene, asi que este 00 dice que los guardo
        assertEquals("00", operacion.EnviarEliminarReglaPos(reglas.GeneraReglasVaciasPOSTarjetaEliminar("user"), tarjetas));
        assertEquals("00", operacion.EnviarEliminarReglaAtm(reglas.GeneraReglasVaciasATMTarjeta("user"), tarjetas));
    }

    @Test
    public void DevuelvenElCodigoDeRechazoDelHost() throws Exception {
        // The first Add of M1 is accepted and the repeat is refused with 01. Deleting M9, which
        // was never added, gives 02.
        assertEquals("00", tandem.EnviarTrama(reglas.GeneraReglaGrupoModo("E2", "M1", "user")));
        assertEquals("01", tandem.EnviarTrama(reglas.GeneraReglaGrupoModo("E2", "M1", "user")));
        assertEquals("02", tandem.EnviarTrama(reglas.GeneraReglaEliminarModo("E2", "M9", "user")));

        ArrayList tarjetas = new ArrayList(Arrays.asList("4111110000000021"));
        String eliminar = reglas.GeneraReglasVaciasPOSTarjetaEliminar("user");
        // A card with no profile gives 02 from all three senders, including EnviarReglaPos,
        // because the template sent is a Del.
        assertEquals("02", operacion.EnviarEliminarReglaPos(eliminar, tarjetas));
        assertEquals("02", operacion.EnviarReglaPos(eliminar, tarjetas));
        assertEquals("02", operacion.EnviarEliminarReglaAtm(eliminar, tarjetas));

        // un rechazo no se pierde porque la tarjeta siguiente si se acepte
        ArrayList otra = new ArrayList(Arrays.asList("4111110000000022"));
        // Card 0022 now holds a profile, so the list below has a refused card first and an
        // accepted card second.
        assertEquals("00", operacion.EnviarReglaPos(reglas.GeneraReglasVaciasPOSTarjeta("user"), otra));
        tarjetas.add("4111110000000022");
        assertEquals("02", operacion.EnviarEliminarReglaPos(eliminar, tarjetas));
    }

    @Test
    public void UnaSolicitudQueNoCabeEnLaTramaDevuelveTimeout() throws Exception {
        // 70000 characters are more than one request can carry. EnviarTrama reports TIMEOUT, while
        // EnviarReglaPos reports 100.
        char[] larga = new char[70000];
        Arrays.fill(larga, 'x');
        assertEquals("TIMEOUT", tandem.EnviarTrama(new String(larga)));
        assertEquals("100", operacion.EnviarReglaPos(new String(larga), new ArrayList(Arrays.asList("1"))));
    }

    @Test
    public void SinHostLasLlamadasFallan() throws Exception {
        // With the stub stopped, every connection fails. The next test's Prepara starts it again.
        Entorno.DetieneServidor();
        ArrayList tarjetas = new ArrayList(Arrays.asList("4111110000000031"));
        String regla = reglas.GeneraReglasVaciasPOSTarjeta("user");
        assertThrows(Exception.class, () -> tandem.EnviarTrama(regla));
        assertThrows(Exception.class, () -> operacion.EnviarReglaPos(regla, tarjetas));
        assertThrows(Exception.class, () -> operacion.EnviarEliminarReglaPos(regla, tarjetas));
        assertThrows(Exception.class, () -> operacion.EnviarEliminarReglaAtm(regla, tarjetas));
    }
}
