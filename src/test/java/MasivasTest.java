/*
 * Tests Cargas.Masivas, which loads and deletes a group's comercios, giros, modos, accesos, FIIDs,
 * card types and cards across the host, a data table and a log table dated by day. Loads read
 * lines of key,description. Deletes take the String[][] that select * gives for the group, ending
 * in a null row. For comercios and giros the tests show that the host is asked for each entry, and
 * that the table row and its Alta or Baja log row are written only for entries the host accepted.
 * Results are 00, 00 followed by notes for refused lines, a message with the host code, or the
 * timeout text; the giro methods throw instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import Cargas.Masivas;
import Tandem.Reglas;

public class MasivasTest {

    Masivas masivas = new Masivas();
    Reglas reglas = new Reglas();
    Tandem.Enviar tandem = new Tandem.Enviar();

    @Before
    public void Prepara() throws Exception {
        Entorno.Prepara();
    }

    // lo que select * devuelve para el grupo, con la fila vacia que marca el fin
    private String[][] Tabla(String tabla, String grupo) throws Exception {
        List<List<String>> filas = Entorno.Consulta("select * from " + tabla + " where des_grupo=?", grupo);
        // Has one row more than the query returned. That row is left null and marks the end for
        // the delete methods. Each data row becomes a three-cell array matching these three-column
        // tables.
        String[][] valor = new String[filas.size() + 1][3];
        for (int i = 0; i < filas.size(); i++) {
            valor[i] = filas.get(i).toArray(new String[3]);
        }
        return valor;
    }

    private List<List<String>> Datos(String tabla) throws Exception {
        // Rows are ordered by the second column, the key, so expected lists are written in key
        // order.
        return Entorno.Consulta("select * from " + tabla + " order by 2");
    }

    // la bitacora de hoy, por llave y accion: grupo, llave, descripcion, accion y usuario
    private List<List<String>> Bitacora(String tabla) throws Exception {
        // Takes only today's log rows, ordered by key and then by action, so Alta comes before
        // Baja for the same key. Keeping the first five columns leaves the date out of the
        // comparison.
        List<List<String>> filas = Entorno.Consulta("select * from " + tabla + " where fec_fecha=? order by 2, 4", Entorno.Hoy());
        for (int i = 0; i < filas.size(); i++) {
            filas.set(i, filas.get(i).subList(0, 5));
        }
        return filas;
    }

    private List<String> Fila(String... valores) {
        return Arrays.asList(valores);
    }

    @Test
    public void CargaComerciosEnElHostYLasTablas() throws Exception {
        // The first description itself contains a comma. It is stored whole as Tienda, Centro, so
        // only the first comma separates the key from the description.
        assertEquals("00", masivas.CargaMasivaComercios("G1", "user", Entorno.Archivo("100001,Tienda, Centro", "100002,Farmacia")));
        assertEquals(Arrays.asList(Fila("G1", "100001", "Tienda, Centro"), Fila("G1", "100002", "Farmacia")),
                Datos("tbl_tok_comercios"));
        assertEquals(Arrays.asList(Fila("G1", "100001", "Tienda, Centro", "Alta", "user"),
                Fila("G1", "100002", "Farmacia", "Alta", "user")), Bitacora("tbl_tok_logcomercios"));
        // A second Add of 100001 now gets 01, which shows the load reached the host and not only
        // the tables.
        assertEquals("01", tandem.EnviarTrama(reglas.GeneraReglaGrupoAfiliacion("G1", "100001", "user")));
    }

    @Test
    public void EliminaComerciosDelHostYLasTablas() throws Exception {
        masivas.CargaMasivaComercios("G2", "user", Entorno.Archivo("200001,Tienda"));
        // A row with the same key under group G9 must survive, because the delete is limited to
        // the group it is given.
        Entorno.Ejecuta("insert into tbl_tok_comercios values('G9','200001','Otra')");
        assertEquals("00", masivas.EliminaTodosComercios("G2", "user", Tabla("tbl_tok_comercios", "G2")));
        assertEquals(Arrays.asList(Fila("G9", "200001", "Otra")), Datos("tbl_tok_comercios"));
        assertEquals(Arrays.asList(Fila("G2", "200001", "Tienda", "Alta", "user"), Fila("G2", "200001", "Tienda", "Baja", "user")),
                Bitacora("tbl_tok_logcomercios"));
        // A Del of the removed comercio gets 02, so the host no longer has it.
        assertEquals("02", tandem.EnviarTrama(reglas.GeneraReglaEliminarAfiliacion("G2", "200001", "user")));
    }

    @Test
    public void CargaGirosEnElHostYLasTablas() throws Exception {
        assertEquals("00", masivas.CargaMasivaGiros("G3", "user", Entorno.Archivo("5411,Supermercados")));
        assertEquals(Arrays.asList(Fila("G3", "5411", "Supermercados")), Datos("tbl_tok_giros"));
        assertEquals(Arrays.asList(Fila("G3", "5411", "Supermercados", "Alta", "user")), Bitacora("tbl_tok_loggiros"));
        assertEquals("01", tandem.EnviarTrama(reglas.GeneraReglaGrupoGiro("G3", "5411", "user")));
    }

    @Test
    public void EliminaGirosDelHostYLasTablas() throws Exception {
        masivas.CargaMasivaGiros("G4", "user", Entorno.Archivo("5411,Supermercados"));
        assertEquals("00", masivas.EliminaTodosGiros("G4", "user", Tabla("tbl_tok_giros", "G4")));
        assertEquals(0, Datos("tbl_tok_giros").size());
        // Index 1 is the Baja row. It sorts after the Alta row written by the load above.
        assertEquals(Fila("G4", "5411", "Supermercados", "Baja", "user"), Bitacora("tbl_tok_loggiros").get(1));
    }

    /**
     * Seeds the entry G5, K1, Uno in the table, and through the given Add in the host, as if an
     * earlier load had put it there.
     */
    private void PonEnHostYTabla(String tabla, String alta) throws Exception {
        Entorno.Ejecuta("insert into " + tabla + " values('G5','K1','Uno')");
        assertEquals("00", tandem.EnviarTrama(alta));
    }

    // la baja quito el elemento de la tabla y del host (que acepta otra vez su Add) y dejo su Baja
    private void RevisaBaja(String tabla, String log, String alta) throws Exception {
        assertEquals(0, Datos(tabla).size());
        assertEquals(Arrays.asList(Fila("G5", "K1", "Uno", "Baja", "user")), Bitacora(log));
        assertEquals("00", tandem.EnviarTrama(alta));
    }

    @Test
    public void EliminaModos() throws Exception {
        String alta = reglas.GeneraReglaGrupoModo("G5", "K1", "user");
        PonEnHostYTabla("tbl_tok_modos", alta);
        assertEquals("00", masivas.EliminaTodosModos("G5", "user", Tabla("tbl_tok_modos", "G5")));
        RevisaBaja("tbl_tok_modos", "tbl_tok_logmodos", alta);
    }

    @Test
    public void EliminaAccesos() throws Exception {
        String alta = reglas.GeneraReglaGrupoAcceso("G5", "K1", "user");
        PonEnHostYTabla("tbl_tok_accesos", alta);
        assertEquals("00", masivas.EliminaTodosAccesos("G5", "user", Tabla("tbl_tok_accesos", "G5")));
        RevisaBaja("tbl_tok_accesos", "tbl_tok_logaccesos", alta);
    }

    @Test
    public void EliminaFiids() throws Exception {
        String alta = reglas.GeneraReglaGrupoFiid("G5", "K1", "user");
        PonEnHostYTabla("tbl_tok_fiids", alta);
        assertEquals("00", masivas.EliminaTodosFiids("G5", "user", Tabla("tbl_tok_fiids", "G5")));
        RevisaBaja("tbl_tok_fiids", "tbl_tok_logfiids", alta);
    }

    @Test
    public void EliminaTiposDeTarjeta() throws Exception {
        String alta = reglas.GeneraReglaGrupoTarjetas("G5", "K1", "user");
        PonEnHostYTabla("tbl_tok_tipotarjetas", alta);
        assertEquals("00", masivas.EliminaTodosTipoTarjetas("G5", "user", Tabla("tbl_tok_tipotarjetas", "G5")));
        RevisaBaja("tbl_tok_tipotarjetas", "tbl_tok_logtipotarjetas", alta);
    }

    @Test
    public void CargaTarjetasDelGrupo() throws Exception {
        Entorno.Ejecuta("insert into tbl_tok_catbines values('411111')");
        // Bin 411111 is seeded first. With it the card is accepted and gets both its data row and
        // its Alta log row.
        assertEquals("00", masivas.CargaMasivaTarjeta("G6", "user", Entorno.Archivo("4111110000000801,Nomina")));
        assertEquals(Arrays.asList(Fila("G6", "4111110000000801", "Nomina")), Datos("tbl_tok_tarjetas"));
        assertEquals(Arrays.asList(Fila("G6", "4111110000000801", "Nomina", "Alta", "user")), Bitacora("tbl_tok_logtarjetas"));
    }

    @Test
    public void EliminaTarjetasDelGrupo() throws Exception {
        // The same card under G8 must remain. Only G7's row is deleted and logged.
        Entorno.Ejecuta("insert into tbl_tok_tarjetas values('G7','4111110000000901','Nomina')");
        Entorno.Ejecuta("insert into tbl_tok_tarjetas values('G8','4111110000000901','Otra')");
        assertEquals("00", masivas.EliminaTodosTarjetas("G7", "user", Tabla("tbl_tok_tarjetas", "G7")));
        assertEquals(Arrays.asList(Fila("G8", "4111110000000901", "Otra")), Datos("tbl_tok_tarjetas"));
        assertEquals(Arrays.asList(Fila("G7", "4111110000000901", "Nomina", "Baja", "user")), Bitacora("tbl_tok_logtarjetas"));
    }

    @Test
    public void LoQueElHostRechazaNoCambiaTablasNiBitacora() throws Exception {
        // Comercio 300001 is put in the host first, so the load gets 01 for it and reports that
        // code. Only 300002 reaches the table and the log.
        assertEquals("00", tandem.EnviarTrama(reglas.GeneraReglaGrupoAfiliacion("G10", "300001", "user")));
        assertEquals(" No se cargaron todos los comercios, Error con Servidor Tandem:01",
                masivas.CargaMasivaComercios("G10", "user", Entorno.Archivo("300001,Ya en el host", "300002,Nueva")));
        assertEquals(Arrays.asList(Fila("G10", "300002", "Nueva")), Datos("tbl_tok_comercios"));
        assertEquals(1, Bitacora("tbl_tok_logcomercios").size());

        // Giro 5999 exists only in the table, so its Del gets 02. The row stays and no Baja is
        // logged.
        Entorno.Ejecuta("insert into tbl_tok_giros values('G10','5999','No en el host')");
        assertEquals(" No se eliminaron todos los giros, Error con Servidor Tandem:02",
                masivas.EliminaTodosGiros("G10", "user", Tabla("tbl_tok_giros", "G10")));
        assertEquals(1, Datos("tbl_tok_giros").size());
        assertEquals(0, Bitacora("tbl_tok_loggiros").size());
    }

    @Test
    public void UnHostQueNoContestaSeReportaComoError() throws Exception {
        Entorno.Ejecuta("insert into tbl_tok_comercios values('G20','400001','Tienda')");
        Entorno.Ejecuta("insert into tbl_tok_giros values('G20','5411','Supermercados')");
        // While this socket is held the stub answers no one. The comercio methods return the text
        // Read timed out, while the giro methods let SocketTimeoutException escape, so callers
        // must handle the two differently.
        Socket ocupado = Entorno.OcupaServidor();
        try {
            assertEquals("Read timed out", masivas.CargaMasivaComercios("G21", "user", Entorno.Archivo("400002,Farmacia")));
            assertEquals("Read timed out", masivas.EliminaTodosComercios("G20", "user", Tabla("tbl_tok_comercios", "G20")));
            assertThrows(SocketTimeoutException.class, () -> masivas.EliminaTodosGiros("G20", "user", Tabla("tbl_tok_giros", "G20")));
            assertThrows(SocketTimeoutException.class, () -> masivas.CargaMasivaGiros("G21", "user", Entorno.Archivo("5411,Supermercados")));
        } finally {
            ocupado.close();
        }
        // One seeded comercio plus one seeded giro makes 2. Nothing was deleted and the timed-out
        // loads added nothing.
        assertEquals(2, Datos("tbl_tok_comercios").size() + Datos("tbl_tok_giros").size());
    }

    @Test
    public void NoCargaGirosQueNoSonDeCuatroCaracteres() throws Exception {
        // 123 has three characters and is refused with a note after 00. 5411 has four characters
        // and is still loaded.
        assertEquals("00    giro no valida:123", masivas.CargaMasivaGiros("G11", "user", Entorno.Archivo("123,Corto", "5411,Bueno")));
        assertEquals(Arrays.asList(Fila("G11", "5411", "Bueno")), Datos("tbl_tok_giros"));
    }

    @Test
    public void NoCargaTarjetasConBinDesconocidoRepetidasOMalMedidas() throws Exception {
        Entorno.Ejecuta("insert into tbl_tok_catbines values('411111')");
        Entorno.Ejecuta("insert into tbl_tok_tarjetas values('G12','4111110000001001','Ya cargada')");
        // Three refusals, one note each in line order: bin 422222 is not in the catalogue, the
        // card already belongs to G12 while G13 is being loaded, and the third number has 17
        // digits. None of them reaches the table or the log.
        assertEquals("00    Tarjeta con Bin Incorrecto:4222220000001002    Tarjeta ya agregada:4111110000001001"
                + "    Tarjeta no valida:41111100000010030",
                masivas.CargaMasivaTarjeta("G13", "user", Entorno.Archivo("4222220000001002,Bin", "4111110000001001,Repetida",
                        "41111100000010030,Larga")));
        assertEquals(1, Datos("tbl_tok_tarjetas").size());
        assertEquals(0, Bitacora("tbl_tok_logtarjetas").size());
        // una linea sin coma no se puede leer: no es un 00
        assertFalse(masivas.CargaMasivaTarjeta("G13", "user", Entorno.Archivo("4111110000001004")).startsWith("00"));
    }
}
