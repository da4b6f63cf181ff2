import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mariadb.jdbc.MariaDbDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Lo que el servidor de aplicaciones y el host dan a las clases en las pruebas: jdbc/TOKA
 * publicado en el contexto en memoria, el servidor de stubs/ en el puerto configurado y las
 * tablas vacias antes de cada prueba.
 */
public class Entorno {

    static DataSource ds;
    static Process servidor;

    public static void Prepara() throws Exception {
        if (ds == null) {
            ds = new MariaDbDataSource(System.getProperty("toka.url", "jdbc:mariadb://localhost:3306/toka?user=toka&password=toka"));
            new InitialContext().bind("jdbc/TOKA", ds);
        }
        if (servidor == null || !servidor.isAlive()) {
            if (Escucha()) {
                throw new IllegalStateException("el puerto del host ya esta ocupado: detener el servidor de stubs/");
            }
            servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ServidorTandem.java")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/servidor-tandem.log")))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
            for (int intento = 0; !Escucha(); intento++) {
                if (intento == 300 || !servidor.isAlive()) {
                    throw new IllegalStateException("el servidor de stubs/ no arranco: ver target/servidor-tandem.log");
                }
                Thread.sleep(100);
            }
        }
        for (List<String> tabla : Consulta("show tables")) {
            Ejecuta("delete from " + tabla.get(0));
        }
    }

    public static void DetieneServidor() throws Exception {
        servidor.destroy();
        servidor.waitFor();
    }

    // si algo contesta en el puerto configurado del host
    private static boolean Escucha() throws Exception {
        try {
            OcupaServidor().close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // el servidor de stubs/ atiende una conexion a la vez: mientras esta siga abierta, no contesta
    // a las demas, que esperan hasta su timeout
    public static Socket OcupaServidor() throws Exception {
        Properties properties = new Properties();
        InputStream inputStream = Entorno.class.getClassLoader().getResourceAsStream("Tandem/config.properties");
        properties.load(inputStream);
        return new Socket("localhost", Integer.parseInt(properties.getProperty("port")));
    }

    public static void Ejecuta(String sql, String... valores) throws Exception {
        Connection conn = ds.getConnection();
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            stmt.setString(i + 1, valores[i]);
        }
        stmt.executeUpdate();
        conn.close();
    }

    // las filas de la consulta, cada columna como texto
    public static List<List<String>> Consulta(String sql, String... valores) throws Exception {
        Connection conn = ds.getConnection();
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            stmt.setString(i + 1, valores[i]);
        }
        ResultSet rs = stmt.executeQuery();
        List<List<String>> filas = new ArrayList<List<String>>();
        while (rs.next()) {
            List<String> fila = new ArrayList<String>();
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                fila.add(rs.getString(c));
            }
            filas.add(fila);
        }
        conn.close();
        return filas;
    }

    // la fecha de hoy como la devuelve una columna DATE
    public static String Hoy() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static BufferedReader Archivo(String... lineas) {
        return new BufferedReader(new StringReader(String.join("\n", lineas)));
    }

    public static Document Xml(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    // atributo del elemento numero n (desde 0) con ese nombre
    public static String Atributo(Document doc, String elemento, int n, String atributo) {
        return ((Element) doc.getElementsByTagName(elemento).item(n)).getAttribute(atributo);
    }

    public static String Atributo(Document doc, String elemento, String atributo) {
        return Atributo(doc, elemento, 0, atributo);
    }
}
