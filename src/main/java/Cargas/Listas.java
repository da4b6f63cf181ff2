/*
 * Keeps two lists of card numbers in a relational database, a black list and a white list, and
 * copies bulk changes to a remote server over a TCP socket. Single-card lookups, full-list loads,
 * inserts and deletes each take a fresh connection from the JNDI data source and close it before
 * they return. The bulk methods first build an XML rule template that holds a TARXXX placeholder;
 * for each card they substitute the number, send the rule, parse the reply, and touch the database
 * only when the reply code is "00". Host, port, timeout and fiid come from a properties resource
 * on the classpath, which is read again on every lookup. The list loaders end their data with a
 * null row, and the bulk delete methods depend on that row to know where to stop.
 */
package Cargas;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The class holds no fields, so every public method opens and releases its own resources, and
 * calls share no state beyond the database and the properties resource.
 */
public class Listas {

    /**
     * Returns true when the first six characters of the card match a num_bin row in
     * tbl_tok_catbines, and false when no row matches. A card shorter than six characters makes
     * substring throw StringIndexOutOfBoundsException, and a null card throws
     * NullPointerException. Neither exception is an SQLException, but the finally block still
     * closes the result set, statement and connection before it leaves.
     */
    public Boolean ExisteTarjetaEnBin(String tarjeta) throws NamingException, SQLException, Exception {
        Boolean valor = false;
        ResultSet rs = null;
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
        Connection conn = ds.getConnection();
        PreparedStatement stmt = conn.prepareStatement("select num_bin from tbl_tok_catbines where num_bin=?");
        try {
            // Only the six-character prefix is bound, e.g. "1234567890123456" is looked up as
            // "123456".
            stmt.setString(1, tarjeta.substring(0, 6));
            rs = stmt.executeQuery();
            // The loop only flags a hit: with zero rows valor stays false, and duplicate catalogue
            // rows still give true.
            while (rs.next()) {
                valor = true;
            }
            // On the success path each resource is closed and its variable set to null, so the
            // null checks in finally skip it and nothing is closed twice.
            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
            conn.close();
            conn = null;
        } catch (SQLException e) {
            System.out.println("TOKA: Error existe tarjeta en bin:" + e.getMessage());
            throw e;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
        }
        return valor;
    }

    /**
     * Returns true when the exact card string appears in tbl_tok_listanegra or in
     * tbl_tok_listablanca, and false only when both queries return no rows. Both queries run one
     * after the other on one connection, and a hit in the first is never undone by the second
     * because valor is only ever set to true.
     */
    public Boolean ExisteTarjetaEnLista(String tarjeta) throws NamingException, SQLException, Exception {
        Boolean valor = false;
        ResultSet rs = null;
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
        Connection conn = ds.getConnection();
        PreparedStatement stmt = conn.prepareStatement("select num_tarjeta from tbl_tok_listanegra where num_tarjeta=?");
        try {
            // The full card string is bound here, unlike the six-character prefix used by
            // ExisteTarjetaEnBin.
            stmt.setString(1, tarjeta);
            rs = stmt.executeQuery();
            while (rs.next()) {
                valor = true;
            }
            stmt.close();
            // The statement variable is reused for the white-list query, so if this query fails
            // the finally block only has this second statement to close.
            stmt = conn.prepareStatement("select num_tarjeta from tbl_tok_listablanca where num_tarjeta=?");
            stmt.setString(1, tarjeta);
            rs = stmt.executeQuery();
            while (rs.next()) {
                valor = true;
            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
            conn.close();
            conn = null;
        } catch (SQLException e) {
            System.out.println("TOKA: Error existe tarjeta en bin:" + e.getMessage());
            throw e;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
        }
        return valor;
    }

    /**
     * Loads every black-list card number, sorted by num_tarjeta, into column 0 of a table that
     * starts with 10000 rows and doubles when it fills. Rows after the last card stay null, and
     * callers such as EliminaTodosTarjetas find the end at the first null row, not from the array
     * length. When the database table is empty the result is 10000 rows and row 0 is already null.
     */
    public String[][] CargaTarjetas() throws SQLException, NamingException, Exception {
        // The two-dimensional creation allocates every one-element row up front, so valor[a][0]
        // can be assigned without creating a row first.
        String[][] valor = new String[10000][1];
        ResultSet rs = null;
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
        Connection conn = ds.getConnection();
        Statement stmt = conn.createStatement();
        try {
            // ORDER BY fixes the row order, so the returned table, and any bulk delete that walks
            // it, follows ascending num_tarjeta.
            rs = stmt.executeQuery("SELECT * FROM tbl_tok_listanegra order by num_tarjeta");
            int a = 0;
            while (rs.next()) {
                // The growth step must come before the write. AmpliaTabla doubles the table once a
                // is the last index, so the row after the one being filled always exists and stays
                // null.
                valor = AmpliaTabla(valor, a);
                // Only the num_tarjeta column is kept; any other columns returned by SELECT * are
                // ignored.
                valor[a][0] = rs.getString("num_tarjeta");
                a++;
            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
            conn.close();
            conn = null;

        } catch (SQLException e) {
            System.out.println("TOKA: Error carga tarjetas:" + e.getMessage());
            throw e;

        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();

                    stmt = null;

                } catch (SQLException e) {
                    throw e;
                }
            }
            if (conn != null) {
                try {
                    conn.close();

                    conn = null;

                } catch (SQLException e) {
                    throw e;
                }
            }
        }
        return valor;
    }

    /**
     * Works like CargaTarjetas, with the same null-terminated layout, but reads
     * tbl_tok_listablanca. Its result is the table EliminaTodosTarjetasBlanca walks.
     */
    public String[][] CargaTarjetasBlancas() throws SQLException, NamingException, Exception {
        String[][] valor = new String[10000][1];
        ResultSet rs = null;
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
        Connection conn = ds.getConnection();
        Statement stmt = conn.createStatement();
        try {
            // Sorted by card number, as in the black-list loader.
            rs = stmt.executeQuery("SELECT * FROM tbl_tok_listablanca order by num_tarjeta");
            int a = 0;
            while (rs.next()) {
                valor = AmpliaTabla(valor, a);
                valor[a][0] = rs.getString("num_tarjeta");
                a++;
            }

            rs.close();
            rs = null;
            stmt.close();
            stmt = null;
            conn.close();
            conn = null;

        } catch (SQLException e) {
            System.out.println("TOKA: Error carga tarjetas:" + e.getMessage());
            throw e;

        } finally {
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();

                    stmt = null;

                } catch (SQLException e) {
                    throw e;
                }
            }
            if (conn != null) {
                try {
                    conn.close();

                    conn = null;

                } catch (SQLException e) {
                    throw e;
                }
            }
        }
        return valor;
    }

    /**
     * Adds one card number to tbl_tok_listanegra with a bound parameter. A failed insert is logged
     * and rethrown as SQLException after finally has closed the statement and connection.
     */
    public void InsertarTarjeta(String tarjeta) throws NamingException, SQLException, Exception {
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
        Connection conn = ds.getConnection();
        PreparedStatement stmt = conn.prepareStatement("insert into tbl_tok_listanegra values(?)");
        try {
            ObtenerFecha();
            ObtenerHora();
            stmt.setString(1, tarjeta);
            stmt.executeUpdate();
            stmt.close();
            stmt = null;
            conn.close();
            conn = null;

        } catch (SQLException e) {
            System.out.println("TOKA: Error insertar tarjeta:" + e.getMessage());
            throw e;

        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Removes every black-list row whose num_tarjeta equals the card. The update count is not
     * checked, so a number that is not in the table deletes zero rows and raises no error.
     */
    public void EliminarTarjeta(String tarjeta) throws NamingException, SQLException, Exception {
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
        Connection conn = ds.getConnection();
        PreparedStatement stmt = conn.prepareStatement("delete from tbl_tok_listanegra where num_tarjeta=?");
        try {
            ObtenerFecha();
            ObtenerHora();
            stmt.setString(1, tarjeta);
            stmt.executeUpdate();
            stmt.close();
            stmt = null;
            conn.close();
            conn = null;

        } catch (SQLException e) {
            System.out.println("TOKA: Eliminar tarjetas:" + e.getMessage());
            throw e;

        } finally {

            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * White-list counterpart of InsertarTarjeta. It writes to tbl_tok_listablanca and cleans up
     * the same way: close, then set to null.
     */
    public void InsertarTarjetaBlanca(String tarjeta) throws NamingException, SQLException, Exception {
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
        Connection conn = ds.getConnection();
        PreparedStatement stmt = conn.prepareStatement("insert into tbl_tok_listablanca values(?)");
        try {
            ObtenerFecha();
            ObtenerHora();
            stmt.setString(1, tarjeta);
            stmt.executeUpdate();
            stmt.close();
            stmt = null;
            conn.close();
            conn = null;

        } catch (SQLException e) {
            System.out.println("TOKA: Error insertar tarjeta:" + e.getMessage());
            throw e;

        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * White-list counterpart of EliminarTarjeta; an absent number also deletes nothing and raises
     * no error.
     */
    public void EliminarTarjetaBlanca(String tarjeta) throws NamingException, SQLException, Exception {
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
        Connection conn = ds.getConnection();
        PreparedStatement stmt = conn.prepareStatement("delete from tbl_tok_listablanca where num_tarjeta=?");
        try {
            ObtenerFecha();
            ObtenerHora();
            stmt.setString(1, tarjeta);
            stmt.executeUpdate();
            stmt.close();
            stmt = null;
            conn.close();
            conn = null;

        } catch (SQLException e) {
            System.out.println("TOKA: Eliminar tarjetas:" + e.getMessage());
            throw e;

        } finally {

            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (SQLException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Builds the serialized XML "Add" rule that the bulk black-list load sends once per card. A
     * Heading root holds one Message element whose attributes carry type, Proc_cde, the current
     * date and time, and Seq_Num; its children are User, FIID, App, Card and Rec. The Card Val
     * attribute holds the literal TARXXX, which CargaMasivaTarjetas replaces with each card number
     * through String.replace, so the template is built and timestamped once per bulk run. Any
     * failure is logged and rethrown.
     */
    public String GeneraReglaListaNegra(String user) throws Exception {
        String xmlString2 = "";
        try {
            // The fiid is read first, so a missing or unreadable properties resource fails the
            // call before any XML is built.
            String fiid = ObtenerFIID();


            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            //Definición del Arbol de Operacion
            Document doc = docBuilder.newDocument();
            // DOM elements are created detached from the document. Nothing reaches the output
            // until heading is appended to doc, after message is complete.
            Element heading = doc.createElement("Heading");

            //Definición del Mensaje
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Add");
            // Date and Time are stamped when the template is built, so every card in one bulk run
            // carries the same values. For example, a build at 14:05:09 gives Time "140509".
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            // Seq_Num is fixed at "0001" for every message, including every card of a bulk run.
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            // The caller's user string becomes the Term attribute. It is stored as text, and the
            // serializer escapes characters such as < or & when it writes the output.
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);

            //Definición de equipo emisor
            Element childElement3 = doc.createElement("FIID");
            // All four rule builders read fiid from the same resource, so every rule carries the
            // same value.
            childElement3.setAttribute("Val", fiid);
            message.appendChild(childElement3);

            //Definición de Application
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PNEG");
            message.appendChild(app);

            //Definición de Tarjeta
            Element card = doc.createElement("Card");
            // TARXXX is a placeholder, not data; the bulk methods substitute the real number into
            // the serialized string. The Lgth value "16" matches the 16-character length that the
            // bulk load methods require before they send a card.
            card.setAttribute("Val", "TARXXX");
            card.setAttribute("Lgth", "16");
            message.appendChild(card);


            //Definición de Generador de Llave
            Element gen = doc.createElement("Gen_key");
            gen.setAttribute("Val", fiid + "_TO01");

            //Definición de Registro
            Element rec = doc.createElement("Rec");

            //Parámetro 1
            Element field = doc.createElement("Field");
            field.setAttribute("name", "RSN_CDE");
            // RSN_CDE is "05" here and in the black-list delete rule, while both white-list rules
            // use "10".
            field.setAttribute("Val", "05");
            rec.appendChild(field);

            message.appendChild(rec);

            heading.appendChild(message);
            doc.appendChild(heading);

            // An identity Transformer with default settings writes the DOM to text unchanged and
            // without indentation.
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            // transform writes into the StringWriter, so sw.toString() afterwards holds the
            // complete document.
            trans.transform(source, result);
            xmlString2 = sw.toString();

            System.out.println("TOKA:Reglas: GeneraReglaListaNegra:" + xmlString2);
            return xmlString2;
        } catch (Exception e) {
            System.out.println("TOKA:Reglas:Error GeneraReglaListaNegra:" + e.getLocalizedMessage());
            throw e;
        }

    }

    /**
     * Same structure as GeneraReglaListaNegra, also with Proc_cde "Add"; only the RSN_CDE value
     * differs. CargaMasivaTarjetasBlanca uses it as its per-card template.
     */
    public String GeneraReglaListaBlanca(String user) throws Exception {
        String xmlString2 = "";
        try {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            //Definición del Arbol de Operacion
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            //Definición del Mensaje
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Add");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);

            //Definición de equipo emisor
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid);
            message.appendChild(childElement3);

            //Definición de Application
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PNEG");
            message.appendChild(app);

            //Definición de Tarjeta
            Element card = doc.createElement("Card");
            card.setAttribute("Val", "TARXXX");
            card.setAttribute("Lgth", "16");
            message.appendChild(card);

            //Definición de Generador de Llave
            Element gen = doc.createElement("Gen_key");
            gen.setAttribute("Val", fiid + "_TO01");

            //Definición de Registro
            Element rec = doc.createElement("Rec");

            //Parámetro 1
            Element field = doc.createElement("Field");
            field.setAttribute("name", "RSN_CDE");
            // "10" is the only difference from the black-list Add rule.
            field.setAttribute("Val", "10");
            rec.appendChild(field);

            message.appendChild(rec);

            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();

            System.out.println("TOKA:Reglas: GeneraReglaListaBlanca:" + xmlString2);
            return xmlString2;
        } catch (Exception e) {
            System.out.println("TOKA:Reglas:Error GeneraReglaListaBlanca:" + e.getLocalizedMessage());
            throw e;
        }

    }

    /**
     * Delete version of the black-list rule: the same layout with Proc_cde "Del" and RSN_CDE "05".
     * EliminaTodosTarjetas uses it as its per-card template.
     */
    public String GeneraReglaListaNegraEliminar(String user) throws Exception {
        String xmlString2 = "";
        try {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            //Definición del Arbol de Operacion
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            //Definición del Mensaje
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            // "Del" is what separates this rule from GeneraReglaListaNegra.
            message.setAttribute("Proc_cde", "Del");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);

            //Definición de equipo emisor
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid);
            message.appendChild(childElement3);

            //Definición de Application
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PNEG");
            message.appendChild(app);

            //Definición de Tarjeta
            Element card = doc.createElement("Card");
            card.setAttribute("Val", "TARXXX");
            card.setAttribute("Lgth", "16");
            message.appendChild(card);

            //Definición de Generador de Llave
            Element gen = doc.createElement("Gen_key");
            gen.setAttribute("Val", fiid + "_TO01");

            //Definición de Registro
            Element rec = doc.createElement("Rec");

            //Parámetro 1
            Element field = doc.createElement("Field");
            field.setAttribute("name", "RSN_CDE");
            field.setAttribute("Val", "05");
            rec.appendChild(field);

            message.appendChild(rec);

            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();

            System.out.println("TOKA:Reglas: GeneraReglaListaNegraEliminar:" + xmlString2);
            return xmlString2;
        } catch (Exception e) {
            System.out.println("TOKA:Reglas:Error GeneraReglaListaNegraEliminar:" + e.getLocalizedMessage());
            throw e;
        }

    }

    /**
     * Delete version of the white-list rule, with Proc_cde "Del" and RSN_CDE "10".
     * EliminaTodosTarjetasBlanca uses it as its per-card template.
     */
    public String GeneraReglaListaBlancaEliminar(String user) throws Exception {

        String xmlString2 = "";
        try {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            //Definición del Arbol de Operacion
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            //Definición del Mensaje
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Del");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);

            //Definición de equipo emisor
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid);
            message.appendChild(childElement3);

            //Definición de Application
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PNEG");
            message.appendChild(app);

            //Definición de Tarjeta
            Element card = doc.createElement("Card");
            card.setAttribute("Val", "TARXXX");
            card.setAttribute("Lgth", "16");
            message.appendChild(card);

            //Definición de Generador de Llave
            Element gen = doc.createElement("Gen_key");
            gen.setAttribute("Val", fiid + "_TO01");

            //Definición de Registro
            Element rec = doc.createElement("Rec");

            //Parámetro 1
            Element field = doc.createElement("Field");
            field.setAttribute("name", "RSN_CDE");
            field.setAttribute("Val", "10");
            rec.appendChild(field);

            message.appendChild(rec);

            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();

            System.out.println("TOKA:Reglas: GeneraReglaListaBlancaEliminar:" + xmlString2);
            return xmlString2;
        } catch (Exception e) {
            System.out.println("TOKA:Reglas:Error GeneraReglaListaBlancaEliminar:" + e.getLocalizedMessage());
            throw e;
        }

    }

    //-------------------------- Funciones de las Listas Negras  ------------------------------
    public String CargaMasivaTarjetas(String user, BufferedReader br) throws IOException, Exception {
        // Reads card numbers from br, one per line, and adds each new one to the black list: first
        // on the remote server, then in the database. It returns "00" when every line went
        // through, "00" followed by one note for each card already in a list, or an error text
        // with the failing reply code. Failures inside the try are logged and their message is
        // returned instead of thrown, so the caller must inspect the string; that message is null
        // for an exception created without one.
        String tmp = "";
        // The template is built outside the try, so a failure here, such as a missing properties
        // resource, reaches the caller as an exception and not as the returned string.
        String regla = GeneraReglaListaNegra(user);
        String trama = "";
        // tandem is both the running status and the return value. It starts at "00" and is
        // appended to or overwritten as lines are processed.
        String tandem = "00";
        String recibe = "";


        ObtenerFecha();
        ObtenerHora();

        try {
            //Obtener conexion con el servidor
            Socket socket = new Socket();
            // getByName resolves the host before the connect. An unknown host throws
            // UnknownHostException, which the outer handler turns into the returned text.
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            // The same timeout value, in milliseconds, limits this connect and each blocking read
            // below. A missing or non-numeric port or timeout makes Integer.parseInt throw
            // NumberFormatException, which also ends up as the returned message.
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            // writeUTF and readUTF frame each message as a two-byte length followed by modified
            // UTF-8. The server must use the same framing, and a rule longer than 65535 encoded
            // bytes cannot be sent.
            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());

            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
            Connection conn = ds.getConnection();
            // One prepared insert serves every accepted card; only its parameter is bound again
            // each time.
            PreparedStatement stmt = conn.prepareStatement("insert into tbl_tok_listanegra values(?)");

            //Parseo del Recibe
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            // With this feature the parser rejects any reply that contains a DOCTYPE declaration.
            // A JAXP implementation that does not know the feature name makes setFeature throw
            // ParserConfigurationException.
            factory1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            Document document = null;

            ResultSet rs = null;
            try {
                // From here on, a readUTF that waits longer than the timeout throws
                // SocketTimeoutException and ends the whole run.
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                // Lines are used exactly as read, without trimming, so surrounding spaces make the
                // lookups miss and the length check fail.
                while ((tmp = br.readLine()) != null) {
                    System.out.println("TOKA:br.readLine():" + tmp);
                    //Validar que no exista la Tarjeta en una Lista Negra o Blanca.
                    Boolean valor = false;
                    // The same two-table check as ExisteTarjetaEnLista, run on the shared
                    // connection so that each line does not open its own.
                    PreparedStatement consulta = conn.prepareStatement("select num_tarjeta from tbl_tok_listanegra where num_tarjeta=?");
                    consulta.setString(1, tmp);
                    rs = consulta.executeQuery();
                    while (rs.next()) {
                        valor = true;
                    }
                    consulta.close();
                    consulta = conn.prepareStatement("select num_tarjeta from tbl_tok_listablanca where num_tarjeta=?");
                    consulta.setString(1, tmp);
                    rs = consulta.executeQuery();
                    while (rs.next()) {
                        valor = true;
                    }
                    consulta.close();

                    // A card already present in either list is skipped and noted. After two such
                    // cards, tandem holds "00" followed by the note text twice, each copy ending
                    // with its card number.
                    if (valor) {
                        tandem = tandem + "   Esta tarjeta ya Existe en una lista:" + tmp;
                    } else {
                        // Lines of any other length, blank ones included, are dropped silently:
                        // nothing is sent, stored or noted in tandem.
                        if (tmp.length() == 16) {
                            trama = regla.replace("TARXXX", tmp);
                            System.out.println("TOKA:Enviar Regla masiva tandem:" + trama);
                            // One request, one reply: the loop waits for this card's reply before
                            // it reads the next line, so the server receives cards in file order.
                            alServidor.writeUTF(trama);

                            recibe = delServidor.readUTF();
                            System.out.println("TOKA:Respuesta Regla masiva tandem:" + recibe);
                            // A declaration is prepended before parsing, so a reply that already
                            // starts with its own XML declaration fails to parse and ends the run.
                            recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                            document = builder.parse(new InputSource(new StringReader(recibe)));
                            // XML element names are case-sensitive, so the reply must use MESSAGE
                            // in capitals. With no such element, item(0) returns null and the next
                            // line throws NullPointerException.
                            NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                            // The reply code is taken by position, as the second attribute in the
                            // NamedNodeMap, not by name. A reply whose element has fewer than two
                            // attributes makes item(1) return null, and the call on it throws
                            // NullPointerException.
                            recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();
                            // Only "00" lets the card be written to the database, so the table
                            // gains only cards the server accepted.
                            if (recibe.equals("00")) {
                                stmt.setString(1, tmp);
                                stmt.executeUpdate();

                            } else {
                                // This overwrites tandem and discards the duplicate notes
                                // collected so far. The loop still goes on with the remaining
                                // lines, and later duplicates are appended to this error text.
                                tandem = " No se cargaron todas las tarjetas, Error con Servidor Tandem:" + recibe;
                            }
                        }
                    }
                }

                // rs is still null when br yields no lines, so the check skips closing a result
                // set that was never opened.
                if (rs != null) {
                    rs.close();
                }
                rs = null;
                // Success-path cleanup: the statement and connection are set to null so the
                // finally block skips them, then the streams and the socket are closed.
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();

            } catch (Exception e) {
                // On failure the statement, connection, streams and socket are closed here, and
                // stmt and conn are set to null so finally has nothing left to close. The rethrow
                // is then caught by the outer handler.
                System.out.println("TOKA:Listas: Error Carga Lista Tarjetas:" + e.getMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();

                System.out.println("TOKA:Listas: Tandem:" + tandem);
                throw e;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException e) {
                        throw e;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException e) {
                        throw e;
                    }
                }
            }
        } catch (Exception ex) {
            // Converts any failure inside the try into the returned string instead of an
            // exception.
            System.out.println("TOKA:Listas: Error CargaMasivaTarjetas:" + ex.toString());
            tandem = ex.getMessage();
        }

        return tandem;

    }

    /**
     * Sends a "Del" rule to the remote server for each card in tabla, and removes the card from
     * the black list only when the reply code is "00". tabla must have the layout CargaTarjetas
     * returns: card numbers in column 0 from row 0, then at least one null row. Unlike the bulk
     * load, this method checks neither length nor existence. Its return values and reply parsing
     * follow the same rules as CargaMasivaTarjetas.
     */
    public String EliminaTodosTarjetas(String user, String[][] tabla) throws IOException, Exception {
        String tmp = "";
        // Built outside the try, like the load template, so a failure here reaches the caller as
        // an exception.
        String regla = GeneraReglaListaNegraEliminar(user);
        String trama = "";
        String tandem = "00";
        String recibe = "";
        ObtenerFecha();
        ObtenerHora();

        try {
            //Obtener conexion con el servidor
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());

            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
            Connection conn = ds.getConnection();
            // One prepared delete serves every accepted card.
            PreparedStatement stmt = conn.prepareStatement("delete from tbl_tok_listanegra where num_tarjeta=?");

            //Parseo del Recibe
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            Document document = null;

            try {
                // Read timeout as in the bulk load: a reply that never arrives ends the run with
                // SocketTimeoutException.
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));

                // The loop stops at the first null row. With three cards it runs for b = 0, 1 and
                // 2 and stops at b = 3, and an empty CargaTarjetas result stops at b = 0 without
                // sending anything. A table with no null row runs past its end, and the
                // ArrayIndexOutOfBoundsException comes back as the returned message.
                for (int b = 0; tabla[b][0] != null; b++) {
                    tmp = tabla[b][0];
                    trama = regla.replace("TARXXX", tmp);
                    System.out.println("TOKA:Enviar Regla masiva tandem:" + trama);
                    // Cards are sent strictly one at a time, in table order, each waiting for its
                    // reply.
                    alServidor.writeUTF(trama);

                    recibe = delServidor.readUTF();
                    System.out.println("TOKA:Respuesta Regla masiva tandem:" + recibe);
                    recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                    document = builder.parse(new InputSource(new StringReader(recibe)));
                    NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                    // The reply code is read by position, as in CargaMasivaTarjetas: the second
                    // attribute of the first MESSAGE element.
                    recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();
                    if (recibe.equals("00")) {
                        stmt.setString(1, tmp);
                        stmt.executeUpdate();
                    } else {
                        // Overwrites any earlier status. Later cards are still sent, and every
                        // card whose reply was not "00" stays in the database.
                        tandem = " No se eliminaron todas las tarjetas, Error con Servidor Tandem:" + recibe;
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();

            } catch (Exception e) {
                System.out.println("TOKA:Masivas: Error eliminar tarjetas:" + e.getMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();
                throw e;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException e) {
                        throw e;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException e) {
                        throw e;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("TOKA:Listas: Error eliminar Todas las Tarjetas:" + ex.toString());
            tandem = ex.getMessage();
        }

        return tandem;


    }

    //-------------------------- Funciones de las Listas Blancas  ------------------------------
    public String CargaMasivaTarjetasBlanca(String user, BufferedReader br) throws IOException, Exception {
        // White-list version of CargaMasivaTarjetas: the same duplicate check against both lists,
        // the same 16-character filter and the same one-request-one-reply exchange. It sends the
        // GeneraReglaListaBlanca template and inserts into tbl_tok_listablanca, and its return
        // string follows the same pattern of "00", duplicate notes or error text.
        String tmp = "";
        // Built outside the try, so a failure here reaches the caller as an exception.
        String regla = GeneraReglaListaBlanca(user);
        String trama = "";
        String tandem = "00";
        String recibe = "";

        ObtenerFecha();
        ObtenerHora();

        try {
            //Obtener conexion con el servidor
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());

            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
            Connection conn = ds.getConnection();
            PreparedStatement stmt = conn.prepareStatement("insert into tbl_tok_listablanca values(?)");

            //Parseo del Recibe
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            Document document = null;

            ResultSet rs = null;
            try {
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                while ((tmp = br.readLine()) != null) {
                    System.out.println("TOKA:br.readLine():" + tmp);
                    //Validar que no exista la Tarjeta en una Lista Negra o Blanca.
                    Boolean valor = false;
                    PreparedStatement consulta = conn.prepareStatement("select num_tarjeta from tbl_tok_listanegra where num_tarjeta=?");
                    consulta.setString(1, tmp);
                    rs = consulta.executeQuery();
                    while (rs.next()) {
                        valor = true;
                    }
                    consulta.close();
                    consulta = conn.prepareStatement("select num_tarjeta from tbl_tok_listablanca where num_tarjeta=?");
                    consulta.setString(1, tmp);
                    rs = consulta.executeQuery();
                    while (rs.next()) {
                        valor = true;
                    }
                    consulta.close();

                    // A card already in the black list is refused here as well, since the check
                    // covers both tables.
                    if (valor) {
                        tandem = tandem + "   Esta Tarjeta ya Existe en una lista:" + tmp;
                    } else {
                        if (tmp.length() == 16) {
                            trama = regla.replace("TARXXX", tmp);
                            System.out.println("TOKA:Enviar Regla masiva tandem:" + trama);
                            alServidor.writeUTF(trama);

                            recibe = delServidor.readUTF();
                            System.out.println("TOKA:Respuesta Regla masiva tandem:" + recibe);
                            recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                            document = builder.parse(new InputSource(new StringReader(recibe)));
                            NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                            // The code is read by attribute position, as in the black-list load.
                            recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();
                            if (recibe.equals("00")) {
                                stmt.setString(1, tmp);
                                stmt.executeUpdate();
                            } else {
                                // Overwrites the status and its earlier notes, but processing
                                // continues with the next line.
                                tandem = " No se cargaron todas las tarjetas, Error con Servidor Tandem:" + recibe;
                            }
                        }
                    }
                }

                if (rs != null) {
                    rs.close();
                }
                rs = null;
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();

            } catch (Exception e) {
                System.out.println("TOKA:Listas: Error Carga Lista Tarjetas:" + e.getMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();
                System.out.println("TOKA:Listas: Tandem:" + tandem);
                throw e;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException e) {
                        throw e;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException e) {
                        throw e;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("TOKA:Listas: Error CargaMasivaTarjetas:" + ex.toString());
            tandem = ex.getMessage();
        }

        return tandem;

    }

    /**
     * White-list version of EliminaTodosTarjetas. It walks tabla to its first null row, normally
     * the output of CargaTarjetasBlancas, sends the white-list "Del" rule for each card, and
     * deletes the row only when the reply code is "00".
     */
    public String EliminaTodosTarjetasBlanca(String user, String[][] tabla) throws IOException, Exception {
        String tmp = "";
        String regla = GeneraReglaListaBlancaEliminar(user);
        String trama = "";
        String tandem = "00";
        String recibe = "";
        ObtenerFecha();
        ObtenerHora();

        try {
            //Obtener conexion con el servidor
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());

            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
            Connection conn = ds.getConnection();
            PreparedStatement stmt = conn.prepareStatement("delete from tbl_tok_listablanca where num_tarjeta=?");

            //Parseo del Recibe
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            Document document = null;

            try {
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));

                // Stops at the first null row, as in the black-list delete.
                for (int b = 0; tabla[b][0] != null; b++) {
                    tmp = tabla[b][0];
                    trama = regla.replace("TARXXX", tmp);
                    System.out.println("TOKA:Enviar Regla masiva tandem:" + trama);
                    alServidor.writeUTF(trama);

                    recibe = delServidor.readUTF();
                    System.out.println("TOKA:Respuesta Regla masiva tandem:" + recibe);
                    recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                    document = builder.parse(new InputSource(new StringReader(recibe)));
                    NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                    recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();
                    if (recibe.equals("00")) {
                        stmt.setString(1, tmp);
                        stmt.executeUpdate();
                    } else {
                        tandem = " No se eliminaron todas las tarjetas, Error con Servidor Tandem:" + recibe;
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();

            } catch (Exception e) {
                System.out.println("TOKA:Masivas: Error eliminar tarjetas:" + e.getMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();
                throw e;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException e) {
                        throw e;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException e) {
                        throw e;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("TOKA:Listas: Error eliminar Todas las Tarjetas:" + ex.toString());
            tandem = ex.getMessage();
        }

        return tandem;


    }

    // duplica la tabla cuando se llena, para que despues de la ultima tarjeta quede siempre una fila vacia
    private String[][] AmpliaTabla(String[][] valor, int fila) {
        // With 10000 rows, fila 9998 returns the same array, while fila 9999, the last index,
        // returns a 20000-row copy whose rows 10000 to 19999 are new one-element rows holding
        // null. System.arraycopy copies row references, so the filled rows are shared with the old
        // array, not duplicated.
        if (fila < valor.length - 1) {
            return valor;
        }
        // valor[0].length keeps the column count of the original rows, which is 1 for both list
        // loaders.
        String[][] nueva = new String[valor.length * 2][valor[0].length];
        System.arraycopy(valor, 0, nueva, 0, valor.length);
        return nueva;
    }

    /**
     * Six digits, two each for year, month and day, in the JVM default time zone. A new
     * SimpleDateFormat on each call means no formatter instance is shared between threads.
     */
    private String ObtenerFechaXML() {
        Date todayXML = new Date();
        DateFormat formatterXML = new SimpleDateFormat("yyMMdd");
        String fechaXML = formatterXML.format(todayXML);
        return fechaXML;
    }

    /**
     * Six digits on a 24-hour clock, e.g. 09:30:05 gives "093005".
     */
    private String ObtenerHoraXML() {
        Date todayXML = new Date();
        DateFormat formatterXML2 = new SimpleDateFormat("HHmmss");
        String horaXML = formatterXML2.format(todayXML);
        return horaXML;
    }

    /**
     * Reads the properties resource again on each call and returns its fiid entry, or null when
     * the key is absent. If the resource is missing, getResourceAsStream returns null and
     * properties.load throws NullPointerException, which is logged and rethrown.
     */
    private String ObtenerFIID() throws Exception {
        Properties properties = new Properties();
        String fiid = "";
        try {

            InputStream inputStream = getClass().getClassLoader().getResourceAsStream(
                    "Tandem/config.properties");
            properties.load(inputStream);
            inputStream.close();
            fiid = properties.getProperty("fiid");

            return fiid;

        } catch (Exception ex) {
            System.out.println("TOKA:Masivas: ObtenerFIID:" + ex.getLocalizedMessage());
            throw ex;

        }

    }

    /**
     * The same lookup for the port key. Callers parse the text with Integer.parseInt, so a missing
     * key fails there with NumberFormatException.
     */
    private String ObtenerPuerto() throws Exception {
        Properties properties = new Properties();
        String valor = "";
        try {

            InputStream inputStream = getClass().getClassLoader().getResourceAsStream(
                    "Tandem/config.properties");
            properties.load(inputStream);
            inputStream.close();
            valor = properties.getProperty("port");

            return valor;

        } catch (Exception ex) {
            System.out.println("TOKA:Masivas: ObtenerPuerto:" + ex.getLocalizedMessage());
            throw ex;

        }

    }

    /**
     * Returns the host key. InetAddress.getByName accepts a host name or a literal address, and a
     * null host resolves to the loopback address.
     */
    private String ObtenerHost() throws Exception {
        Properties properties = new Properties();
        String valor = "";
        try {

            InputStream inputStream = getClass().getClassLoader().getResourceAsStream(
                    "Tandem/config.properties");
            properties.load(inputStream);
            inputStream.close();
            valor = properties.getProperty("host");

            return valor;

        } catch (Exception ex) {
            System.out.println("TOKA:Masivas: ObtenerHost:" + ex.getLocalizedMessage());
            throw ex;

        }

    }

    /**
     * Returns the timeout key as text. Each bulk method calls it twice per run, once for the
     * connect timeout and once for the read timeout, so the resource is read twice.
     */
    private String ObtenerTimeOut() throws Exception {
        Properties properties = new Properties();
        String valor = "";
        try {

            InputStream inputStream = getClass().getClassLoader().getResourceAsStream(
                    "Tandem/config.properties");
            properties.load(inputStream);
            inputStream.close();
            valor = properties.getProperty("timeout");

            return valor;

        } catch (Exception ex) {
            System.out.println("TOKA:Masivas: ObtenerTimeOut:" + ex.getLocalizedMessage());
            throw ex;

        }

    }

    /**
     * A four-digit year, month and day separated by slashes, in the JVM default time zone.
     */
    private String ObtenerFecha() {
        Date todayXML = new Date();
        DateFormat formatterFEC = new SimpleDateFormat("yyyy/MM/dd");
        String fecha = formatterFEC.format(todayXML);
        return fecha;

    }

    /**
     * A 24-hour time with colons, e.g. 14:05:09. Each call takes its own new Date(), so a call to
     * ObtenerFecha and a call to this method on either side of midnight can pair one day's date
     * with the next day's time.
     */
    private String ObtenerHora() {
        Date todayXML = new Date();
        DateFormat formatterTIE = new SimpleDateFormat("HH:mm:ss");
        String tiempo = formatterTIE.format(todayXML);
        return tiempo;

    }
}
