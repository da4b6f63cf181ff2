/*
 * Tests Reportes against a database that Entorno prepares before each test. Each test inserts rows
 * into log tables with Entorno.Ejecuta, then calls CargaReporte, ConsultaPos or ConsultaAtm with a
 * MM/DD/YYYY date range and checks the String[][] result. Each check finds the last expected row
 * and then asserts that the next row's first cell is null.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import Operacion.Reportes;

public class ReportesTest {

    /**
     * Columns of tbl_tok_logreglas in the order ConsultaPos is expected to return them; fec_fecha
     * and fec_hora sit at indexes 27 and 28.
     */
    static final String[] COLUMNAS_POS = {"des_prefijo", "des_tarjetas", "des_tarjeta", "des_montominimo",
        "des_montomaximo", "des_montodia", "des_montosemana", "des_montoquincena", "des_montomes", "des_transdia",
        "des_transsemana", "des_transquincena", "des_transmes", "num_giro", "num_comercio", "num_fiid", "des_comercio",
        "des_giro", "des_fiid", "des_modo", "des_acceso", "des_tipotarjetas", "des_tipotrans", "des_dias",
        "des_ecomerce", "des_horainicial", "des_horafinal", "fec_fecha", "fec_hora", "des_usuario", "des_accion"};

    Reportes reportes = new Reportes();

    @Before
    public void Prepara() throws Exception {
        Entorno.Prepara();
    }

    /**
     * CargaReporte picks its log table by the length of the option string, so only the count of
     * 'r' characters matters here, e.g. 15 selects tbl_tok_loggiros.
     */
    private String Opcion(int longitud) {
        char[] opcion = new char[longitud];
        Arrays.fill(opcion, 'r');
        return new String(opcion);
    }

    @Test
    public void ReportaLaBitacoraDeCadaTabla() throws Exception {
        // Each pair holds an option length and the table that length should select; the length
        // also tags the inserted values, e.g. G14 and K14.
        String[][] tablas = {{"14", "tbl_tok_logfiids"}, {"15", "tbl_tok_loggiros"}, {"18", "tbl_tok_logtarjetas"},
            {"19", "tbl_tok_logcomercios"}, {"20", "tbl_tok_logaccesos"}, {"21", "tbl_tok_logmodos"}};
        for (String[] tabla : tablas) {
            Entorno.Ejecuta("insert into " + tabla[1] + " values(?,?,?,?,?,?,?)", "G" + tabla[0], "K" + tabla[0], "D",
                    "Alta", "user", "2026-03-05", "10:15:00");
        }
        for (String[] tabla : tablas) {
            String[][] filas = reportes.CargaReporte(Opcion(Integer.parseInt(tabla[0])), "03/05/2026", "03/05/2026");
            // The row comes back reordered: date, time, user and action first, then the three data
            // columns, which were inserted first.
            assertArrayEquals(new String[] {"2026-03-05", "10:15:00", "user", "Alta", "G" + tabla[0], "K" + tabla[0], "D"},
                    filas[0]);
            assertNull(filas[1][0]);
        }
    }

    @Test
    public void ReportaSoloLasFechasDelRangoYSoloOpcionesConocidas() throws Exception {
        String[][] fechas = {{"2026-01-10", "08:00:00"}, {"2026-01-31", "09:00:00"}, {"2026-01-31", "17:00:00"},
            {"2026-02-01", "08:00:00"}};
        for (String[] fecha : fechas) {
            Entorno.Ejecuta("insert into tbl_tok_loggiros values('G1','5411','D','Alta','user',?,?)", fecha[0], fecha[1]);
        }
        // Of the four rows, only the two dated 2026-01-31 fall in the range; they come back with
        // the later time first, 17:00:00 before 09:00:00.
        String[][] filas = reportes.CargaReporte(Opcion(15), "01/11/2026", "01/31/2026");
        assertEquals("17:00:00", filas[0][1]);
        assertEquals("09:00:00", filas[1][1]);
        assertNull(filas[2][0]);

        // Length 16 maps to no table, so the whole result is null.
        assertNull(reportes.CargaReporte(Opcion(16), "01/01/2026", "12/31/2026"));
    }

    @Test
    public void ConsultaLaBitacoraDeReglasPOS() throws Exception {
        String[] valores = new String[31];
        for (int i = 0; i < valores.length; i++) {
            valores[i] = "v" + i;
        }
        // Every column gets a distinct value, but the date and time columns need real values so
        // the range filter can match them.
        valores[27] = "2026-03-05";
        valores[28] = "10:15:00";
        Entorno.Ejecuta("insert into tbl_tok_logreglas (" + String.join(",", COLUMNAS_POS) + ") values("
                + String.join(",", Collections.nCopies(31, "?")) + ")", valores);
        // This row is dated 2026-03-06, one day past the range, so it must not appear.
        Entorno.Ejecuta("insert into tbl_tok_logreglas (des_prefijo, fec_fecha, fec_hora) values('otro', '2026-03-06', '10:00:00')");

        String[][] filas = reportes.ConsultaPos("03/01/2026", "03/05/2026");
        assertArrayEquals(valores, filas[0]);
        assertNull(filas[1][0]);
    }

    // conexiones que el usuario de las pruebas tiene abiertas en la base
    private int Conexiones() throws Exception {
        return Integer.parseInt(Entorno.Consulta("select count(*) from information_schema.processlist where user='toka'").get(0).get(0));
    }

    @Test
    public void UnaFechaSinCerosNoDejaAbiertaLaConexion() throws Exception {
        int antes = Conexiones();
        // A day and month without leading zeros make ConsultaPos fail with
        // StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException.class, () -> reportes.ConsultaPos("3/5/2026", "03/05/2026"));
        // Polls up to 50 times, 100 ms apart (about 5 seconds), for the connection count to return
        // to its earlier value before the final check.
        for (int intento = 0; intento < 50 && Conexiones() > antes; intento++) {
            Thread.sleep(100);
        }
        assertEquals(antes, Conexiones());
    }

    @Test
    public void DevuelvenTodasLasEntradasDelRango() throws Exception {
        // The seq_1_to_N sequence tables generate N rows, so each log table gets 1001 or 10001
        // rows for the same day.
        Entorno.Ejecuta("insert into tbl_tok_logreglas (des_prefijo, fec_fecha, fec_hora) select seq, '2026-03-05', '10:15:00' from seq_1_to_1001");
        Entorno.Ejecuta("insert into tbl_tok_logreglasatm (des_prefijo, fec_fecha, fec_hora) select seq, '2026-03-05', '10:15:00' from seq_1_to_10001");
        Entorno.Ejecuta("insert into tbl_tok_loggiros (num_giro, fec_fecha, fec_hora) select seq, '2026-03-05', '10:15:00' from seq_1_to_10001");
        String[][][] resultados = {reportes.ConsultaPos("03/05/2026", "03/05/2026"),
            reportes.ConsultaAtm("03/05/2026", "03/05/2026"), reportes.CargaReporte(Opcion(15), "03/05/2026", "03/05/2026")};
        int[] filas = {1001, 10001, 10001};
        for (int i = 0; i < resultados.length; i++) {
            // The date is at column 27 for ConsultaPos and at column 0 for the other two reports.
            assertEquals("2026-03-05", resultados[i][filas[i] - 1][i == 0 ? 27 : 0]);
            assertNull(resultados[i][filas[i]][0]);
        }
    }

    @Test
    public void ConsultaLaBitacoraDeReglasATM() throws Exception {
        // Inserted as prefix, group, card, date, time, user, action; ConsultaAtm is expected to
        // return date, time, user and action first.
        Entorno.Ejecuta("insert into tbl_tok_logreglasatm values('411111','G1','4111110000000001','2026-03-05','10:15:00','user','Alta')");
        Entorno.Ejecuta("insert into tbl_tok_logreglasatm values('422222','G2','4222220000000001','2026-02-28','10:15:00','user','Baja')");

        String[][] filas = reportes.ConsultaAtm("03/01/2026", "03/05/2026");
        assertArrayEquals(new String[] {"2026-03-05", "10:15:00", "user", "Alta", "411111", "G1", "4111110000000001"}, filas[0]);
        assertNull(filas[1][0]);
    }
}
