/*
 * Example: POSTs to a URL and, when the server answers 401, answers its Basic or Digest challenge
 * with the given user name and password on a new connection, then prints the final status.
 *
 * After `mvn -B package`:  java -cp target/classes examples/AuthClient.java URL USER PASSWORD
 */
import com.cymelia.ippstack.AuthInfo;
import com.cymelia.ippstack.AuthScheme;
import com.cymelia.ippstack.BasicAuthScheme;
import com.cymelia.ippstack.CredentialsSource;
import com.cymelia.ippstack.DigestAuthScheme;
import com.cymelia.ippstack.HttpResponseStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

public class AuthClient {

    /** The user name and password from the command line; acquire never cancels. */
    static class CommandLineCredentials implements CredentialsSource {
        private final String username;
        private final String password;

        CommandLineCredentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public boolean acquire(String realm, String server) {
            return false;
        }

        public void release() {
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java -cp target/classes examples/AuthClient.java URL USER PASSWORD");
            System.exit(2);
        }
        URL url = new URL(args[0]);
        HttpResponseStream response = post(url, null);
        if (response.getStatusCode() == 401) {
            response.close();
            AuthInfo info = response.getAuthInfo();
            System.out.println("Challenge: " + info);
            CredentialsSource source = new CommandLineCredentials(args[1], args[2]);
            AuthScheme scheme;
            if ("Digest".equals(info.getAuthType())) {
                scheme = new DigestAuthScheme(source);
            } else {
                scheme = new BasicAuthScheme(source);
            }
            String authorization = scheme.getAuthorization(info);
            if (authorization == null || authorization.length() == 0) {
                System.out.println("No Authorization header made (empty user name or password): nothing sent");
                return;
            }
            response = post(url, authorization);
        }
        System.out.println("Status: " + response.getStatusCode() + " " + response.getReasonPhrase());
        if (response.getContentLength() > 0) {
            byte[] body = new byte[response.getContentLength()];
            response.readFully(body);
            System.out.print(new String(body, "ISO-8859-1"));
        }
        response.close();
    }

    /** Sends an empty POST, with the Authorization line if there is one, and reads the head. */
    static HttpResponseStream post(URL url, String authorization) throws Exception {
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        Socket socket = new Socket(url.getHost(), port);
        StringBuffer request = new StringBuffer();
        request.append("POST " + url.getFile() + " HTTP/1.1\r\n");
        request.append("Host: " + url.getAuthority() + "\r\n");
        request.append("Content-Length: 0\r\nConnection: close\r\n");
        if (authorization != null) {
            request.append(authorization + "\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes("ISO-8859-1"));
        out.flush();
        HttpResponseStream response = new HttpResponseStream(socket.getInputStream());
        response.fetch(url);
        return response;
    }
}
