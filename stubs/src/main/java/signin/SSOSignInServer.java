package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Stand-in for the maker's sign-in servlet, which the SSO server asks at
 * <HTTP.Server><HTTP.ContextPath>/sso2/ for the user of an LtpaToken cookie: a small HTTP server
 * on loopback, started with token=user pairs. A request to a path ending in /sso2/ that carries a
 * known LtpaToken cookie gets <SSOUser>user</SSOUser> and the cookie set again; any other gets 401.
 *
 * Start: java -cp stubs/target/classes signin.SSOSignInServer PORT token=user...
 */
public class SSOSignInServer implements HttpHandler
{
    private Hashtable _users = new Hashtable();

    public static HttpServer start(int port, String[] pairs) throws IOException
    {
        SSOSignInServer handler = new SSOSignInServer();
        for (int i = 0; i < pairs.length; i++)
        {
            int equals = pairs[i].indexOf('=');
            handler._users.put(pairs[i].substring(0, equals), pairs[i].substring(equals + 1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String token = null;
        List cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null)
        {
            for (Iterator i = cookieHeaders.iterator(); i.hasNext();)
            {
                StringTokenizer cookies = new StringTokenizer((String) i.next(), ";");
                while (cookies.hasMoreTokens())
                {
                    String cookie = cookies.nextToken().trim();
                    if (cookie.startsWith("LtpaToken="))
                        token = cookie.substring("LtpaToken=".length());
                }
            }
        }
        String user = token == null ? null : (String) _users.get(token);
        if (user == null || !exchange.getRequestURI().getPath().endsWith("/sso2/"))
        {
            exchange.sendResponseHeaders(401, -1);
        }
        else
        {
            byte[] body = ("<SSOUser>" + user + "</SSOUser>").getBytes("UTF-8");
            exchange.getResponseHeaders().add("Set-Cookie", "LtpaToken=" + token + "; Path=/");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException
    {
        String[] pairs = new String[args.length - 1];
        System.arraycopy(args, 1, pairs, 0, pairs.length);
        HttpServer server = start(Integer.parseInt(args[0]), pairs);
        System.out.println("Sign-in stand-in at http://localhost:" + server.getAddress().getPort() + "/sso2/");
    }
}
