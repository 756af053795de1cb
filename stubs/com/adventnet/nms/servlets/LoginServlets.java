// Stand-in for the framework's login servlets on the web server (under /servlets/): GetChallengeServlet (a session and a challenge for a known user), AuthenticationServlet (checks the answer to the challenge, or the password itself) and ChangePasswordServlet (for the user of a logged-in session); users are kept in table UserPasswordTable.
package com.adventnet.nms.servlets;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.security.AuthUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class LoginServlets implements HttpHandler {

    /** Session id to {user, challenge, "true" once logged in}. */
    private Hashtable sessions = new Hashtable();
    private SecureRandom random = new SecureRandom();

    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String user = exchange.getRequestHeaders().getFirst("userName");
            int at = path.indexOf(";jsessionid=");
            String[] session = at < 0 ? null : (String[]) sessions.get(path.substring(at + 12));
            String answer;
            if (path.indexOf("GetChallengeServlet") >= 0) {
                answer = challenge(user);
            } else if (path.indexOf("AuthenticationServlet") >= 0) {
                answer = authenticate(user, exchange.getRequestHeaders().getFirst("messageDigest"), session);
            } else if (path.indexOf("ChangePasswordServlet") >= 0) {
                answer = changePassword(user, exchange.getRequestHeaders().getFirst("newPassword"), session);
            } else {
                answer = "No such servlet";
            }
            byte[] body = (answer + "\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private String challenge(String user) throws Exception {
        if (user == null || password(user) == null) {
            return "No such user";
        }
        String id = Long.toHexString(random.nextLong());
        String challenge = Long.toHexString(random.nextLong());
        sessions.put(id, new String[] {user, challenge, "false"});
        return "JSESSIONID=" + id + ";challenge=" + challenge;
    }

    private String authenticate(String user, String digest, String[] session) throws Exception {
        String password = user == null ? null : password(user);
        if (password == null || digest == null) {
            return "Invalid user name or password";
        }
        digest = URLDecoder.decode(digest, "UTF-8");
        boolean valid = session == null ? digest.equals(password)
                : session[0].equals(user) && digest.equals(AuthUtil.getChallengeKey(user, password, session[1]));
        if (!valid) {
            return "Invalid user name or password";
        }
        if (session != null) {
            session[2] = "true";
        }
        return "Success";
    }

    private String changePassword(String user, String newPassword, String[] session) throws Exception {
        if (session == null || !"true".equals(session[2]) || !session[0].equals(user) || newPassword == null) {
            return "failure";
        }
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("update UserPasswordTable set PASSWORD = ? where USERNAME = ?");
        ps.setString(1, AuthUtil.decryptString(URLDecoder.decode(newPassword, "UTF-8"), ""));
        ps.setString(2, user);
        ps.executeUpdate();
        ps.close();
        return "success";
    }

    private String password(String user) throws Exception {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select PASSWORD from UserPasswordTable where USERNAME = ?");
        ps.setString(1, user);
        ResultSet rs = ps.executeQuery();
        String password = rs.next() ? rs.getString(1) : null;
        ps.close();
        return password;
    }
}
