/*
 * Tests Cargas.Listas, which keeps black-list and white-list card numbers in tbl_tok_listanegra
 * and tbl_tok_listablanca and mirrors them on the host. Tests seed rows with Entorno.Ejecuta, call
 * Listas, and read the tables back through Tarjetas. Host state is checked indirectly: a later Add
 * that is accepted again shows the card was removed. Bulk loads and deletes return 00 on full
 * success, a message with the host code when a card is refused, and the socket error text when the
 * host does not answer. Only cards the host accepted change the tables.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

import Cargas.Listas;

public class ListasTest {

    Listas listas = new Listas();

    @Before
    public void Prepara() throws Exception {
        Entorno.Prepara();
    }

    /**
     * Card numbers come back sorted, so comparisons with Filas do not depend on insertion order.
     */
    private List<List<String>> Tarjetas(String tabla) throws Exception {
        return Entorno.Consulta("select num_tarjeta from " + tabla + " order by num_tarjeta");
    }

    /**
     * Builds one-column rows shaped like the Tarjetas result for assertEquals. Filas() with no
     * arguments is the empty list.
     */
    private List<List<String>> Filas(String... tarjetas) {
        List<List<String>> filas = new ArrayList<List<String>>();
        for (String tarjeta : tarjetas) {
            filas.add(Arrays.asList(tarjeta));
        }
        return filas;
    }

    @Test
    public void RevisaElBinYLasListas() throws Exception {
        // The bin row 411111 is a prefix of 4111110000000199 but not of 4222220000000199.
        // ExisteTarjetaEnLista is true for a card in either list.
        Entorno.Ejecuta("insert into tbl_tok_catbines values(?)", "411111");
        Entorno.Ejecuta("insert into tbl_tok_listanegra values(?)", "4111110000000101");
        Entorno.Ejecuta("insert into tbl_tok_listablanca values(?)", "4111110000000102");
        assertTrue(listas.ExisteTarjetaEnBin("4111110000000199"));
        assertFalse(listas.ExisteTarjetaEnBin("4222220000000199"));
        assertTrue(listas.ExisteTarjetaEnLista("4111110000000101"));
        assertTrue(listas.ExisteTarjetaEnLista("4111110000000102"));
        assertFalse(listas.ExisteTarjetaEnLista("4111110000000103"));
    }

    @Test
    public void LeeLasListasNegraYBlanca() throws Exception {
        Entorno.Ejecuta("insert into tbl_tok_listanegra values(?)", "4111110000000202");
        Entorno.Ejecuta("insert into tbl_tok_listanegra values(?)", "4111110000000201");
        Entorno.Ejecuta("insert into tbl_tok_listablanca values(?)", "4111110000000203");
        // The rows were inserted as 0202 then 0201 but come back sorted. After the last card comes
        // a row whose first cell is null, which marks the end of the data.
        String[][] negra = listas.CargaTarjetas();
        assertEquals("4111110000000201", negra[0][0]);
        assertEquals("4111110000000202", negra[1][0]);
        assertNull(negra[2][0]);
        String[][] blanca = listas.CargaTarjetasBlancas();
        assertEquals("4111110000000203", blanca[0][0]);
        assertNull(blanca[1][0]);
    }

    @Test
    public void InsertaYEliminaUnaTarjetaEnCadaLista() throws Exception {
        // Each insert and delete touches only its own list's table.
        listas.InsertarTarjeta("4111110000000301");
        listas.InsertarTarjetaBlanca("4111110000000302");
        assertEquals(Filas("4111110000000301"), Tarjetas("tbl_tok_listanegra"));
        assertEquals(Filas("4111110000000302"), Tarjetas("tbl_tok_listablanca"));
        listas.EliminarTarjeta("4111110000000301");
        listas.EliminarTarjetaBlanca("4111110000000302");
        assertEquals(Filas(), Tarjetas("tbl_tok_listanegra"));
        assertEquals(Filas(), Tarjetas("tbl_tok_listablanca"));
    }

    @Test
    public void GeneraLasPlantillasDeLista() throws Exception {
        // Each row holds a generated template, its expected Proc_cde and its expected RSN_CDE
        // value: Add for load templates and Del for delete templates, 05 for the black list and 10
        // for the white list.
        String[][] casos = {{listas.GeneraReglaListaNegra("user"), "Add", "05"},
            {listas.GeneraReglaListaBlanca("user"), "Add", "10"},
            {listas.GeneraReglaListaNegraEliminar("user"), "Del", "05"},
            {listas.GeneraReglaListaBlancaEliminar("user"), "Del", "10"}};
        for (String[] caso : casos) {
            Document doc = Entorno.Xml(caso[0]);
            assertEquals(caso[1], Entorno.Atributo(doc, "Message", "Proc_cde"));
            assertEquals("user", Entorno.Atributo(doc, "User", "Term"));
            assertEquals("AB12", Entorno.Atributo(doc, "FIID", "Val"));
            assertEquals("PNEG", Entorno.Atributo(doc, "App", "Val"));
            // TARXXX stands in the template where a card number goes.
            // LoQueElHostRechazaNoCambiaLasTablas replaces it with a real card to send by hand.
            assertEquals("TARXXX", Entorno.Atributo(doc, "Card", "Val"));
            assertEquals("RSN_CDE", Entorno.Atributo(doc, "Field", "name"));
            assertEquals(caso[2], Entorno.Atributo(doc, "Field", "Val"));
        }
    }

    @Test
    public void CargaYEliminaLaListaNegraEnElHost() throws Exception {
        // The reader supplies one card per line. Both cards reach the table only after the host
        // accepts them.
        assertEquals("00", listas.CargaMasivaTarjetas("user", Entorno.Archivo("4111110000000401", "4111110000000402")));
        assertEquals(Filas("4111110000000401", "4111110000000402"), Tarjetas("tbl_tok_listanegra"));

        // The table read by CargaTarjetas is fed straight back to the delete, so every listed card
        // is removed from the host and the table.
        assertEquals("00", listas.EliminaTodosTarjetas("user", listas.CargaTarjetas()));
        assertEquals(Filas(), Tarjetas("tbl_tok_listanegra"));
        // el host ya no las tiene: las acepta otra vez
        assertEquals("00", listas.CargaMasivaTarjetas("user", Entorno.Archivo("4111110000000401")));
        // Clears the host again so card 0401 does not stay in the stub for later tests, because
        // Prepara empties only the tables.
        assertEquals("00", listas.EliminaTodosTarjetas("user", listas.CargaTarjetas()));
    }

    @Test
    public void CargaYEliminaLaListaBlancaEnElHost() throws Exception {
        assertEquals("00", listas.CargaMasivaTarjetasBlanca("user", Entorno.Archivo("4111110000000501", "4111110000000502")));
        assertEquals(Filas("4111110000000501", "4111110000000502"), Tarjetas("tbl_tok_listablanca"));

        assertEquals("00", listas.EliminaTodosTarjetasBlanca("user", listas.CargaTarjetasBlancas()));
        assertEquals(Filas(), Tarjetas("tbl_tok_listablanca"));
        // The same round trip for the white list, again ending with the host cleared.
        assertEquals("00", listas.CargaMasivaTarjetasBlanca("user", Entorno.Archivo("4111110000000501")));
        assertEquals("00", listas.EliminaTodosTarjetasBlanca("user", listas.CargaTarjetasBlancas()));
    }

    @Test
    public void NoCargaTarjetasQueYaEstanEnUnaLista() throws Exception {
        // Each bulk load refuses a card already in either list. The result keeps the 00 prefix,
        // appends a note with the card, and leaves both tables as seeded. The two notes differ in
        // the case of Tarjeta, so the expected texts must match exactly.
        Entorno.Ejecuta("insert into tbl_tok_listablanca values(?)", "4111110000000601");
        Entorno.Ejecuta("insert into tbl_tok_listanegra values(?)", "4111110000000602");
        assertEquals("00   Esta tarjeta ya Existe en una lista:4111110000000601",
                listas.CargaMasivaTarjetas("user", Entorno.Archivo("4111110000000601")));
        assertEquals("00   Esta Tarjeta ya Existe en una lista:4111110000000602",
                listas.CargaMasivaTarjetasBlanca("user", Entorno.Archivo("4111110000000602")));
        assertEquals(Filas("4111110000000602"), Tarjetas("tbl_tok_listanegra"));
        assertEquals(Filas("4111110000000601"), Tarjetas("tbl_tok_listablanca"));
    }

    @Test
    public void UnHostQueNoContestaNoEsUnaCargaCompleta() throws Exception {
        // While this connection stays open the stub answers no one. Each load waits for its read
        // timeout and returns the exception text Read timed out instead of a code.
        Socket ocupado = Entorno.OcupaServidor();
        try {
            assertEquals("Read timed out", listas.CargaMasivaTarjetas("user", Entorno.Archivo("4111110000000801")));
            assertEquals("Read timed out", listas.CargaMasivaTarjetasBlanca("user", Entorno.Archivo("4111110000000802")));
        } finally {
            // Closed in finally so a failed assertion cannot leave the stub blocked for the tests
            // that follow.
            ocupado.close();
        }
        // Neither table gained a card, so a timeout is never treated as an accepted card.
        assertEquals(Filas(), Tarjetas("tbl_tok_listanegra"));
        assertEquals(Filas(), Tarjetas("tbl_tok_listablanca"));
    }

    @Test
    public void LeeListasDeMasDeDiezMilTarjetas() throws Exception {
        // seq_1_to_10001 is a MariaDB sequence of 1 through 10001, so 10001 cards from ...0001 to
        // ...10001 are inserted. The array must hold all of them at indexes 0 through 10000, plus
        // the null end row at index 10001.
        Entorno.Ejecuta("insert into tbl_tok_listanegra select 4111110000000000 + seq from seq_1_to_10001");
        // Exactly 10000 white-list cards: the last is at index 9999 and the end row at 10000.
        Entorno.Ejecuta("insert into tbl_tok_listablanca select 4111110000000000 + seq from seq_1_to_10000");
        String[][] negra = listas.CargaTarjetas();
        assertEquals("4111110000010001", negra[10000][0]);
        assertNull(negra[10001][0]);
        String[][] blanca = listas.CargaTarjetasBlancas();
        assertEquals("4111110000010000", blanca[9999][0]);
        assertNull(blanca[10000][0]);
    }

    @Test
    public void LoQueElHostRechazaNoCambiaLasTablas() throws Exception {
        // el host ya tiene esta tarjeta en su lista, pero la tabla no
        String regla = listas.GeneraReglaListaNegra("user").replace("TARXXX", "4111110000000701");
        assertEquals("00", new Tandem.Enviar().EnviarTrama(regla));
        assertEquals(" No se cargaron todas las tarjetas, Error con Servidor Tandem:01",
                listas.CargaMasivaTarjetas("user", Entorno.Archivo("4111110000000701", "4111110000000702")));
        assertEquals(Filas("4111110000000702"), Tarjetas("tbl_tok_listanegra"));

        // y la tabla tiene una que el host no
        Entorno.Ejecuta("insert into tbl_tok_listablanca values(?)", "4111110000000703");
        assertEquals(" No se eliminaron todas las tarjetas, Error con Servidor Tandem:02",
                listas.EliminaTodosTarjetasBlanca("user", listas.CargaTarjetasBlancas()));
        assertEquals(Filas("4111110000000703"), Tarjetas("tbl_tok_listablanca"));
    }
}
