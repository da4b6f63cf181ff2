/*
 * Checks the XML requests built by Reglas by parsing each one and reading attributes through
 * Entorno.Atributo. Group requests are Add or Del messages naming a group AB12_type_group and one
 * item. POS profiles come from three methods that take the same 24 optional criteria, and the
 * tests apply identical criteria checks to all three. ATM and two-argument list profiles carry one
 * blocking rule. The tests fix how amounts are scaled, when a Q qualifier is set, which inputs are
 * dropped, and how a time window becomes a second rule.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;

import Tandem.Reglas;

public class ReglasTest {

    /**
     * The 24 POS criteria, in the order the POS methods take them: after the prefix or card, and
     * before the user.
     */
    static final List<String> CRITERIOS = Arrays.asList("montoMin", "montoMax", "montoD", "montoS", "montoQ", "montoM",
            "transD", "transS", "transQ", "transM", "gir", "com", "fii", "gir2", "com2", "fii2", "mod", "acc", "tipo",
            "tipotrans", "dias", "comercio", "horai", "horaf");
    /**
     * All three take the same 26 String parameters, so one reflective helper can call any of them.
     */
    static final String[] POS = {"GeneraReglaPOSPrefijo", "GeneraReglaPOSTarjetas", "GeneraReglaPOSTarjeta"};

    // llama al constructor POS con los criterios dados como nombre, valor; los demas van vacios
    private String Pos(String metodo, String... pares) throws Exception {
        // Argument 0 is the key 411111, arguments 1 to 24 are the criteria and argument 25 is the
        // user. For example, the pair montoMax, 150 sets args[2], because montoMax is at index 1.
        // A name missing from CRITERIOS gives index -1 and so lands on args[0].
        Object[] args = new Object[26];
        Arrays.fill(args, "");
        args[0] = "411111";
        args[25] = "user";
        for (int i = 0; i < pares.length; i += 2) {
            args[1 + CRITERIOS.indexOf(pares[i])] = pares[i + 1];
        }
        Class<?>[] tipos = new Class<?>[26];
        Arrays.fill(tipos, String.class);
        // getMethod needs the exact 26 String parameter types to find the method. invoke wraps
        // anything the method throws in InvocationTargetException.
        return (String) Reglas.class.getMethod(metodo, tipos).invoke(new Reglas(), args);
    }

    /**
     * Lgth is 16 even when the key is the six-digit prefix 411111 or the placeholder PREXXX.
     */
    private void Revisa(Document doc, String proc, String elemento, String llave, String perfil) {
        assertEquals(proc, Entorno.Atributo(doc, "Message", "Proc_cde"));
        assertEquals("AB12", Entorno.Atributo(doc, "FIID", "Val"));
        assertEquals(llave, Entorno.Atributo(doc, elemento, "Val"));
        assertEquals("16", Entorno.Atributo(doc, elemento, "Lgth"));
        assertEquals(perfil, Entorno.Atributo(doc, "Profile", "Val"));
    }

    @Test
    public void GeneraLasSolicitudesDeGrupo() throws Exception {
        Reglas r = new Reglas();
        // Each row holds the type code used in the group name, then the Add and the Del built for
        // group G1 and item K1.
        String[][] casos = {
            {"TOCO", r.GeneraReglaGrupoAfiliacion("G1", "K1", "user"), r.GeneraReglaEliminarAfiliacion("G1", "K1", "user")},
            {"TOGI", r.GeneraReglaGrupoGiro("G1", "K1", "user"), r.GeneraReglaEliminarGiro("G1", "K1", "user")},
            {"TOFI", r.GeneraReglaGrupoFiid("G1", "K1", "user"), r.GeneraReglaEliminarFiid("G1", "K1", "user")},
            {"TOMO", r.GeneraReglaGrupoModo("G1", "K1", "user"), r.GeneraReglaEliminarModo("G1", "K1", "user")},
            {"TOAC", r.GeneraReglaGrupoAcceso("G1", "K1", "user"), r.GeneraReglaEliminarAcceso("G1", "K1", "user")},
            {"TOCA", r.GeneraReglaGrupoTarjetas("G1", "K1", "user"), r.GeneraReglaEliminarTarjetas("G1", "K1", "user")}};
        for (String[] caso : casos) {
            for (int i = 1; i <= 2; i++) {
                Document doc = Entorno.Xml(caso[i]);
                assertEquals(i == 1 ? "Add" : "Del", Entorno.Atributo(doc, "Message", "Proc_cde"));
                assertEquals("user", Entorno.Atributo(doc, "User", "Term"));
                assertEquals("AB12", Entorno.Atributo(doc, "FIID", "Val"));
                assertEquals("PGRP", Entorno.Atributo(doc, "App", "Val"));
                // For example, giro group G1 becomes AB12_TOGI_G1.
                assertEquals("AB12_" + caso[0] + "_G1", Entorno.Atributo(doc, "PGrp", "Val"));
                assertEquals("K1", Entorno.Atributo(doc, "Item", "Val"));
            }
        }
    }

    @Test
    public void GeneraLosPerfilesPOS() throws Exception {
        // Expected Proc_cde, key element and key value for each method, in POS order.
        // GeneraReglaPOSTarjetas keeps the TARXXX placeholder and does not use 411111 as its key;
        // the other two do.
        String[][] esperado = {{"Change", "Prefix", "411111"}, {"Add", "Card", "TARXXX"}, {"Change", "Card", "411111"}};
        for (int i = 0; i < POS.length; i++) {
            Document doc = Entorno.Xml(Pos(POS[i], "montoMax", "150", "com2", "G1", "gir2", "G2", "fii2", "G3",
                    "tipo", "G4", "tipotrans", "01"));
            Revisa(doc, esperado[i][0], esperado[i][1], esperado[i][2], "TOP0");
            // All these criteria go into the single rule 0001. com2, gir2, fii2 and tipo become
            // Grp names AB12_TOCO, TOGI, TOFI and TOCA followed by the value, and montoMax 150
            // becomes 15000.
            assertEquals(1, doc.getElementsByTagName("Rule").getLength());
            assertEquals("0001", Entorno.Atributo(doc, "Rule", "Val"));
            assertEquals("15000", Entorno.Atributo(doc, "Amt", "Val"));
            assertEquals("AB12_TOCO_G1", Entorno.Atributo(doc, "Retl_ID", "Grp"));
            assertEquals("AB12_TOGI_G2", Entorno.Atributo(doc, "Sic", "Grp"));
            assertEquals("AB12_TOFI_G3", Entorno.Atributo(doc, "FIID_ISS", "Grp"));
            assertEquals("AB12_TOCA_G4", Entorno.Atributo(doc, "CRD_TYP", "Grp"));
            assertEquals("01", Entorno.Atributo(doc, "tc", "Val"));
        }
    }

    @Test
    public void LosMontosSeEscalanYLasCuentasNo() throws Exception {
        for (String metodo : POS) {
            Document doc = Entorno.Xml(Pos(metodo, "montoMin", "10", "montoMax", "150", "montoD", "500", "montoS", "6",
                    "montoQ", "7", "montoM", "8", "transD", "1", "transS", "2", "transQ", "3", "transM", "4"));
            // Amounts are multiplied by 100 and counts are not: montoD 500 gives 50000, while
            // transD 1 stays 1. The Amt elements start with montoMax as Gt and montoMin as Lt,
            // both without ID or Period. The periodic amounts use IDs 0001 to 0004 with periods D,
            // W, BW and M for D, S, Q and M.
            String[][] montos = {{"Gt", "15000", "", ""}, {"Lt", "1000", "", ""}, {"Gt", "50000", "0001", "D"},
                {"Gt", "600", "0002", "W"}, {"Gt", "700", "0003", "BW"}, {"Gt", "800", "0004", "M"}};
            String[][] cuentas = {{"1", "0001", "D"}, {"2", "0002", "W"}, {"3", "0003", "BW"}, {"4", "0004", "M"}};
            for (int i = 0; i < montos.length; i++) {
                assertEquals(montos[i][0], Entorno.Atributo(doc, "Amt", i, "Q"));
                assertEquals(montos[i][1], Entorno.Atributo(doc, "Amt", i, "Val"));
                assertEquals(montos[i][2], Entorno.Atributo(doc, "Amt", i, "ID"));
                assertEquals(montos[i][3], Entorno.Atributo(doc, "Amt", i, "Period"));
            }
            for (int i = 0; i < cuentas.length; i++) {
                assertEquals("Gt", Entorno.Atributo(doc, "Cnt", i, "Q"));
                assertEquals(cuentas[i][0], Entorno.Atributo(doc, "Cnt", i, "Val"));
                assertEquals(cuentas[i][1], Entorno.Atributo(doc, "Cnt", i, "ID"));
                assertEquals(cuentas[i][2], Entorno.Atributo(doc, "Cnt", i, "Period"));
            }
        }
    }

    @Test
    public void LosValoresSimplesLlevanQSoloSiHayMontosOCuentas() throws Exception {
        for (String metodo : POS) {
            for (String cuenta : new String[] {"", "5"}) {
                Document doc = Entorno.Xml(Pos(metodo, "transD", cuenta, "com", "C1", "gir", "5411", "fii", "F1",
                        "comercio", "5"));
                // Retl_ID, Sic and Ecom get Q + only when a count is given, as with transD 5, and
                // an empty Q otherwise. FIID_ISS gets no Q in either case.
                String q = cuenta.isEmpty() ? "" : "+";
                assertEquals(q, Entorno.Atributo(doc, "Retl_ID", "Q"));
                assertEquals("C1", Entorno.Atributo(doc, "Retl_ID", "Val"));
                assertEquals(q, Entorno.Atributo(doc, "Sic", "Q"));
                assertEquals(q, Entorno.Atributo(doc, "Ecom", "Q"));
                assertEquals("", Entorno.Atributo(doc, "FIID_ISS", "Q"));
                assertEquals("F1", Entorno.Atributo(doc, "FIID_ISS", "Val"));
            }
        }
    }

    @Test
    public void ModoAccesoDiasYComercioElectronico() throws Exception {
        for (String metodo : POS) {
            // With the one-character values M, A and 1, no Entry_mde, Acq_TKN or Days element is
            // written.
            Document corto = Entorno.Xml(Pos(metodo, "mod", "M", "acc", "A", "dias", "1"));
            assertEquals(0, corto.getElementsByTagName("Entry_mde").getLength());
            assertEquals(0, corto.getElementsByTagName("Acq_TKN").getLength());
            assertEquals(0, corto.getElementsByTagName("Days").getLength());

            // With these values the elements appear: dias x135 gives Days 135, and comercio 775
            // gives two Ecom elements valued 5 and then 7.
            Document doc = Entorno.Xml(Pos(metodo, "mod", "M1", "acc", "A1", "dias", "x135", "comercio", "775"));
            assertEquals("AB12_TOMO_M1", Entorno.Atributo(doc, "Entry_mde", "Grp"));
            assertEquals("+", Entorno.Atributo(doc, "Entry_mde", "Q"));
            assertEquals("AB12_TOAC_A1", Entorno.Atributo(doc, "Acq_TKN", "Grp"));
            assertEquals("135", Entorno.Atributo(doc, "Days", "Val"));
            assertEquals(2, doc.getElementsByTagName("Ecom").getLength());
            assertEquals("5", Entorno.Atributo(doc, "Ecom", 0, "Val"));
            assertEquals("7", Entorno.Atributo(doc, "Ecom", 1, "Val"));
        }
    }

    @Test
    public void LaReglaDeHorarioPideAmbasHoras() throws Exception {
        for (String metodo : POS) {
            // Either hour alone adds nothing, so the profile keeps only rule 0001.
            assertEquals(1, Entorno.Xml(Pos(metodo, "horai", "08:30")).getElementsByTagName("Rule").getLength());
            assertEquals(1, Entorno.Xml(Pos(metodo, "horaf", "18:00")).getElementsByTagName("Rule").getLength());

            // With both hours, rule 0002 is added with POS response 087. The hours lose their
            // colon, and the end time comes first as LT and the start time second as GT.
            Document doc = Entorno.Xml(Pos(metodo, "horai", "08:30", "horaf", "18:00"));
            assertEquals("0002", Entorno.Atributo(doc, "Rule", 1, "Val"));
            assertEquals("087", Entorno.Atributo(doc, "Resp_cde", "POS"));
            // The second Query gets Q @ here because 08:30 is earlier than 18:00. The overnight
            // case below gets an empty Q.
            assertEquals("@", Entorno.Atributo(doc, "Query", 1, "Q"));
            assertEquals("1800", Entorno.Atributo(doc, "TIME", 0, "Val"));
            assertEquals("LT", Entorno.Atributo(doc, "TIME", 0, "Q"));
            assertEquals("0830", Entorno.Atributo(doc, "TIME", 1, "Val"));
            assertEquals("GT", Entorno.Atributo(doc, "TIME", 1, "Q"));

            // de noche basta una de las dos horas: la consulta no pide ambas con @
            Document noche = Entorno.Xml(Pos(metodo, "horai", "22:00", "horaf", "06:00"));
            // The TIME elements keep the same order, end first and start second, even when the
            // window wraps past midnight.
            assertEquals("", Entorno.Atributo(noche, "Query", 1, "Q"));
            assertEquals("0600", Entorno.Atributo(noche, "TIME", 0, "Val"));
            assertEquals("LT", Entorno.Atributo(noche, "TIME", 0, "Q"));
            assertEquals("2200", Entorno.Atributo(noche, "TIME", 1, "Val"));
            assertEquals("GT", Entorno.Atributo(noche, "TIME", 1, "Q"));
        }
    }

    @Test
    public void GeneraLosPerfilesPOSVacios() throws Exception {
        Reglas r = new Reglas();
        // The empty POS templates: prefix and delete-card are Del, card is Add, and all use TOP0
        // with a PREXXX or TARXXX placeholder.
        Document prefijo = Entorno.Xml(r.GeneraReglasVaciasPOSPrefijo("user"));
        Document tarjeta = Entorno.Xml(r.GeneraReglasVaciasPOSTarjeta("user"));
        Document eliminar = Entorno.Xml(r.GeneraReglasVaciasPOSTarjetaEliminar("user"));
        Revisa(prefijo, "Del", "Prefix", "PREXXX", "TOP0");
        Revisa(tarjeta, "Add", "Card", "TARXXX", "TOP0");
        Revisa(eliminar, "Del", "Card", "TARXXX", "TOP0");
        for (Document doc : new Document[] {prefijo, tarjeta, eliminar}) {
            // A child count of zero means Profile contains no rule and not even whitespace text.
            assertEquals(0, doc.getElementsByTagName("Profile").item(0).getChildNodes().getLength());
        }
    }

    @Test
    public void GeneraLosPerfilesATMYSusVacios() throws Exception {
        Reglas r = new Reglas();
        // The three ATM blocks differ only in their key: prefix 411111, the card placeholder for
        // group G1, and a given card. The G1 argument is not checked here.
        Document[] bloqueos = {Entorno.Xml(r.GeneraReglaATMPrefijo("411111", "user")),
            Entorno.Xml(r.GeneraReglaATMTarjetas("G1", "user")), Entorno.Xml(r.GeneraReglaATMTarjeta("4111110000000001", "user"))};
        Revisa(bloqueos[0], "Change", "Prefix", "411111", "TOA0");
        Revisa(bloqueos[1], "Change", "Card", "TARXXX", "TOA0");
        Revisa(bloqueos[2], "Change", "Card", "4111110000000001", "TOA0");
        for (Document doc : bloqueos) {
            RevisaBloqueo(doc);
        }
        // The empty ATM templates mirror the POS ones under TOA0: the prefix template is Del and
        // the card template is Add.
        Document prefijo = Entorno.Xml(r.GeneraReglasVaciasATMPrefijo("user"));
        Document tarjeta = Entorno.Xml(r.GeneraReglasVaciasATMTarjeta("user"));
        Revisa(prefijo, "Del", "Prefix", "PREXXX", "TOA0");
        Revisa(tarjeta, "Add", "Card", "TARXXX", "TOA0");
        assertEquals(0, prefijo.getElementsByTagName("Profile").item(0).getChildNodes().getLength());
        assertEquals(0, tarjeta.getElementsByTagName("Profile").item(0).getChildNodes().getLength());
    }

    /**
     * The blocking rule shared by ATM and list profiles: rule 0001 for product ATM with action
     * Dec, response 057 and exactly one Block element.
     */
    private void RevisaBloqueo(Document doc) {
        assertEquals(1, doc.getElementsByTagName("Rule").getLength());
        assertEquals("0001", Entorno.Atributo(doc, "Rule", "Val"));
        assertEquals("ATM", Entorno.Atributo(doc, "Prod", "V"));
        assertEquals("Dec", Entorno.Atributo(doc, "Action", "Val"));
        assertEquals("057", Entorno.Atributo(doc, "Resp_cde", "ATM"));
        assertEquals(1, doc.getElementsByTagName("Block").getLength());
    }

    @Test
    public void GeneraLosPerfilesDeListaDeUnaTarjeta() throws Exception {
        Reglas r = new Reglas();
        // Black and white list profiles for one card pass identical checks, the same ones as the
        // ATM card block.
        for (String xml : new String[] {r.GeneraReglaListaNegra("4111110000000001", "user"),
            r.GeneraReglaListaBlanca("4111110000000001", "user")}) {
            Document doc = Entorno.Xml(xml);
            Revisa(doc, "Change", "Card", "4111110000000001", "TOA0");
            RevisaBloqueo(doc);
        }
    }

    @Test
    public void ObtenerRuleCortaLasReglas() throws Exception {
        Reglas r = new Reglas();
        // ObtenerRule returns the profile's Rule elements joined back to back, from the first
        // opening tag to the last closing tag. Wrapping them in Profile must give a well-formed
        // document with both rules 0001 and 0002.
        String reglas = r.ObtenerRule(Pos("GeneraReglaPOSPrefijo", "montoMax", "150", "horai", "08:30", "horaf", "18:00"));
        assertTrue(reglas.startsWith("<Rule Val=\"0001\">"));
        assertTrue(reglas.contains("</Rule><Rule Val=\"0002\">"));
        assertTrue(reglas.endsWith("</Rule>"));
        assertEquals(2, Entorno.Xml("<Profile>" + reglas + "</Profile>").getElementsByTagName("Rule").getLength());

        // A profile without rules gives the empty string.
        assertEquals("", r.ObtenerRule(r.GeneraReglasVaciasPOSTarjeta("user")));
    }
}
