import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.naming.InitialContext;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Ejemplo de uso: hace la parte del servidor de aplicaciones (publica la base de datos como
 * jdbc/TOKA), carga un archivo de comercios de un grupo y muestra la bitacora de comercios de hoy.
 * Argumentos: grupo usuario archivo (lineas afiliacion,descripcion).
 */
public class Ejemplo {

    public static void main(String[] args) throws Exception {
        String url = System.getProperty("toka.url", "jdbc:mariadb://localhost:3306/toka?user=toka&password=toka");
        new InitialContext().bind("jdbc/TOKA", new MariaDbDataSource(url));

        BufferedReader br = new BufferedReader(new FileReader(args[2]));
        String resultado = new Cargas.Masivas().CargaMasivaComercios(args[0], args[1], br);
        br.close();
        System.out.println("Resultado de la carga: " + resultado);

        // la opcion de 19 caracteres elige la bitacora de comercios
        String hoy = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        String[][] filas = new Operacion.Reportes().CargaReporte("BitacoraDeComercios", hoy, hoy);
        for (int i = 0; filas[i][0] != null; i++) {
            System.out.println(String.join(" | ", filas[i]));
        }
    }
}
